/*
 * Hosts a detail fragment for one object. A caller builds the launch intent with getIntent, which
 * carries an object id, a user id and a tag as extras. onCreate reads the three extras back into
 * fields and, on a fresh start, passes them to the fragment it places in the fragment container.
 * The base context is wrapped with Calligraphy so that inflated text can use its configured fonts.
 */
package net.bribenor.app.myono.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import net.bribenor.app.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MyOnoDetailActivity extends AppCompatActivity {

    /**
     * Extra keys shared by getIntent and onCreate. Both sides must use the same constant, or the
     * reads in onCreate get null.
     */
    private static final String OBJECT_ID_KEY = "OBJECT_ID_KEY";
    private static final String USER_ID_KEY = "USER_ID_KEY";
    private static final String CHECK_TAG_KEY = "CHECK_TAG_KEY";

    private String objectId;
    private String userId;
    /**
     * The empty default is overwritten in onCreate by the extra, which becomes null if the intent
     * carried no value under this key.
     */
    private String checkTag = "";

    /**
     * Use this to launch the screen. The ids and the tag travel as extras.
     */
    public static Intent getIntent(Context context, String objectID, String userID,String TAG) {
        Intent i = new Intent(context, MyOnoDetailActivity.class);
        i.putExtra(OBJECT_ID_KEY, objectID);
        i.putExtra(USER_ID_KEY,userID);
        i.putExtra(CHECK_TAG_KEY, TAG);
        return i;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // Precondition: the intent must carry extras, as getIntent ensures. For an intent with no
        // extras at all, getExtras() returns null and this line throws.
        objectId = getIntent().getExtras().getString(OBJECT_ID_KEY);
        userId = getIntent().getExtras().getString(USER_ID_KEY);
        checkTag = getIntent().getExtras().getString(CHECK_TAG_KEY);
        // a recreated activity keeps the fragment the system restored
        if (savedInstanceState == null) openFragment();
    }

    private void openFragment() {
        MyOnoDetailFragment myOnoDetailFragment = MyOnoDetailFragment.newInstance(objectId,userId, checkTag);
        // replace removes whatever fragment is in the container. commit only schedules the
        // transaction, so the listener set on the next line is already in place before the
        // fragment is attached.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, myOnoDetailFragment, MyOnoDetailFragment.TAG).commit();
        // The anonymous listener adds no methods of its own. It is set only on a fresh start, so a
        // fragment restored by the system gets none from here.
        myOnoDetailFragment.setListener(new MyOnoDetailFragment.Listener() {});
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context before the activity uses it, so that views inflated by setContentView
        // pick up Calligraphy's font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
