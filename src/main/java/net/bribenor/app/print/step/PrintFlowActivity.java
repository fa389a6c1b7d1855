/*
 * Drives the 3D-print flow for one model as a chain of asynchronous server calls, where most steps
 * start from the success callback of the step before. On creation it checks that a printer is
 * associated, opening the association screen if it is not. It then either queues the model passed
 * in the intent or resumes the last queued item, picking the next page from that item's status.
 * The model goes through resin choice, positioning in a separate activity, creation on the server,
 * polling until slicing is done, download and unpacking, and a series of setup fragments before
 * PrintActivity takes over. The fields objectId, printerQueueId, resinId and itemsNumber are
 * filled in along the way, so later calls depend on earlier ones having set them; toolbar, drawer
 * and notification-badge helpers are defined alongside.
 */
package net.bribenor.app.print.step;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;

import net.bribenor.app.CachedData;
import net.bribenor.app.R;
import net.bribenor.app.associationprinter.AssociationPrinterActivity;
import net.bribenor.app.bus.BusEvents;
import net.bribenor.app.d3msg.D3MessageContainerFragment;
import net.bribenor.app.explore.ExploreContainerFragment;
import net.bribenor.app.home.DashboardFragment;
import net.bribenor.app.home.HomeActivity;
import net.bribenor.app.howto.HowToListFragment;
import net.bribenor.app.manager.UserSessionManager;
import net.bribenor.app.menu.MenuManager;
import net.bribenor.app.menu.OloPrimaryMenuDrawerItem;
import net.bribenor.app.myono.MyOnoContainerFragment;
import net.bribenor.app.myprofile.MyProfileFragment;
import net.bribenor.app.print.NoModelsFragment;
import net.bribenor.app.print.PrintActivity;
import net.bribenor.app.print.step.positionobject.PositionObjectActivity;
import net.bribenor.app.settings.SettingsFragment;
import net.bribenor.app.shop.ShopContainerFragment;
import net.bribenor.app.util.AssetUtil;
import net.bribenor.app.util.FileUtil;
import net.bribenor.resources.ImageUtil;
import net.bribenor.service.API.AddPrinterQueueResponse;
import net.bribenor.service.API.BasicResponse;
import net.bribenor.service.API.CreatePrintRequestCall;
import net.bribenor.service.API.EmptyResponse;
import net.bribenor.service.API.LastQueue;
import net.bribenor.service.API.MyProfileInfo;
import net.bribenor.service.API.Notifications;
import net.bribenor.service.API.ObjectDetail;
import net.bribenor.service.API.OnoCreationRequest;
import net.bribenor.service.API.Printer;
import net.bribenor.service.API.StatusResponse;
import net.bribenor.service.API.UpdatePrinterStatusCall;
import net.bribenor.service.ApiAdapterBuilder;
import net.bribenor.service.ProgressResponseBody;
import net.bribenor.service.SafariCallback;

import okhttp3.ResponseBody;

import org.apache.commons.io.FileUtils;

