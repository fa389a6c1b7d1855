package net.bribenor.app.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import net.bribenor.app.R;
import net.bribenor.app.bus.BusEvents;
import net.bribenor.app.bus.BusProvider;
import net.bribenor.app.d3msg.D3MessageContainerFragment;
import net.bribenor.app.explore.ExploreContainerFragment;
import net.bribenor.app.howto.HowToListFragment;
import net.bribenor.app.manager.UserSessionManager;
import net.bribenor.app.menu.MenuManager;
import net.bribenor.app.menu.OloPrimaryMenuDrawerItem;
import net.bribenor.app.myono.MyOnoContainerFragment;
import net.bribenor.app.myprofile.MyProfileFragment;
import net.bribenor.app.print.step.PrintFlowActivity;
import net.bribenor.app.settings.SettingsFragment;
import net.bribenor.app.shop.ShopContainerFragment;
import net.bribenor.resources.ImageUtil;
import net.bribenor.service.API.BasicResponse;
import net.bribenor.service.API.LastQueue;
import net.bribenor.service.API.MyProfileInfo;
import net.bribenor.service.ApiAdapterBuilder;
import net.bribenor.service.SafariCallback;

import retrofit2.Call;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/*
This class is named HomeActivity.
It is responsible for managing the navigation within the app using a navigation drawer.
It handles user actions such as opening fragments based on menu selections and interacts with the server
to retrieve user profile information.
*/
public class HomeActivity extends AppCompatActivity {

    /*This is a private variable that holds the tag used for logging in the class.
    It is initialized with the class name using the getClass().getSimpleName() method call.*/
    private String TAG = getClass().getSimpleName();

    /*These are private variables used to store references to UI components in the app.
    drawer is an instance of the Drawer class that represents the navigation drawer of the app.
    toolbar is an instance of the Toolbar class that serves as the app's top toolbar.
    toolbarTitle is an instance of the TextView class that holds the title text of the
    toolbar.*/
    private Drawer drawer;
    private Toolbar toolbar;
    private TextView toolbarTitle;

    /*This is an instance variable that holds a reference to the OloPrimaryMenuDrawerItem
    object representing the "Print" menu item in the navigation drawer. It is set
    when the menu is loaded. */
    OloPrimaryMenuDrawerItem d3PrintMenu;
    /*This is an instance variable that holds a reference to the LastQueue object in which user's last printer queue
    is set. It is set when the printer queue is loaded. */

    LastQueue lQueue;

    /*This is an override method onCreate that is called when the activity is first created.
    It sets the layout of the activity and initializes various components.*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration happens before any request is sent, so events produced while the screen is
        // being built still reach this activity's subscribers.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        //Register for events
        BusProvider.getInstance().register(this);

        //Draw the menu
        initDrawer();

        //This loads the actual menu into drawer
        loadMenu();

        loadUserProfile();

        // Selection is set after loadMenu has added the items; calling it before the items exist
        // would have nothing to select.
        drawer.setSelectionAtPosition(1);

        // initToolbar must run after initDrawer, because it reads drawer.getDrawerLayout() and
        // would throw on a null drawer if the order were swapped.
        initToolbar();

        openDashBoardFragment();
    }

    /*This is an override method onResume that is called when the activity is resumed.*/
    @Override
    protected void onResume() {
        // checkNotifications delivers its result as a NotificationEvent, which
        // onNotificationChecked receives only while this activity is registered on the bus.
        super.onResume();

        //Triggers a check for new notifications for the current user.
        UserSessionManager.getInstance().checkNotifications(this);

        //The checkNum() function, which shows or hides the notification number layout view.
        checkNum();
    }

