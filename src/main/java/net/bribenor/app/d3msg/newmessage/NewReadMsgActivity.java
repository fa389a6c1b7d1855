/*
 * Hosts the 3D message screens in one fragment container. Each of the three intent factories
 * stores an OpenMode, and onCreate reads it to show a model-choosing list (NEW), the compose
 * fragment directly (AFTER_CHOOSE) or the message reader (READ). Picking a model in the list adds
 * the compose fragment on top of the list with a back-stack entry. The static okcheck view and the
 * extended and okCheckShown flags are shared with NewReadMsgFragment, which toggles them. Each
 * NewReadMsgFragment hands itself back through its listener, so a back press can close its
 * expanded editor through mCallback.
 */
package net.bribenor.app.d3msg.newmessage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.bribenor.app.Config;
import net.bribenor.app.R;
import net.bribenor.app.myono.MyOnoListFragment;
import net.bribenor.app.util.KeyBoardUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NewReadMsgActivity extends AppCompatActivity {

    /**
     * Keys for this activity's intent extras. The fragment defines its own keys for its arguments,
     * so the two sets only need to agree within each class.
     */
    private static final String MSG_ID_KEY = "MSG_ID_KEY";
    private static final String MSG_TYPE_KEY = "MSG_TYPE_KEY";
    private static final String OPEN_MODE_KEY = "OPEN_MODE_KEY";
    private static final String MSG_DESTIN_KEY = "MSG_DESTIN_KEY";
    private static final String MODEL_ID="MODEL_ID";

    /**
     * Static so the fragment can reach it by class name: the fragment sets its click listener, and
     * showcheck and hidecheck toggle it. It holds the view of the most recently created activity.
     */
    public static RelativeLayout okcheck;
    private Toolbar toolbar;
    private String msgType;
    private String destinEmail = "";
    private ImageView  okIcon;
    /**
     * Set by showcheck and cleared by hidecheck. In AFTER_CHOOSE mode onBackPressed reads it
     * before finishing.
     */
    public static boolean okCheckShown ;
    /**
     * True while the fragment's full-size text editor is open. The fragment sets and clears it;
     * onBackPressed uses it to route back to mCallback.clickOk() instead of navigating.
     */
    public static boolean extended ;
    public static boolean testt ;

   /**
    * Points at the NewReadMsgFragment that last ran onViewCreated, set through that fragment's
    * callclickOk callback. onBackPressed dereferences it whenever extended is true.
    */
   public Listener mCallback;

    public interface Listener {
        public void clickOk();
    }

    public enum OpenMode {
        NEW, READ, AFTER_CHOOSE
    }

    /**
     * READ mode carries only the message id and type; the fragment loads the rest from the server.
     */
    public static Intent getIntentReadMsg(Context context, String msgID, String messageType) {

        Intent intent = new Intent(context, NewReadMsgActivity.class);
        intent.putExtra(MSG_ID_KEY, msgID);
        intent.putExtra(MSG_TYPE_KEY, messageType);
        intent.putExtra(OPEN_MODE_KEY, OpenMode.READ);
        return intent;
    }

    /**
     * NEW mode carries only the recipient; the model is picked inside this activity before
     * composing.
     */
    public static Intent getIntentNewMessage(Context context,String destinatario) {

        Intent intent = new Intent(context, NewReadMsgActivity.class);
        intent.putExtra(OPEN_MODE_KEY, OpenMode.NEW);
        intent.putExtra(MSG_DESTIN_KEY,destinatario);
        return intent;
    }
    /**
     * AFTER_CHOOSE skips the list because the caller has already picked the model.
     */
    public static Intent getIntentNewMessageAfterChoose(Context context,String destinatario,String modelID) {

        Intent intent = new Intent(context, NewReadMsgActivity.class);
        intent.putExtra(OPEN_MODE_KEY, OpenMode.AFTER_CHOOSE);
        intent.putExtra(MSG_DESTIN_KEY,destinatario);
        intent.putExtra(MODEL_ID,modelID);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No fragment is restored after a rotation: the switch below adds it again, with its
        // listener.
        super.onCreate(null);
        setContentView(R.layout.activity_3dmsgdetail);
        initToolbar();

        // The extras are read without null checks, so the intent must come from one of the three
        // factories above.
        OpenMode openMode = (OpenMode) getIntent().getExtras().getSerializable(OPEN_MODE_KEY);
        switch (openMode) {
            case NEW:
                destinEmail = getIntent().getExtras().getString(MSG_DESTIN_KEY);
                openChooseModelFragment();
                break;
            case AFTER_CHOOSE:

                destinEmail = getIntent().getExtras().getString(MSG_DESTIN_KEY);
                String modelId = getIntent().getExtras().getString(MODEL_ID);
                openNewMessageFragment(modelId ,destinEmail);
                break;
            case READ:
                String msgID = getIntent().getExtras().getString(MSG_ID_KEY);
                msgType = getIntent().getExtras().getString(MSG_TYPE_KEY);
                openMessageDetail(msgID);
                break;
        }


    }

    private void initToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_black);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AFTER_CHOOSE finishes at once even if the editor is open. Other modes go through
                // onBackPressed, which closes an open editor first and only navigates when none is
                // open.
                if(getIntent().getExtras().getSerializable(OPEN_MODE_KEY) == OpenMode.AFTER_CHOOSE ) {

                    finish();
                }
                else {
                    onBackPressed();
                }

            }
        });
        // Both views come from the activity layout, outside the fragment container. The fragment
        // reaches okcheck through the static field.
        okcheck= (RelativeLayout) findViewById(R.id.ok_checked);
        okIcon = (ImageView) findViewById(R.id.ok_checked_icon);

    }

    public static void showcheck (){
        okcheck.setVisibility(View.VISIBLE);
        okCheckShown= true;

    }

    /**
     * Also hides the soft keyboard, so closing the check and dismissing the keyboard always happen
     * together.
     */
    public static void hidecheck (Activity activity){
        KeyBoardUtil.hideKeyboard(activity);
        okcheck.setVisibility(View.GONE);
        okCheckShown= false;
    }



    private void openMessageDetail(String msgID) {
        toolbar.setTitle(R.string.d3_msg_read_toolbar_title);

        // replace without a back-stack entry, so back from the reader falls through to finishing
        // the activity.
        NewReadMsgFragment newReadMsgFragment = NewReadMsgFragment.newInstanceReadMsg(msgID, msgType);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, newReadMsgFragment, NewReadMsgFragment.TAG)
                .commit();

        // commit only schedules the transaction, so this listener is in place before the
        // fragment's onViewCreated calls it.
        newReadMsgFragment.setListener(new NewReadMsgFragment.Listener() {
            @Override
            public void callclickOk(NewReadMsgFragment newReadMsgFragment) {

                setListener(newReadMsgFragment);
            }
        });




    }

    private void openChooseModelFragment() {

        toolbar.setTitle(R.string.d3_msg_choose_model_toolbar_title);


        // The list gets the recipient and passes it back with the chosen model id, which opens the
        // compose fragment.
        MyOnoListFragment myOnoListFragment =
                (MyOnoListFragment) MyOnoListFragment.newInstancefor3DMsg(Config.MyOloListType.ALL,destinEmail);
        myOnoListFragment.setListener(new MyOnoListFragment.Listener() {
            @Override
            public void onOnoFileChoose(String modelID, String destinEmail) {
                openNewMessageFragment(modelID,destinEmail);
            }
        });
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, myOnoListFragment, MyOnoListFragment.TAG)
                .commit();

    }


    private void openNewMessageFragment(String modelID ,String mail) {
        toolbar.setTitle(R.string.d3_msg_new_toolbar_title);

        NewReadMsgFragment newReadMsgFragment = NewReadMsgFragment.newInstanceNewMsg(modelID, mail);
        // add rather than replace keeps the model list beneath it, and the back-stack entry lets a
        // back press pop to the list. In AFTER_CHOOSE mode nothing is beneath it.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, newReadMsgFragment, NewReadMsgFragment.TAG)
                .addToBackStack(NewReadMsgFragment.TAG)
                .commit();

        newReadMsgFragment.setListener(new NewReadMsgFragment.Listener() {
            @Override
            public void callclickOk(NewReadMsgFragment newReadMsgFragment) {
            setListener(newReadMsgFragment);
        }
    });


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy needs the base context wrapped before any view is inflated so its font
        // handling applies to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {

         // extended is only true after a fragment has registered itself, so mCallback is set by
         // then. The back press closes the editor and goes no further.
         if (extended){
            mCallback.clickOk();
        }
        else{
        // In AFTER_CHOOSE there is nothing beneath the compose fragment, so back finishes
        // directly; while okCheckShown is true it does nothing.
        if(getIntent().getExtras().getSerializable(OPEN_MODE_KEY) == OpenMode.AFTER_CHOOSE) {
            if (okCheckShown == false) {
                finish();
            }
        }
        else {
            super.onBackPressed();
        }
    }

    }

    /**
     * Called from the fragment callbacks in openMessageDetail and openNewMessageFragment; a later
     * fragment replaces the earlier one.
     */
    public void setListener(Listener listener){
        mCallback = listener;
    }
}