import retrofit2.Call;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PrintFlowActivity extends AppCompatActivity {

    /**
     * Request code for the PositionObjectActivity result, so onActivityResult can tell it apart
     * from the printer-association result, which uses 3246.
     */
    private static final int POSITION_ACTIVITY_REQUEST = 21415;
    /**
     * Intent extra key written by getIntent and read back in onCreate; both must use this same key
     * or the id is lost.
     */
    private static final String OBJECT_ID_KEY = "OBJECT_ID_KEY";

    private Toolbar toolbar;
    /**
     * Badge count text and its circle container, both looked up inside the toolbar by checkNum.
     */
    TextView numberTextView;
    RelativeLayout numberLayoutView;
    private TextView toolbarTitle;

    private Drawer drawer;
    DrawerLayout drawerLayout;

    /**
     * Id of the model being printed. Null means none was passed in, and getPrinterQueue then fills
     * it from the last queued item.
     */
    private String objectId = null;
    /**
     * Resin picked in ChooseResinFragment, held until the positioned object comes back and is
     * copied into the creation request.
     */
    private String resinId;
    /**
     * Server id of the queue entry, set by addPrinterQueue or getPrinterQueue; every later
     * /printerqueue/... URL is built from it.
     */
    private String printerQueueId;
    /**
     * Starts at 1 and is replaced by the count the status call reports; PrintActivity receives
     * whatever value it holds at the end.
     */
    private int itemsNumber = 1;
    /**
     * Kept as fields so the callbacks that end each phase can dismiss the dialog that phase
     * opened.
     */
    private Dialog dialogWaitForSlicing;
    private Dialog dialogDownloading;
    private static final String TAG = "PrintFlowActivity";


    /**
     * Builds the launch intent. objectID may be null, which onCreate treats as "resume the last
     * queued item".
     */
    public static Intent getIntent(Context context, String objectID) {
        Intent i = new Intent(context, PrintFlowActivity.class);
        i.putExtra(OBJECT_ID_KEY, objectID);
        return i;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_steps);
        // Without extras objectId stays null, and startPrintFlow later takes the resume branch.
        if(getIntent().getExtras()!=null){
            objectId = getIntent().getExtras().getString(OBJECT_ID_KEY);
            Log.d(TAG, "Print flow started with object id: " + objectId);
        }else{
            Log.d(TAG, "Print flow started without object id");
        }
        Log.d(TAG,"Checking if a printer is associated...");
        // The rest of the flow waits on this asynchronous check; onCreate itself does nothing
        // more.
        checkIfThereIsAPrintAssociated();

    }


    /**
     * Asks the server for the printer linked to the session token. Success goes straight on to
     * startPrintFlow. A KO reply opens AssociationPrinterActivity for a result, which
     * onActivityResult handles by restarting the flow or finishing. A network failure is only
     * logged, so the screen stays idle with no further step.
     */
    private void checkIfThereIsAPrintAssociated(){
        String token = UserSessionManager.getInstance().getToken(this);
        Call<BasicResponse<Printer>> call = ApiAdapterBuilder.getApiAdapter().getPrinter(token);
        call.enqueue(new SafariCallback<Printer>(this,true, true) {
            @Override
            public void onSuccess(Call<BasicResponse<Printer>> call, Response<BasicResponse<Printer>> response) {
                Log.d(TAG, "Printer associated: " + response.body().response.idPrinter);
                startPrintFlow();

            }

            @Override
            public void onResponseKO(Call<BasicResponse<Printer>> call, Response<BasicResponse<Printer>> response) {
                // The request code 3246 here must match the literal that onActivityResult checks.
                startActivityForResult(new Intent(PrintFlowActivity.this, AssociationPrinterActivity.class), 3246);
                Log.d(TAG, "No printer associated, opening the printer configuration page");

            }

            @Override
            public void onFail(Call<BasicResponse<Printer>> call, Throwable t) {
                Log.e(TAG,"BAD CONNECTION - getPrinter call ONFAIL (Need to be menaged)");
            }
        });

    }

    /**
     * Exactly one branch runs: addPrinterQueue only enqueues a call, so objectId has not changed
     * by the time the second test runs.
     */
    private void startPrintFlow(){
        if(objectId!=null){
            addPrinterQueue();
        }if(objectId==null){
            Log.d(TAG,"There isn't any object id, so i have to check if there is a object in the queue");
            getPrinterQueue();
        }
    }
    /**
     * Creates a queue entry for objectId, stores the id the server returns, then loads the model
     * details to open resin choice. A KO reply or a network failure is only logged, so the flow
     * stops there.
     */
    private void addPrinterQueue(){
        Log.d(TAG, "Adding a new object in the queue: " + objectId);
        String token = UserSessionManager.getInstance().getToken(this);
        Call<BasicResponse<AddPrinterQueueResponse>> call = ApiAdapterBuilder.getApiAdapter().addPrinterQueue(token, new CreatePrintRequestCall(objectId));
        call.enqueue(new SafariCallback<AddPrinterQueueResponse>(this,true, true) {
            @Override
            public void onSuccess(Call<BasicResponse<AddPrinterQueueResponse>> call, Response<BasicResponse<AddPrinterQueueResponse>> response) {
                // Stored before moving on, because every later queue URL and the final
                // PrintActivity intent are built from it.
                printerQueueId = response.body().response.IdPrinterQueue;
                Log.d(TAG, "New object added in the queue, printerQueueId is: " + printerQueueId);
                loadObjectDetailAndOpenTheResinPage();
            }

            @Override
            public void onResponseKO(Call<BasicResponse<AddPrinterQueueResponse>> call, Response<BasicResponse<AddPrinterQueueResponse>> response) {
                Log.e(TAG,"The server replied KO for addPrinterQueue (Need to be menaged), Message:"+response.body().error_message);
            }

            @Override
            public void onFail(Call<BasicResponse<AddPrinterQueueResponse>> call, Throwable t) {
                Log.e(TAG,"BAD CONNECTION - addPrinterQueue call ONFAIL (Need to be menaged)");
            }
        });
    }

    /**
     * Fetches the most recent queue entry when no model id was given. A null name is read as an
     * empty queue and shows NoModelsFragment. Otherwise both printerQueueId and objectId are
     * restored from the entry, so the later steps run as if the model had just been queued.
     */
    private void getPrinterQueue(){
        Log.d(TAG, "Checking if the queue have any object");
        String token = UserSessionManager.getInstance().getToken(this);
        Call<BasicResponse<LastQueue>> call = ApiAdapterBuilder.getApiAdapter().getPrinterQueue(token);
        call.enqueue(new SafariCallback<LastQueue>(this,true, true) {
            @Override
            public void onSuccess(Call<BasicResponse<LastQueue>> call, Response<BasicResponse<LastQueue>> response) {
                if(response.body().response.name==null){
                    openNoModelFragment();
                }else {
                    printerQueueId = response.body().response.idPrinterQueue;
                    objectId = response.body().response.modelId;
                    // Status 0 or 4 restarts at resin choice; 1, 2 and 3 all open the wait page,
                    // whose polling moves on to download once the status call succeeds. Any other
                    // value matches no case and leaves the screen as it is.
                    switch (response.body().response.status){
                        case 0:
                        case 4:
                            Log.d(TAG, "Get printer queue response status 0/4, there is a file just added in the queue");
                            loadObjectDetailAndOpenTheResinPage();
                            break;
                        case 1:
                        case 2:
                            Log.d(TAG,"Get printer queue response status 1/2, there is a file in elaboration");
                            openWaitForSlicingPage();
                            break;
                        case 3:
                            Log.d(TAG,"Get printer queue response status 3, there is a file ready to be download");
                            openWaitForSlicingPage();
                            break;
                    }
                }
            }

            // KO replies and network failures are ignored here, leaving the activity on its empty
            // layout.
            @Override
            public void onResponseKO(Call<BasicResponse<LastQueue>> call, Response<BasicResponse<LastQueue>> response) {

            }

            @Override
            public void onFail(Call<BasicResponse<LastQueue>> call, Throwable t) {

            }
        });
    }

    /**
     * Posts a status update with a fixed error message to the entry's /update URL. Any HTTP
     * response, success or not, ends the whole process through System.exit(0); a network failure
     * does nothing.
     */
    private void cancellaQueueAndDie(String queueId, String token){
        String errorMessage = "Errore nella stampa";
        String printerStatus = "12";
        String queueUrl = "/printerqueue/"+queueId+"/update";
        UpdatePrinterStatusCall requestBody = new UpdatePrinterStatusCall(printerStatus,"0",0,errorMessage);
        Call<BasicResponse<EmptyResponse>> call = ApiAdapterBuilder.getApiAdapter().updatePrinterStatus(token,queueUrl,requestBody);
        call.enqueue(new retrofit2.Callback<BasicResponse<EmptyResponse>>() {
            @Override
            public void onResponse(Call<BasicResponse<EmptyResponse>> call, Response<BasicResponse<EmptyResponse>> response) {
                System.exit(0);
            }

            @Override
            public void onFailure(Call<BasicResponse<EmptyResponse>> call, Throwable t) {

            }
        });
    }

    /**
     * Loads the model from /model/<objectId> and shows the resin chooser. Used both right after
     * queuing and when resuming an entry with status 0 or 4.
     */
    private void loadObjectDetailAndOpenTheResinPage() {
        Log.d(TAG, "Loading object detail and opening the ResinChooseFragment");
        String token = UserSessionManager.getInstance().getToken(this);
        Call<BasicResponse<ObjectDetail>> call = ApiAdapterBuilder.getApiAdapter().getObjectDetail(token, "/model/" + objectId);
        call.enqueue(new SafariCallback<ObjectDetail>(this, true, true) {
            @Override
            public void onSuccess(Call<BasicResponse<ObjectDetail>> call, Response<BasicResponse<ObjectDetail>> response) {
                ObjectDetail objectDetail = response.body().response;
                Log.d(TAG, "Object details received");
                openChooseResinFragment(objectDetail);
            }

            @Override
            public void onResponseKO(Call<BasicResponse<ObjectDetail>> call, Response<BasicResponse<ObjectDetail>> response) {
                Log.e(TAG, "There is no object detail for id: " + objectId + " Unexpected.");
            }

            @Override
            public void onFail(Call<BasicResponse<ObjectDetail>> call, Throwable t) {
                Log.e(TAG,"BAD CONNECTION - getObjectDetail call ONFAIL (Need to be menaged)");
            }
        });
    }

    private void openNoModelFragment(){
        NoModelsFragment fragment = NoModelsFragment.newInstance();
        fragment.setListener(new NoModelsFragment.Listener() {
        });
        // replace discards whatever the container held, and no back-stack entry is added, so Back
        // leaves the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, NoModelsFragment.TAG).commit();

    }

    /**
     * The listener is where the flow continues: it stores the chosen resin, then re-fetches the
     * model details to open positioning.
     */
    private void openChooseResinFragment(ObjectDetail objectDetail) {
        Log.d(TAG, "Opening ChooseResinFragment");
        ChooseResinFragment fragment = ChooseResinFragment.newInstance(objectDetail,toolbar);
        fragment.setListener(new ChooseResinFragment.Listener() {
            @Override
            public void onResinChosen(String resinId) {
                PrintFlowActivity.this.resinId = resinId;
                Log.d(TAG, "Resin id setted: " + resinId);
                openPositionObjectActivity();
            }
        });
        // replace rather than add, so the resin chooser is the only fragment in the container at
        // this point.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, ChooseResinFragment.TAG).commit();
    }

    /**
     * Inflates the custom toolbar with a notification badge and installs it as the action bar. The
     * title is shown in the toolbar's own TextView, and the badge area opens the messages page.
     * The notification count is then fetched to update the badge.
     */
    private void initToolbar() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        toolbar = (Toolbar) inflater.inflate(R.layout.toolbar_with_notification, null);
        // Must run after the toolbar is inflated, because checkNum looks its views up inside it;
        // it also sets the fields checkNotifications writes to later.
        checkNum();
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        toolbar.findViewById(R.id.navigation_toolbar_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPageRequest(BusEvents.PageEnum.D3_MSG);
            }
        });
        toolbarTitle.setText(R.string.menu_3d_print);
        setSupportActionBar(toolbar);
        // Clears the default action-bar title so only toolbarTitle shows text.
        getSupportActionBar().setTitle("");
        checkNotifications(getBaseContext());
    }

    /**
     * Rebuilds the drawer items from scratch. removeAllItems comes first so a second call does not
     * duplicate entries; six primary items are then added, each routing its click to
     * openPageRequest. Needs drawer to be built already.
     */
    private void loadMenu() {

        drawer.removeAllItems();

        // withSelectable(false) stops the tap itself from highlighting the item; openPageRequest
        // sets the selection instead.
        OloPrimaryMenuDrawerItem dashBoardMenu = new OloPrimaryMenuDrawerItem(MenuManager.getInstance(this).getDashBoardMenuList()).withSelectable(false);
        dashBoardMenu.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                openPageRequest(BusEvents.PageEnum.DASHBOARD);
                // Returning true reports the click as consumed by this item's own listener.
                return true;
            }
        });
        drawer.addItem(dashBoardMenu);

        OloPrimaryMenuDrawerItem myOnoMenu = new OloPrimaryMenuDrawerItem(MenuManager.getInstance(this).getMyOnoMenuList()).withSelectable(false);
        myOnoMenu.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                openPageRequest(BusEvents.PageEnum.MY_ONO);
                return true;
            }
        });
        drawer.addItem(myOnoMenu);

        OloPrimaryMenuDrawerItem d3MsgMenu = new OloPrimaryMenuDrawerItem(MenuManager.getInstance(this).getd3MsgMenuList()).withSelectable(false);
        d3MsgMenu.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                openPageRequest(BusEvents.PageEnum.D3_MSG);
                return true;
            }
        });
        drawer.addItem(d3MsgMenu);

        OloPrimaryMenuDrawerItem exploreMenu = new OloPrimaryMenuDrawerItem(MenuManager.getInstance(this).getExploreMenuList()).withSelectable(false);
        exploreMenu.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                openPageRequest(BusEvents.PageEnum.EXPLORE);
                return true;
            }
        });
        drawer.addItem(exploreMenu);

        OloPrimaryMenuDrawerItem d3PrintMenu = new OloPrimaryMenuDrawerItem(MenuManager.getInstance(this).getd3PrintMenuList()).withSelectable(false);
        d3PrintMenu.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                openPageRequest(BusEvents.PageEnum.D3_PRINT);
                return true;
            }
        });
        drawer.addItem(d3PrintMenu);

        OloPrimaryMenuDrawerItem shopMenu = new OloPrimaryMenuDrawerItem(MenuManager.getInstance(this).getShopMenuList()).withSelectable(false);
        shopMenu.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                openPageRequest(BusEvents.PageEnum.SHOP);
                return true;
            }
        });
        drawer.addItem(shopMenu);

    }

    /**
     * Otto bus handler, also called directly by menu items and toolbar clicks. It opens the target
     * page, then marks the matching drawer item through setSelection with a fixed identifier.
     * DASHBOARD and D3_PRINT start activities; the other cases add fragments on top. Every handled
     * case touches drawer, so drawer must be built first.
     */
    @Subscribe
    public void openPageRequest(BusEvents.PageEnum page) {

        switch (page) {
            case DASHBOARD:
                startActivity(new Intent(this,HomeActivity.class));
                drawer.setSelection(0L);
                break;
            case MY_ONO:
                openMyOloListFragment();
                drawer.setSelection(1L);
                break;
            case D3_MSG:
                openD3MessageFragment();
                drawer.setSelection(2L);
                break;
            case EXPLORE:
                openExploreFragment();
                drawer.setSelection(4L);
                break;
            case D3_PRINT:
                // Starts a fresh instance of this activity with no object id, which therefore
                // takes the resume branch in startPrintFlow.
                startActivity(new Intent(this,PrintFlowActivity.class));
                drawer.setSelection(5L);
                break;
            case SHOP:
                openShopFragment();
                drawer.setSelection(6L);
                break;
            case HOW_TO:
                openHowToListFragment();
                drawer.setSelection(7L);
                break;
            default:
                break;
        }


    }


    /**
     * Fetches the user's profile and fills the drawer header with it. KO replies and failures only
     * show a short toast.
     */
    private void loadUserProfile() {
        String token = UserSessionManager.getInstance().getToken(this);
        Call<BasicResponse<MyProfileInfo>> call = ApiAdapterBuilder.getApiAdapter().getMyProfileInfo(token);
        call.enqueue(new SafariCallback<MyProfileInfo>(this, false, true) {
            @Override
            public void onSuccess(Call<BasicResponse<MyProfileInfo>> call, Response<BasicResponse<MyProfileInfo>> response) {
                MyProfileInfo myProfileInfoDetails = response.body().response;
                updateUserProfile(myProfileInfoDetails);
            }

            @Override
            public void onResponseKO(Call<BasicResponse<MyProfileInfo>> call, Response<BasicResponse<MyProfileInfo>> response) {
                Toast.makeText(PrintFlowActivity.this, "onResponseKO", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(Call<BasicResponse<MyProfileInfo>> call, Throwable t) {
                Toast.makeText(PrintFlowActivity.this, "onFail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the name and avatar views from the drawer header, so the drawer must already be built.
     */
    private void updateUserProfile(MyProfileInfo myProfileInfoDetails) {
        View headerView = drawer.getHeader();
        TextView nameTextView = (TextView) headerView.findViewById(R.id.name);
        ImageView avatarImageView = (ImageView) headerView.findViewById(R.id.avatar);

        nameTextView.setText(myProfileInfoDetails.name);
        Log.d(TAG, "Avatar Url DRAWER: " + myProfileInfoDetails.photo);
        // The avatar is loaded only for a non-null, non-empty URL, because Picasso rejects an
        // empty path; otherwise the header keeps its default image.
        if (myProfileInfoDetails.photo != null && !myProfileInfoDetails.photo.isEmpty()) {
            // resize then centerCrop fills a 500x500 square without stretching the photo.
            Picasso.with(this).load(myProfileInfoDetails.photo).resize(500, 500).centerCrop().into(avatarImageView);
        }
    }

    /**
     * add keeps the current fragment underneath, and the back-stack entry lets Back remove the
     * shop page and return to the print flow.
     */
    private void openShopFragment() {
        ShopContainerFragment fragment = ShopContainerFragment.newInstance();
        fragment.setListener(new ShopContainerFragment.Listener() {
        });
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, ShopContainerFragment.TAG).addToBackStack(MyOnoContainerFragment.TAG).commit();
    }

    private void openExploreFragment() {
        ExploreContainerFragment fragment = ExploreContainerFragment.newInstance();
        fragment.setListener(new ExploreContainerFragment.Listener() {
        });
        // commitAllowingStateLoss still runs after the activity state has been saved, whereas
        // commit would throw; the cost is that the transaction can be lost if the activity is
        // recreated.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, ExploreContainerFragment.TAG).addToBackStack(MyOnoContainerFragment.TAG).commitAllowingStateLoss();

    }

    private void openD3MessageFragment() {
        D3MessageContainerFragment fragment = (D3MessageContainerFragment) D3MessageContainerFragment.newInstance();
        fragment.setListener(new D3MessageContainerFragment.Listener() {
        });
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, D3MessageContainerFragment.TAG).addToBackStack(HowToListFragment.TAG).commitAllowingStateLoss();
    }

    /**
     * replace with no back-stack entry, so the dashboard becomes the only fragment in the
     * container.
     */
    private void openDashBoardFragment() {
        DashboardFragment dashboardFragment = DashboardFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, dashboardFragment, DashboardFragment.TAG).commitAllowingStateLoss();
    }

    private void openMyOloListFragment() {
        MyOnoContainerFragment fragment = MyOnoContainerFragment.newInstance();
        fragment.setListener(new MyOnoContainerFragment.Listener() {
        });
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, MyOnoContainerFragment.TAG).addToBackStack(MyOnoContainerFragment.TAG).commitAllowingStateLoss();
    }

    private void openHowToListFragment() {
        HowToListFragment fragment = (HowToListFragment) HowToListFragment.newInstance();
        fragment.setListener(new HowToListFragment.Listener() {
        });
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, HowToListFragment.TAG).addToBackStack(HowToListFragment.TAG).commitAllowingStateLoss();
    }

    /**
     * Reads the badge text and hides the circle when it is 0. INVISIBLE keeps the circle's layout
     * space, so the toolbar does not shift. For example, text "3" shows the circle and "0" hides
     * it; Integer.parseInt throws on non-numeric text, so the badge must always hold a number.
     */
    private void checkNum() {
        numberTextView = (TextView) toolbar.findViewById(R.id.notification_number);
        numberLayoutView = (RelativeLayout) toolbar.findViewById(R.id.notification_number_circle);
        int num = Integer.parseInt(String.valueOf(numberTextView.getText()));
        if (num == 0) {
            numberLayoutView.setVisibility(View.INVISIBLE);
        } else {
            numberLayoutView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the unread count into the badge, then reruns checkNum so the circle's visibility
     * follows the new value. KO replies and failures leave the badge as it was. numberTextView
     * must already be set, which initToolbar ensures by calling checkNum first.
     */
    public void checkNotifications(final Context context) {
        final String token = UserSessionManager.getInstance().getToken(context);
        Call<BasicResponse<Notifications>> call = ApiAdapterBuilder.getApiAdapter().checkNotifications(token);
        call.enqueue(new SafariCallback<Notifications>(context, false, false) {
            @Override
            public void onSuccess(Call<BasicResponse<Notifications>> call, Response<BasicResponse<Notifications>> response) {
                // "" + int turns the count into text that checkNum can parse back.
                numberTextView.setText("" + response.body().response.messageCount);
                checkNum();
            }

            @Override
            public void onResponseKO(Call<BasicResponse<Notifications>> call, Response<BasicResponse<Notifications>> response) {
            }

            @Override
            public void onFail(Call<BasicResponse<Notifications>> call, Throwable t) {
            }
        });
    }

    /**
     * Hooks an ActionBarDrawerToggle to the drawer's layout, so the toolbar's home button opens
     * and closes it. Each open and close calls invalidateOptionsMenu, which rebuilds the options
     * menu. Needs drawer built and the support action bar set first.
     */
    private void setDrawer() {
        drawerLayout = drawer.getDrawerLayout();

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.placeholder,
                R.string.placeholder
        ) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };

        drawerLayout.setDrawerListener(drawerToggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Replaces the default up arrow with the burger icon while keeping the home button
        // clickable.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.burger_icon);
    }


    /**
     * Builds the material drawer attached to this activity and toolbar, with a header and a sticky
     * footer, then wires the header's edit-profile link and the footer's settings and help links.
     * The drawer-wide click listener only logs.
     */
    private void initDrawer() {
        new DrawerBuilder().withActivity(this).build();
        DrawerBuilder drawerBuilder = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withStickyFooter(R.layout.drawer_footer_main)
                .withStickyFooterDivider(false)
                .withStickyFooterShadow(false)
                .withSliderBackgroundColorRes(R.color.yellow_green)
                .withHeader(ImageUtil.getViewFromRes(this, R.layout.drawer_header_main))
                .withHeaderDivider(false)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        Log.d(TAG, "onItemClick: DRAWER" + drawerItem.toString());
                        // false reports the click as not consumed, leaving the default handling to
                        // the drawer.
                        return false;
                    }
                });
        drawer = drawerBuilder.build();

        // The edit-profile view is found through the header's root view, then opens the profile
        // page and closes the drawer.
        drawer.getHeader().getRootView().findViewById(R.id.drawer_edit_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMyProfileFragment();
                drawer.closeDrawer();
            }
        });

        drawer.getStickyFooter().getRootView().findViewById(R.id.drawer_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer();
                openSettingsFragment();
            }
        });
        drawer.getStickyFooter().getRootView().findViewById(R.id.drawer_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer();
                // Help goes through openPageRequest so the drawer selection is updated like the
                // menu items.
                openPageRequest(BusEvents.PageEnum.HOW_TO);
            }
        });

    }

    private void openMyProfileFragment() {
        MyProfileFragment myProfileFragment = MyProfileFragment.newInstance();
        // add plus back stack, so Back returns to the print flow underneath.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, myProfileFragment, MyProfileFragment.TAG).addToBackStack(MyProfileFragment.TAG).commitAllowingStateLoss();
    }

    private void openSettingsFragment(){
        SettingsFragment fragment = SettingsFragment.newInstance();
        // Unlike most other page openers this uses commit, which throws if the activity state has
        // already been saved.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, SettingsFragment.TAG).addToBackStack(MyOnoContainerFragment.TAG).commit();
        drawer.closeDrawer();
    }

    /**
     * Sets the shared CachedData flag, re-fetches the model details and starts
     * PositionObjectActivity for a result. The positioned object comes back in onActivityResult
     * under POSITION_ACTIVITY_REQUEST.
     */
    private void openPositionObjectActivity() {
        String token = UserSessionManager.getInstance().getToken(this);
        CachedData.getInstance().setResumeForPosition(true);
        Call<BasicResponse<ObjectDetail>> call = ApiAdapterBuilder.getApiAdapter().getObjectDetail(token, "/model/" + objectId);
        call.enqueue(new SafariCallback<ObjectDetail>(this,true,true) {
            @Override
            public void onSuccess(Call<BasicResponse<ObjectDetail>> call, Response<BasicResponse<ObjectDetail>> response) {
                Log.d(TAG, "Object details received");
                Log.d(TAG, "Opening PositionObjectFragment");
                startActivityForResult(PositionObjectActivity.getIntent(PrintFlowActivity.this,response.body().response),POSITION_ACTIVITY_REQUEST);
            }

            @Override
            public void onResponseKO(Call<BasicResponse<ObjectDetail>> call, Response<BasicResponse<ObjectDetail>> response) {
                Log.e(TAG, "There is no object detail for id: " + objectId + " Unexpected.");
            }

            @Override
            public void onFail(Call<BasicResponse<ObjectDetail>> call, Throwable t) {
                Log.e(TAG,"BAD CONNECTION - getObjectDetail call ONFAIL (Need to be menaged)");
            }
        });
    }

    /**
     * Two independent checks. A positioning result with RESULT_OK adds the stored resin to the
     * returned creation request and sends it. The association result restarts startPrintFlow on
     * RESULT_OK; any other result, Back included, shows an error toast and finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == POSITION_ACTIVITY_REQUEST) {
            Log.d(TAG, "Object positioned");
            // data is read only when RESULT_OK, and the extra key must match the one
            // PositionObjectActivity puts in its result.
            OnoCreationRequest onoCreationRequest = (OnoCreationRequest) data.getParcelableExtra("ONO_CREATION_REQUEST");
            // resinId is the value stored when the resin was chosen, before positioning started.
            onoCreationRequest.setIdResin(resinId);
            requestObjectCreation(onoCreationRequest);
        }

        if (requestCode == 3246) {
            if (resultCode == RESULT_OK)
                startPrintFlow();
            else {
                Toast.makeText(this, R.string.associate_printer_error, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Sends the positioned creation request to /printerqueue/<printerQueueId>. Success opens the
     * wait page, which starts status polling; KO replies and failures are only logged.
     */
    private void requestObjectCreation(OnoCreationRequest onoCreationRequest) {
        Log.d(TAG, "Opening PositionObjectFragment");
        String token = UserSessionManager.getInstance().getToken(this);
        String queueUrl = "/printerqueue/" + printerQueueId;
        Call<BasicResponse<EmptyResponse>> call = ApiAdapterBuilder.getApiAdapter().createOno(token, queueUrl, onoCreationRequest);
        call.enqueue(new SafariCallback<EmptyResponse>(this,true, true) {
            @Override
            public void onSuccess(Call<BasicResponse<EmptyResponse>> call, Response<BasicResponse<EmptyResponse>> response) {
                Log.d(TAG, "CreateOno success");
                // The same CachedData flag set before positioning is set again once creation
                // succeeds.
                CachedData.getInstance().setResumeForPosition(true);
                openWaitForSlicingPage();

            }

            @Override
            public void onResponseKO(Call<BasicResponse<EmptyResponse>> call, Response<BasicResponse<EmptyResponse>> response) {
                Log.e(TAG,"CreateOno in ko (Need to be menaged)");
            }

            @Override
            public void onFail(Call<BasicResponse<EmptyResponse>> call, Throwable t) {
                Log.e(TAG,"BAD CONNECTION - createOno call ONFAIL (Need to be menaged)");
            }
        });
    }

    /**
     * Shows a fullscreen wait dialog, then starts polling. It is reached from resuming a status
     * 1–3 entry, after creation, and from Retry on the error dialog; each call creates a new
     * dialog and replaces the field. Close dismisses it and finishes the activity, which also
     * stops the polling loop.
     */
    private void openWaitForSlicingPage() {
        Log.d(TAG, "Openening Wait for slicing dialogWaitForSlicing");
        dialogWaitForSlicing = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialogWaitForSlicing.setContentView(R.layout.fragment_printing_slicing);
        dialogWaitForSlicing.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogWaitForSlicing.dismiss();
                finish();
                Log.d(TAG,"User cancelled the operation");
            }
        });
        dialogWaitForSlicing.show();
        callPrinterStatusTillCompleted();
    }



    /**
     * Polls /printerqueue/<id>/status. Success stores the item count and resin amount, dismisses
     * the wait dialog and starts the download. A KO with error code PQ2 ends polling with the
     * error dialog; any other KO, and network failures, schedule the same method again 5000 ms
     * later. For example, two KOs and then an OK lead to a download about 10 seconds after the
     * first call.
     */
    private void callPrinterStatusTillCompleted() {
        // isFinishing stops the loop once the user has closed the flow, since a delayed retry can
        // still fire after finish().
        if(!isFinishing()) {
            Log.d(TAG,"Calling getPrinterQueueStatus until the status is OK (So the file is ready to download)");
            String token = UserSessionManager.getInstance().getToken(this);
            String URL = "/printerqueue/" + printerQueueId + "/status";
            Call<BasicResponse<StatusResponse>> call = ApiAdapterBuilder.getApiAdapter().getPrinterQueueStatus(token, URL);
            call.enqueue(new SafariCallback<StatusResponse>(this, false, false) {
                @Override
                public void onSuccess(Call<BasicResponse<StatusResponse>> call, Response<BasicResponse<StatusResponse>> response) {
                    Log.d(TAG, "The file is ready to download (getPrinterQueueStatus responded OK)");
                    itemsNumber = response.body().response.itemsNumber;
                    int resinML = response.body().response.resinAmount;
                    // The CachedData singleton keeps these values beyond this activity's lifetime.
                    CachedData.getInstance().setItemNumber(itemsNumber);
                    CachedData.getInstance().setResinML(resinML);
                    // The wait dialog is dismissed before downloadFile shows the downloading
                    // dialog, so only one is on screen.
                    dialogWaitForSlicing.dismiss();
                    downloadFile();
                }

                @Override
                public void onResponseKO(Call<BasicResponse<StatusResponse>> call, Response<BasicResponse<StatusResponse>> response) {
                    Log.d(TAG, "The file is not ready yet retrying in 5seconds");
                    if (response.body().error_code.equals("PQ2")) {
                        dialogWaitForSlicing.dismiss();
                        showSlicingError();
                    } else {
                        // Handler() binds to the current thread's looper; Retrofit on Android
                        // delivers callbacks on the main thread, so the retry runs there too.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callPrinterStatusTillCompleted();
                            }
                        }, 5 * 1000);
                    }
                }

                @Override
                public void onFail(Call<BasicResponse<StatusResponse>> call, Throwable t) {
                    Log.e(TAG, "BAD CONNECTION - getPrinterQueueStatus call ONFAIL retrying in 5seconds");
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callPrinterStatusTillCompleted();
                        }
                    }, 5 * 1000);

                }
            });
        }
    }

    /**
     * Fullscreen error dialog with two choices: Back finishes the activity, and Retry opens a new
     * wait dialog, which restarts polling for the same printerQueueId.
     */
    private void showSlicingError() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.fragment_printing_server_error);
        Button backButton = (Button) dialog.findViewById(R.id.back_button);
        Button retryButton = (Button) dialog.findViewById(R.id.retry_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openWaitForSlicingPage();
            }
        });

        dialog.show();
    }

    /**
     * Shows a downloading dialog with a determinate 0–100 bar, builds an API adapter with a
     * progress listener and downloads /printerqueue/<id>/. A successful reply is saved and opens
     * the ready page. A save error, a non-2xx reply or a network failure leaves the downloading
     * dialog on screen.
     */
    private void downloadFile() {
        Log.d(TAG, "Downloading the file, printerQueueId: " + printerQueueId);
        dialogDownloading = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialogDownloading.setContentView(R.layout.fragment_printing_downloading);
        dialogDownloading.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogDownloading.dismiss();
                finish();
                Log.d(TAG,"User cancelled the operation");
            }
        });
        final ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) dialogDownloading.findViewById(R.id.progress);
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        dialogDownloading.show();
        String token = UserSessionManager.getInstance().getToken(this);
        String queueUrl = "/printerqueue/" + printerQueueId + "/";

        Call<ResponseBody> downloadCall = ApiAdapterBuilder.getApiAdapter(new ProgressResponseBody.ProgressListener() {
            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
                // Turns bytes into a percentage: 512000 of 2048000 bytes gives 25. With an unknown
                // length the value is negative, and ProgressBar clamps it to 0.
                float progress = ((float) bytesRead / (float) contentLength) * 100;
                progressBar.setProgress((int) progress);
            }
        }).downloadFilePrinterQueue(queueUrl, token);

        downloadCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // isSuccessful means an HTTP 2xx status; other codes skip saving entirely.
                if (response.isSuccessful()) {
                    Log.d(TAG, "Server contacted and has file, prepare for saving");
                    try {
                        saveFile(response.body());
                        // saveFile rethrows its errors, so this line runs only when saving
                        // succeeded.
                        openFinishedSlicingPage();
                        Log.d(TAG, "File Write was a success!");
                    } catch (Exception e) {
                        Log.e(TAG, "File Write ERROR!");
                        e.printStackTrace();
                    }

                } else {
                    Log.d(TAG, "server contact failed");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Shows the ready dialog. Preview starts PreviewSliceActivity without closing it; Next
     * dismisses it and enters the setup chain; the guide link opens QuickGuideActivity; Close
     * finishes the activity. The downloading dialog is dismissed only after this one is shown, so
     * the screen never goes blank between them.
     */
    private void openFinishedSlicingPage() {
        Log.d(TAG, "Opening finished slicing Dialog");
        final Dialog dialogFileReadyToPrint = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialogFileReadyToPrint.setContentView(R.layout.fragment_printing_model_ready);
        dialogFileReadyToPrint.findViewById(R.id.slicing_preview_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG,"Opening 3d preview of slicing");
                Intent intent = new Intent(PrintFlowActivity.this, PreviewSliceActivity.class);
                startActivity(intent);
            }
        });

        dialogFileReadyToPrint.findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogFileReadyToPrint.dismiss();
                loadObjectDetailAndOpenCheckSettingFragment();
            }
        });

        TextView guide = (TextView) dialogFileReadyToPrint.findViewById(R.id.text);
        setGuideText(guide);

        dialogFileReadyToPrint.findViewById(R.id.to_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PrintFlowActivity.this, QuickGuideActivity.class));
            }
        });
        dialogFileReadyToPrint.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG,"User cancelled all the operation exiting");
                dialogFileReadyToPrint.dismiss();
                finish();
            }
        });
        dialogFileReadyToPrint.show();
        dialogDownloading.dismiss();
    }

    /**
     * Joins three resource strings into one line, colouring the middle part yellow-green and the
     * outer parts white. Each span covers its whole piece and is EXCLUSIVE_EXCLUSIVE, so text
     * appended after it does not take its colour. append keeps the spans of the Spannable it adds.
     */
    private void setGuideText(TextView guide) {
        Spannable text1 = new SpannableString(getResources().getString(R.string.user_guide1));
        Spannable text2 = new SpannableString(getResources().getString(R.string.user_guide2));
        Spannable text3 = new SpannableString(getResources().getString(R.string.user_guide3));
        text1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, text1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow_green)), 0, text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, text3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        guide.setText(text1);
        guide.append(text2);
        guide.append(text3);
    }

    /**
     * Fetches the model details a third time, now to start the setup chain: YCableFragment, then
     * CheckSettingsFragment, then QualitySpeedFragment, and finally PrintActivity. KO replies and
     * failures are only logged.
     */
    private void loadObjectDetailAndOpenCheckSettingFragment() {
        Log.d(TAG, "Loading object detail and opening the CheckSettingFragment");
        String token = UserSessionManager.getInstance().getToken(this);
        Call<BasicResponse<ObjectDetail>> call = ApiAdapterBuilder.getApiAdapter().getObjectDetail(token, "/model/" + objectId);
        call.enqueue(new SafariCallback<ObjectDetail>(this, true, true) {
            @Override
            public void onSuccess(Call<BasicResponse<ObjectDetail>> call, Response<BasicResponse<ObjectDetail>> response) {
                ObjectDetail objectDetail = response.body().response;
                Log.d(TAG, "Object details received");
                openYCableFragment(objectDetail);
            }

            @Override
            public void onResponseKO(Call<BasicResponse<ObjectDetail>> call, Response<BasicResponse<ObjectDetail>> response) {
                Log.e(TAG, "There is no object detail for id: " + objectId + " Unexpected.");
            }

            @Override
            public void onFail(Call<BasicResponse<ObjectDetail>> call, Throwable t) {
                Log.e(TAG,"BAD CONNECTION - getObjectDetail call ONFAIL (Need to be menaged)");
            }
        });
    }

    /**
     * Writes the archive to app-private storage under a fixed name, so each download overwrites
     * the last one. It then clears the "ono" folder and unpacks the archive into it, so no files
     * from an earlier model remain. Preview assets are copied into the same folder. Any error is
     * printed and rethrown unchecked, so the caller does not go on to the ready page.
     */
    private void saveFile(ResponseBody body) {
        try {
            String fileName = "67ddf0f3-a676-4518-b08a-c12a009a101b.olo";

            // openFileOutput writes into getFilesDir(), which is why the zipfile path below points
            // at the same file; MODE_PRIVATE truncates any earlier copy.
            FileOutputStream outputStream = openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                // bytes() reads the whole response into memory before it is written.
                outputStream.write(body.bytes());
            } finally {
                outputStream.close();
            }
            File zipfile = new File(getFilesDir().getCanonicalPath(), fileName);
            File outputFolder = new File(getFilesDir().getCanonicalPath(), "ono");
            // deleteQuietly removes the folder recursively and ignores errors; mkdir then
            // recreates it empty for extraction.
            if (outputFolder.exists()) {
                FileUtils.deleteQuietly(outputFolder);
            }
            outputFolder.mkdir();
            FileUtil.extractZipToFolder(zipfile, outputFolder.toString());

            AssetManager assetManager = getAssets();
            AssetUtil assetUtil = new AssetUtil(assetManager);
            // The "preview" assets are copied into the same folder as the unpacked model.
            assetUtil.copyAssetFileToInternalStoragePath("preview", outputFolder.getCanonicalPath());


        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

    }

    /**
     * add, not replace, so earlier fragments stay underneath; the listener moves on to quality and
     * speed.
     */
    private void openCheckSettingsFragment(ObjectDetail objectDetail) {
        Log.d(TAG, "Opening CheckSettingsFragment");
        CheckSettingsFragment fragment = CheckSettingsFragment.newInstance(objectDetail);
        fragment.setListener(new CheckSettingsFragment.Listener() {
            @Override
            public void onContinue() {
                openQualitySpeedFragment();
            }
        });
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, CheckSettingsFragment.TAG).commit();
    }

    private void openQualitySpeedFragment() {
        Log.d(TAG, "Opening QualitySpeedFragment");
        // Built with its constructor rather than a newInstance factory; the listener continues to
        // PrintActivity.
        QualitySpeedFragment fragment = new QualitySpeedFragment();
        fragment.setOnNextListener(new QualitySpeedFragment.Listener() {
            @Override
            public void onNext() {
                openPrintActivity();
            }
        });
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, QualitySpeedFragment.TAG).commit();
    }

    /**
     * objectDetail is final so the listener can hand it to CheckSettingsFragment once the user
     * continues.
     */
    private void openYCableFragment(final ObjectDetail objectDetail) {
        Log.d(TAG, "Opening FinalInformationFragment");
        YCableFragment fragment = new YCableFragment();
        fragment.setListener(new YCableFragment.Listener() {
            @Override
            public void onContinue() {
                openCheckSettingsFragment(objectDetail);
            }
        });
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, YCableFragment.TAG).commit();
    }

    /**
     * Passes the queue id and itemsNumber, which is still 1 unless a status call updated it.
     * finish removes this activity, so Back from printing does not return into the setup chain.
     */
    private void openPrintActivity() {
        Log.d(TAG, "Opening PrintActivity");
        startActivity(PrintActivity.getIntent(this, printerQueueId, itemsNumber));
        finish();
    }

    /**
     * Wraps the base context with Calligraphy, so views inflated by this activity get its custom
     * fonts.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