    /*The initToolbar() method is used to initialize the toolbar and set it as the support action bar
    for the activity.*/
    private void initToolbar() {
        //This obtains a reference to the toolbar by finding it within the activity's layout.
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        //The checkNum() function shows or hides the notification number layout view.
        checkNum();

        //The toolbarTitle textview is found in the toolbar.
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        /*This gets a reference to the View object for the "d3 msg" button,
        which has the R.id.navigation_toolbar_container ID, from the toolbar.*/
        View d3_msg = toolbar.findViewById(R.id.navigation_toolbar_container);

        //This sets an OnClickListener for the "d3 msg " button.
        d3_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            /*The onClick method is called when the button is clicked. Inside the method,
            the openPageRequest method is called with the parameter PageEnum.D3_MSG,
            which opens the d3_msg page in the app.*/
            public void onClick(View v) {
                // The toolbar message button goes through the same path as the drawer item, so it
                // also resets to the dashboard and selects entry 2.
                openPageRequest(BusEvents.PageEnum.D3_MSG);
            }
        });

        //This sets the title of the toolbar to the string resource with the ID R.string.home_title.
        toolbarTitle.setText(R.string.home_title);

        //This sets the toolbar as the support action bar for the activity.
        setSupportActionBar(toolbar);

        //This sets the title of the action bar to an empty string.
        getSupportActionBar().setTitle("");

        //This obtains a reference to the DrawerLayout associated with the drawer object.
        DrawerLayout drawerLayout = drawer.getDrawerLayout();


        // The toggle links the toolbar burger button to the drawer layout; both strings are the
        // same placeholder resource for the open and close descriptions.
        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.placeholder, //Accessibility description for opening the drawer.
                R.string.placeholder //Accessibility description for closing the drawer.
        ) {
            @Override
        /*
        * This method is called when the drawer is closed.
        * It first calls the onDrawerClosed method of its superclass to ensure proper functionality.
        * Then, it invalidates any options menu that might be open and redraws it.
        * */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Redrawing the options menu on both close and open keeps the toolbar actions in
                // step with the drawer state.
                invalidateOptionsMenu();
            }

            @Override

        /*
         * This method is called when the drawer is opened.
         * It first calls the onDrawerOpened method of its superclass to ensure proper functionality.
         * Then, it invalidates any options menu that might be open and redraws it.
         * */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };

        //This sets the drawerToggle object as the drawer listener for the drawerLayout object.
        drawerLayout.setDrawerListener(drawerToggle);

        //This enables the display of the "Up" button on the action bar, typically used for navigation.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //This enables the home button on the action bar.
        getSupportActionBar().setHomeButtonEnabled(true);

        //This sets the icon for the "Up" button on the action bar.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.burger_icon);

    }

    /*
    This method checks the notification number shown in the toolbar.
    It retrieves the textview that displays the number and the relative layout view that contains it.
    It then changes the visibility of the number layout view depending on whether the
    number is zero or not.
    * */
    private void checkNum() {
        //Retrieves the TextView that displays the number from the toolbar.
        TextView numberTextView = (TextView) toolbar.findViewById(R.id.notification_number);

        //Retrieve the RelativeLayout view that contains the numbers from the toolbar.
        RelativeLayout numberLayoutView = (RelativeLayout) toolbar.findViewById(R.id.notification_number_circle);
        //Parses the displayed text into an integer.
        int number = Integer.parseInt(String.valueOf(numberTextView.getText()));

        // The badge text is parsed as an integer, so the notification_number view must always hold
        // digits; empty or non-numeric text makes parseInt throw and crashes the caller.
        if (number == 0) {
            //Checks whether the number is zero or not.
            numberLayoutView.setVisibility(View.INVISIBLE); //hide the layout view if number is 0
        } else {
            numberLayoutView.setVisibility(View.VISIBLE);   //Show layout view if number is not 0
        }
    }

    //This method is defined in the activity and is used in order to show the dashboard page view.
    private void openDashBoardFragment() {
        //DashboardFragment instance.
        DashboardFragment dashboardFragment = DashboardFragment.newInstance();
        //Retrieves the FragmentManager associated with the activity to manage the activity's fragments.
        getSupportFragmentManager().beginTransaction()
                //Replaces the fragment on the fragment_container with the new dashboard fragment with the appropriate TAG.
                .replace(R.id.fragment_container, dashboardFragment, DashboardFragment.TAG)
                //is called to commit the changes, with a commitAllowingStateLoss() call to avoid crashes
                // in case the activity state has already been saved.
                .commitAllowingStateLoss();
    }

    //Inside the method, a new instance of MyProfileFragment is obtained using the static newInstance() method.
    private void openMyProfileFragment() {
        // This fragment is added over the current one rather than replacing it, so the page under
        // it stays alive and comes back on back press.
        MyProfileFragment myProfileFragment = MyProfileFragment.newInstance();

        //The getSupportFragmentManager() method gets the FragmentManager associated with the activity and then the
        // commitAllowingStateLoss() method is called to submit the fragment transaction.
        getSupportFragmentManager().beginTransaction()
                /*The add() method is then called to add the new fragment instance to the fragment container with
                the id R.id.fragment_container, and giving it the tag MyProfileFragment.TAG*/
                .add(R.id.fragment_container, myProfileFragment, MyProfileFragment.TAG)
                //A transaction is added to the back stack to allow the user to navigate back to it.
                .addToBackStack(MyProfileFragment.TAG)
                //Fragment transaction is committed.
                .commitAllowingStateLoss();
    }

    /**
     * The listener is an anonymous instance with no overridden methods, so the fragment gets a
     * non-null listener that adds no behaviour of its own.
     */
    private void openMyOloListFragment() {
        MyOnoContainerFragment myOnoContainerFragment = MyOnoContainerFragment.newInstance();

        myOnoContainerFragment.setListener(new MyOnoContainerFragment.Listener() {
        });

        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, myOnoContainerFragment, MyOnoContainerFragment.TAG)
                .addToBackStack(MyOnoContainerFragment.TAG)
                .commitAllowingStateLoss();
    }


    private void openHowToListFragment() {
        HowToListFragment howToListFragment = (HowToListFragment) HowToListFragment.newInstance();

        howToListFragment.setListener(new HowToListFragment.Listener() {
        });

        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, howToListFragment, HowToListFragment.TAG)
                .addToBackStack(HowToListFragment.TAG)
                .commitAllowingStateLoss();
    }

    private void openD3MessageFragment() {
        D3MessageContainerFragment d3MessageContainerFragment = (D3MessageContainerFragment) D3MessageContainerFragment.newInstance();

        d3MessageContainerFragment.setListener(new D3MessageContainerFragment.Listener() {
        });

        // This transaction reuses HowToListFragment.TAG for the tag and the back stack name, so a
        // lookup by that tag can return the message fragment.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, d3MessageContainerFragment, HowToListFragment.TAG)
                .addToBackStack(HowToListFragment.TAG)
                .commitAllowingStateLoss();
    }

    /*This method initializes the drawer used in the activity. It uses a DrawerBuilder to create
    a drawer with the specified configuration.*/
    private void initDrawer() {
        //Creates a DrawerBuilder object to configure the Drawer object.
        DrawerBuilder drawerBuilder = new DrawerBuilder()
                //Uses the HomeActivity activity for context.
                .withActivity(this)
                //Sets the Toolbar toolbar as the toolbar for the Drawer.
                .withToolbar(toolbar)
                //Sets the drawer footer layout, divider, and shadow.
                .withStickyFooter(R.layout.drawer_footer_main)
                .withStickyFooterDivider(false)
                .withStickyFooterShadow(false)
                //Sets the drawer background color resource.
                .withSliderBackgroundColorRes(R.color.yellow_green)
                //Sets the drawer header layout and divider.
                .withHeader(ImageUtil.getViewFromRes(this, R.layout.drawer_header_main))
                .withHeaderDivider(false)
                //Sets the listener for when an item in the drawer is clicked.
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    /*This method is called when an item in the drawer is clicked.
                    It logs a message.*/
                    //view: The view that was clicked
                    //position: The position of the item in the drawer's list of items.
                    //drawerItem: The item that was clicked
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Returning false leaves the click unconsumed, so each item's own listener
                        // set in loadMenu decides what happens.
                        Log.d(TAG, "onItemClick: DRAWER" + drawerItem.toString());
                        return false; //indicates that the event handler did not consume the click event.
                    }
                });

        // The drawer is built here with a null toolbar, because initToolbar has not yet assigned
        // it; the toggle set up later attaches the drawer to the toolbar.
        drawer = drawerBuilder
                //Builds the DrawerBuilder object and returns a Drawer object.
                .build();
        // Turning off overscroll stops the glow effect at the ends of the drawer list.
        drawer.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);

        View drawerHeader = drawer.getHeader();

        View drawerHeaderView = drawerHeader.getRootView();

        View drawerEditProfile = drawerHeaderView.findViewById(R.id.drawer_edit_profile);
        //Sets an OnClickListener for the drawer_edit_profile view, which opens the profile screen when clicked.
        drawerEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            //openMyProfileFragment(): This method is called when the view is clicked.
            //drawer.closeDrawer(): This method closes the drawer after the profile is opened.
            public void onClick(View v) {
                openMyProfileFragment();

                // The drawer is closed after the profile fragment is added, so the new page is
                // already in place when the drawer slides away.
                drawer.closeDrawer();
            }
        });

        //Retrieves the footer view of the Drawer object and finds the drawerSettings view by its id.
        View drawerSettings = drawer.getStickyFooter().getRootView().findViewById(R.id.drawer_settings);

        //Sets an onClickListener on the drawerSettings view to call openSettingsFragment when it is clicked.
        drawerSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer();
                openSettingsFragment();
            }
        });

        //Finds the help view in the root view of the drawer sticky footer layout.
        View drawerHelp = drawer.getStickyFooter().getRootView().findViewById(R.id.drawer_help);
        //Sets an OnClickListener to the drawerHelp view to handle clicks on the button.
        drawerHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            //This method is called when the drawerHelp button is clicked.
            //It closes the drawer and opens the "how to" page.
            public void onClick(View v) {
                drawer.closeDrawer();
                openPageRequest(BusEvents.PageEnum.HOW_TO);
            }
        });
    }

    /*The loadMenu method creates the menu items, adds them to the Drawer object,
    and sets a click listener for each item.*/
    private void loadMenu() {
        // The menu is rebuilt from scratch on every call, so items must be cleared first or each
        // notification event would append a second copy of all six entries.
        drawer.removeAllItems();

        //The dashboard menu item is created.
        OloPrimaryMenuDrawerItem dashBoardMenu = new OloPrimaryMenuDrawerItem(MenuManager.getInstance(this).getDashBoardMenuList()).withSelectable(false);

        dashBoardMenu.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                openPageRequest(BusEvents.PageEnum.DASHBOARD);
                // Returning true consumes the click, so the drawer's general listener and its
                // default close behaviour do not run for this item.
                return true;
            }
        });

        drawer.addItem(dashBoardMenu);

        //The "My Ono" menu item is created.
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

        // The print item is kept in a field because getPrinterQueue later toggles its notification
        // star; loadMenu replaces it with a new object each time, so a star set on the old item is
        // lost after a reload.
        d3PrintMenu = new OloPrimaryMenuDrawerItem(MenuManager.getInstance(this).getd3PrintMenuList()).withSelectable(false);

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

    //This method is public which can be called from other classes.
    public void refreshUserProfile() {
        loadUserProfile();
    }

    /* The loadUserProfile() method retrieves the authentication token for a user, makes a request
    to the server using the token, and handles the response using the SafariCallback class.*/
    private void loadUserProfile() {
        //Obtains the authentication token for the current user by using the getToken() method of the UserSessionManager class.
        String token = UserSessionManager.getInstance().getToken(this);

        //Creates a Call object for the getMyProfileInfo() method of the API.
        Call<BasicResponse<MyProfileInfo>> call = ApiAdapterBuilder.getApiAdapter().getMyProfileInfo(token);

        //Enqueues the Call object and sets a SafariCallback object as the response callback.
        call.enqueue(new SafariCallback<MyProfileInfo>(this, false, true) {

            /*
            This is called when the API request is successful. The response body contains the
            user's profile details (including the photo URL), which are shown in the drawer header;
            then the printer queue is loaded.
            * */
            @Override
            public void onSuccess(Call<BasicResponse<MyProfileInfo>> call, Response<BasicResponse<MyProfileInfo>> response) {
                // The body is assumed to be non-null here; a success response with no body would
                // throw on this line.
                MyProfileInfo myProfileInfoDetails = response.body().response;

                //Sets the user's profile details in the drawer header.
                updateUserProfile(myProfileInfoDetails);


                // The printer queue is requested only after the profile loads, so a failed profile
                // call also leaves the print star unchanged.
                getPrinterQueue();
            }

            @Override
            /*This is called when the API returns a response, but the response data is invalid.
            The method displays a toast message "onResponseKO" to the user.*/
            public void onResponseKO(Call<BasicResponse<MyProfileInfo>> call, Response<BasicResponse<MyProfileInfo>> response) {
                // The raw callback name is shown to the user as the toast text.
                Toast.makeText(HomeActivity.this, "onResponseKO", Toast.LENGTH_SHORT).show();
            }

            /*This is called when the API request fails. The method displays a toast message "onFail"
            to the user.*/
            @Override
            public void onFail(Call<BasicResponse<MyProfileInfo>> call, Throwable t) {
                Toast.makeText(HomeActivity.this, "onFail", Toast.LENGTH_SHORT).show();
            }
        });

    }

//This method is used to get the printer queue information from the server using an asynchronous API call.
    private void getPrinterQueue() {
//A token obtained from the UserSessionManager class, which is used for authorization.
        String token = UserSessionManager.getInstance().getToken(this);
//Creates an API call using the getPrinterQueue method from the API adapter.
        Call<BasicResponse<LastQueue>> call = ApiAdapterBuilder.getApiAdapter().getPrinterQueue(token);
//Enqueues the API call and sets the response callback methods.
//The SafariCallback class is used to handle the response.
        call.enqueue(new SafariCallback<LastQueue>(this, true, true) {
            @Override
            public void onSuccess(Call<BasicResponse<LastQueue>> call, Response<BasicResponse<LastQueue>> response) {
                // The star stays hidden only when both idPrinterQueue and status are null; either
                // one alone being set is enough to show it.
                lQueue = response.body().response;
                //The following is IF block which checks whether both lQueue.idPrinterQueue and lQueue.status are null. If both are null,
            /*the method hides the notification star for the Print section using the d3PrintMenu.menuView.showNotificationStar(false) method.
            If at least one of them is not null, the method shows the notification star using the d3PrintMenu.menuView.showNotificationStar(true)
            method.*/
                if (lQueue.idPrinterQueue == null && lQueue.status == null) {
                    d3PrintMenu.menuView.showNotificationStar(false);
                } else {
                    d3PrintMenu.menuView.showNotificationStar(true);
                }
            }

            @Override
            public void onResponseKO(Call<BasicResponse<LastQueue>> call, Response<BasicResponse<LastQueue>> response) {
            }

            @Override
            public void onFail(Call<BasicResponse<LastQueue>> call, Throwable t) {
            }
        });
    }

    /*
    The updateUserProfile method updates the user's profile information in the app's navigation drawer.*/
    private void updateUserProfile(MyProfileInfo myProfileInfoDetails) {

        //Gets the header view of the navigation drawer.
        View headerView = drawer.getHeader();
        //Find the "name" view in the header.
        TextView nameTextView = (TextView) headerView.findViewById(R.id.name);
        //Find the "avatar" image view in the header.
        ImageView avatarImageView = (ImageView) headerView.findViewById(R.id.avatar);

        //Sets the user's name from the profile information.
        nameTextView.setText(myProfileInfoDetails.name);

        //TAG is a tag which is used for log identification.
        Log.d(TAG, "Avatar Url DRAWER: " + myProfileInfoDetails.photo);

        // A photo is loaded only when the URL is non-null and non-empty; otherwise the avatar
        // keeps whatever image it already had.
        if (myProfileInfoDetails.photo != null && !myProfileInfoDetails.photo.isEmpty()) {
            /*This line loads the user's profile photo into the ImageView, using the Picasso library.
             The resize and centerCrop methods are used to ensure that the image is properly sized and cropped for display.*/
            Picasso.with(this).load(myProfileInfoDetails.photo).resize(500, 500).centerCrop().into(avatarImageView);
        }
    }

    /*This method is defined in the HomeActivity class and is used to update the user's avatar image.
    It takes a bitmap image as input; without one, the default avatar is shown.*/
    public void updateAvatar(Bitmap myAvatar) {
        //Gets the header view of the navigation drawer.
        View headerView = drawer.getHeader();

        //Finds the ImageView with the ID "avatar" in the header view, representing the user's avatar.
        ImageView avatarImageView = (ImageView) headerView.findViewById(R.id.avatar);
        // A null bitmap falls back to the avatar_no_photo drawable instead of leaving an empty
        // image view.
        if (myAvatar != null) {
            avatarImageView.setImageBitmap(myAvatar);
        } else {
            avatarImageView.setImageResource(R.drawable.avatar_no_photo);
        }
    }

    /*The attachBaseContext(Context newBase) method is used to attach the appropriate font
    configuration to the base context of the activity.*/
    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before super receives it, so the Calligraphy font handling
        // applies to every view inflated in this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /*The onBackPressed() method overrides the default behavior of the back button press event.
    It checks if the drawer is open, if it is it closes the drawer and then if it's not it calls
    the super.onBackPressed() method which will call the original back press behavior like moving back to the
    previous view, or quitting the activity.*/
    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only a second press goes on to pop the fragment
        // back stack or leave the activity.
        if (drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    //This method sets the text of the toolbar title to the passed in title string.
    //This function is annotated with @Subscribe which means that it is subscribed to receive events through an event bus.
    @Subscribe
    public void changeTitle(String title) {
        // toolbarTitle is set in initToolbar, so a title event that arrives before that point
        // would find a null view.
        toolbarTitle.setText(title);
    }

    //This method is annotated with @Subscribe, which means it subscribes to an event and executes the method whenever that event is triggered.
    //PageEnum is an enumerated type that lists different pages in an application, and in this case, it is used to identify the page to be opened.
    @Subscribe
    public void openPageRequest(BusEvents.PageEnum page) {

        // Every request first swaps the dashboard back into the container, so the pages added
        // below always sit on a fresh dashboard rather than stacking on whatever was open.
        openDashBoardFragment();
        //switch statement that handles different cases depending on the page to be opened.
        switch (page) {
            //If the page to be opened is the dashboard page, it calls the openDashBoardFragment method to open the dashboard fragment and sets the drawer selection to 0.
            case DASHBOARD:
                openDashBoardFragment();
                // Selection identifiers go 0, 1, 2, 4, 5, 6, 7, and 3 is skipped; each number has
                // to match the identifier the menu item actually carries, or the wrong entry is
                // highlighted.
                drawer.setSelection(0L);
                break;
            //If the page to be opened is the "My Ono" page, it calls the openMyOloListFragment method to open the "My Ono" fragment and sets the drawer selection to 1.
            case MY_ONO:
                openMyOloListFragment();
                drawer.setSelection(1L);
                break;
            //If the page to be opened is the "D3 Message" page, it calls the openD3MessageFragment method to open the "D3 Message" fragment and sets the drawer selection to 2.
            case D3_MSG:
                openD3MessageFragment();
                drawer.setSelection(2L);
                break;
            //If the page to be opened is the "Explore" page, it calls the openExploreFragment method to open the "Explore" fragment and sets the drawer selection to 4.
            case EXPLORE:
                openExploreFragment();
                drawer.setSelection(4L);
                break;
            //If the page to be opened is the "D3 Print" page,
            // it starts a new activity|PrintFlowActivity using the startActivity method and sets the drawer selection to 5.
            case D3_PRINT:
                // Print opens a separate activity instead of a fragment, so after the dashboard
                // swap above, the dashboard is what shows when the user returns.
                startActivity(new Intent(this, PrintFlowActivity.class));
                drawer.setSelection(5L);
                break;
            //If the page to be opened is the "Shop" page, it calls the openShopFragment method to open the "Shop" fragment and sets the drawer selection to 6.
            case SHOP:
                openShopFragment();
                drawer.setSelection(6L);
                break;
            //If the page to be opened is the "HOW_TO" page,
            // it opens the "HOW_TO" fragment using the openHowToListFragment() method and sets the drawer selection to 7.
            case HOW_TO:
                openHowToListFragment();
                drawer.setSelection(7L);
                break;
            //If the page to be opened is not one of the defined cases,the default case is executed, which does nothing.
            default:
                break;
        }
    }

    /*This method is part of the Otto Event Bus library and is annotated with @Subscribe to indicate that it is subscribed to an event.
    It receives a NotificationEvent object as an argument, which contains information about the notification that was checked. The method
    first retrieves the TextView object that displays the number of unread notifications and sets its text to the messageCount property of
    the NotificationEvent object. It also retrieves the View object that represents the circle that surrounds the number of unread notifications
    and determines whether it should be visible or not based on the messageCount property of the NotificationEvent object. If the messageCount is
    0, the circle is hidden; otherwise, it is visible. Finally the message menu count is updated and the menu is reloaded.*/
    @Subscribe
    public void onNotificationChecked(BusEvents.NotificationEvent notificationEvent) {
        //The TextView object that displays the number of unread notifications.
        TextView notificationNumber = (TextView) toolbar.findViewById(R.id.notification_number);
        //This sets the text of the TextView view with the number of notifications received in the notificationEvent.
        notificationNumber.setText(String.valueOf(notificationEvent.notifications.messageCount));

        /*
        This retrieves a view with the ID R.id.notification_number_circle from the toolbar.
        The view is then hidden or displayed based on
        whether there are any new notifications, as indicated by notificationEvent.notifications.messageCount.
         */
        View notificationNumberCircle = toolbar.findViewById(R.id.notification_number_circle);
        // Zero hides the badge with INVISIBLE, not GONE, so the toolbar layout keeps its size
        // whether or not a count is shown.
        if (notificationEvent.notifications.messageCount == 0) {
            //This hides the view if the message count is 0, and makes it visible otherwise.
            notificationNumberCircle.setVisibility(View.INVISIBLE);
        } else {
            notificationNumberCircle.setVisibility(View.VISIBLE);
        }
        // The count is stored on the menu list before loadMenu runs, so the rebuilt message item
        // picks up the new number.
        MenuManager.getInstance(this).getd3MsgMenuList().setNotificationNumber(notificationEvent.notifications.messageCount);
        loadMenu();
    }

    /*The openShopFragment() method is used to open the shop fragment in the activity.
    It creates an instance of ShopContainerFragment and sets a listener for it.
    Then it uses the FragmentManager to add the ShopContainerFragment to the current activity
    fragment container view, adds it to the back stack, and commits the transaction.*/
    private void openShopFragment() {
        //Creates a new instance of ShopContainerFragment using the static method newInstance().
        ShopContainerFragment shopContainerFragment = ShopContainerFragment.newInstance();

        //Sets a listener to the ShopContainerFragment
        shopContainerFragment.setListener(new ShopContainerFragment.Listener() {
        });

        /*Retrieves the FragmentManager that manages the fragments in this activity,
        and begins a new FragmentTransaction.*/
        getSupportFragmentManager().beginTransaction()
                //Adds the ShopContainerFragment to the current activity's fragment container view,
                // with a tag indicating it can be retrieved later.
                .add(R.id.fragment_container, shopContainerFragment, ShopContainerFragment.TAG)
                //Add the transaction to the back stack, so that pressing the back button
                // returns to the previous fragment.
                .addToBackStack(MyOnoContainerFragment.TAG)
                //Commits the transaction, making it
                // active and visible to the user.
                .commit();
    }

    /*The openSettingsFragment() method is used to open the settings fragment in the activity.
    It creates an instance of SettingsFragment and uses the FragmentManager to add the SettingsFragment
    to the current activity fragment container view, adds it to the back stack, and commits the
    transaction. Finally, it calls the closeDrawer() method to close the drawer after opening the settings fragment.*/
    private void openSettingsFragment() {
        //Creates a new instance of the SettingsFragment class using the static newInstance() method.
        SettingsFragment settingsFragment = SettingsFragment.newInstance();

        /*Retrieves the FragmentManager that manages the fragments
        in this activity, and begins a new FragmentTransaction.*/
        getSupportFragmentManager().beginTransaction()
                //Adds the SettingsFragment to the current activity's fragment container view, with a tag indicating it can be retrieved later.
                .add(R.id.fragment_container, settingsFragment, SettingsFragment.TAG)
                // Add the transaction to the back stack, so that pressing the back button returns to the previous fragment.
                .addToBackStack(MyOnoContainerFragment.TAG)
                //Commits the transaction, making it active and visible to the user.
                .commit();
        //Closes the drawer that may be open on the screen.
        drawer.closeDrawer();

    }

    /*This method is used to create an instance of the ExploreContainerFragment fragment and display it in
    the activity's fragment container.*/
    private void openExploreFragment() {

        //The newInstance() method of the ExploreContainerFragment class is called to obtain a new instance of the fragment.
        ExploreContainerFragment exploreContainerFragment = ExploreContainerFragment.newInstance();

        //A new listener is set on the fragment instance and an empty implementation of the listener methods is provided.
        exploreContainerFragment.setListener(new ExploreContainerFragment.Listener() {
        });

        //A new FragmentTransaction is started by calling getSupportFragmentManager().beginTransaction().
        getSupportFragmentManager().beginTransaction()
                //as continuation; the explore fragment is added to the fragment container. The fragment is added to the back stack using addToBackStack() method, passing a tag for identification purposes.
                .add(R.id.fragment_container, exploreContainerFragment, ExploreContainerFragment.TAG)
                .addToBackStack(MyOnoContainerFragment.TAG)
                //The commitAllowingStateLoss() method commits the transaction even if the activity state has already been saved.
                .commitAllowingStateLoss();
    }

    /* This method is defined in the activity and is called when the activity is destroyed. */
    @Override
    protected void onDestroy() {
        // Unregistering here matches the register call in onCreate, so the bus stops holding this
        // activity and sending it events once it is destroyed.
        super.onDestroy();
        //The BusProvider class is responsible for providing a single instance of the event bus
        // that is used to communicate between different components of the app.
        BusProvider.getInstance().unregister(this);
    }

}
