/*
 * Shows the detail page of one model, identified by the object id passed to newInstance. Once the
 * view exists, it wires every control, requests the model detail from the API and, on success,
 * fills the photo pager, text fields, tags and owner widget. The add, remove, delete and favorite
 * actions each send an API call, then either reload the detail, finish the host activity or update
 * the heart icon. The page tag read in onCreate picks the title, which blocks are visible and
 * which delete path runs. While the view exists, the fragment is registered on the Otto bus so
 * that notification events can update the toolbar badge.
 */
package net.bribenor.app.myono.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexboxLayout;
import com.mikepenz.materialize.util.UIUtils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.GregorianCalendar;

import net.bribenor.app.R;
import net.bribenor.app.bus.BusEvents;
import net.bribenor.app.bus.BusProvider;
import net.bribenor.app.d3Preview.D3ViewActivity;
import net.bribenor.app.d3msg.newmessage.NewReadMsgActivity;
import net.bribenor.app.explore.ExploreContainerFragment;
import net.bribenor.app.manager.UserSessionManager;
import net.bribenor.app.myono.MyOnoContainerFragment;
import net.bribenor.app.myprofile.MyProfileFragment;
import net.bribenor.app.print.step.PrintFlowActivity;
import net.bribenor.app.view.PagerIndicatorView;
import net.bribenor.resources.DeleteDialogBuilder;
import net.bribenor.resources.SettingsDialogBuilder;
import net.bribenor.resources.TintableImageView;
import net.bribenor.service.API.AddToMyOnoCall;
import net.bribenor.service.API.BasicResponse;
import net.bribenor.service.API.EmptyResponse;
import net.bribenor.service.API.ObjectDetail;
import net.bribenor.service.API.SetFavoriteCall;
import net.bribenor.service.API.User;
import net.bribenor.service.ApiAdapterBuilder;
import net.bribenor.service.SafariCallback;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Create instances through newInstance, because onCreate reads all three values from the arguments
 * bundle.
 */
public class MyOnoDetailFragment extends Fragment {

    public static final String TAG = MyOnoDetailFragment.class.getSimpleName();
    private Toolbar toolbar;

    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String OBJECT_ID_KEY = "OBJECT_ID_KEY";
    private static final String USER_ID_KEY = "USER_ID_KEY";
    private static final String CHECK_TAG_KEY = "CHECK_TAG_KEY";

    public interface Listener {
    }

    /**
     * Read in onCreate from the arguments that newInstance sets. "EXPLORE" and "D3MSG" select the
     * explore-style layout; any other value selects the My Ono layout.
     */
    private String checkTag = "";

    private String objectID;
    private String userID;
    private ViewPager thumbViewPager;
    private LinearLayout d3ViewButtonView;
    private LinearLayout printButtonView;
    private LinearLayout send3dMsgButtonView;
    private Button addMyOnoButtonView;
    private Button removeMyOnoButtonView;
    private ObjectDetail currentObjectDetail;
    private TintableImageView heartImageView;
    private TextView titleTextView;
    private ImageView overflowMenuImageView;
    private Button myProfOrExButtonView;
    private LinearLayout favoriteContainer;
    private ImageView arrowImageView;
    private ImageView descriptionShadowView;
    /**
     * Mirrors the last value passed to collapseDescription, so the arrow click can request the
     * opposite state.
     */
    private boolean descriptionCollapsed;
    private TextView descriptionTextView;
    private TextView facesTextView;
    private TextView vertexTextView;
    private TextView mbitTextView;
    private TextView nameExplo;
    private ImageView deleteImageView;
    private LinearLayout deleteBar;
    private RelativeLayout favoriteblock;
    private PagerIndicatorView indicatorViewPager;

    // Widget UI
    private TextView widgetAvatarTextView;
    private TextView widgetModelsNumberTextView;
    private ImageView widgetAvatarImageView;
    private ImageView widgetEditProfileImageView;
    private FlexboxLayout tagsLayout;
    /**
     * The pager scroll listener updates these two only while the current page is the first or the
     * last photo.
     */
    private int currentState;
    private int previousState;

    private Listener mCallback;
    private LinearLayout buttonList;

    /**
     * Storing the values as fragment arguments, not in fields, lets them be restored when the
     * framework recreates the fragment through the empty constructor. PAGE_TAG must not be null,
     * because checkTag.equals is called on it while the view is set up.
     */
    public static MyOnoDetailFragment newInstance(String objectID, String userID, String PAGE_TAG) {
        Bundle args = new Bundle();
        args.putString(OBJECT_ID_KEY, objectID);
        args.putString(USER_ID_KEY, userID);
        args.putString(CHECK_TAG_KEY, PAGE_TAG);
        MyOnoDetailFragment fragment = new MyOnoDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public MyOnoDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is only set when the fragment comes from newInstance.
        objectID = getArguments().getString(OBJECT_ID_KEY);
        userID = getArguments().getString(USER_ID_KEY);
        checkTag = getArguments().getString(CHECK_TAG_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_detail, container, false);
    }

    public void setListener(Listener listener) {
        mCallback = listener;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bus events arrive from here on and stop when onDestroyView unregisters this fragment.
        BusProvider.getInstance().register(this);
        // Order matters: initViews must come before initToolbar, because the title logic there
        // changes favoriteblock and send3dMsgButtonView. initWidget must come before
        // loadObjectDetail, because its success path fills the widget views and sets a click
        // listener on the avatar image.
        initViews(view);
        initToolbar(view);
        initWidget(view);
        loadObjectDetail();
        UserSessionManager.getInstance().checkNotifications(getActivity());
    }

    /**
     * Otto delivers every posted NotificationEvent here while the fragment is registered. The
     * message count is written into the badge, and checkNum then shows or hides the circle.
     */
    @Subscribe
    public void onNotificationChecked(BusEvents.NotificationEvent notificationEvent) {
        TextView notificationNumber = (TextView) toolbar.findViewById(R.id.notification_number);
        notificationNumber.setText(String.valueOf(notificationEvent.notifications.messageCount));
        checkNum();
    }

    /**
     * Parses the badge text as an integer, so the text must always be numeric. For example, "0"
     * makes the circle INVISIBLE and "3" makes it VISIBLE. initToolbar calls this before any event
     * arrives, so the layout's initial badge text must also parse.
     */
    private void checkNum() {
        TextView numberTextView = (TextView) toolbar.findViewById(R.id.notification_number);
        RelativeLayout numberLayoutView = (RelativeLayout) toolbar.findViewById(R.id.notification_number_circle);
        if (Integer.parseInt(String.valueOf(numberTextView.getText())) == 0) {
            numberLayoutView.setVisibility(View.INVISIBLE);
        } else {
            numberLayoutView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the model owner's profile from the path "/user/" plus the id. Only the success path
     * does anything, by passing the user to updateWidget. Rejected and failed calls leave the
     * widget empty.
     */
    private void loadDataFroWidget(String userId) {

        String token = UserSessionManager.getInstance().getToken(getContext());
        Call<BasicResponse<User>> call = ApiAdapterBuilder.getApiAdapter().getUser(token, "/user/" + userId);

        call.enqueue(new SafariCallback<User>(getContext(), true, false) {
            @Override
            public void onSuccess(Call<BasicResponse<User>> call, Response<BasicResponse<User>> response) {
                // Assumes the success response has a body carrying the user.
                updateWidget(response.body().response);
            }

            @Override
            public void onResponseKO(Call<BasicResponse<User>> call, Response<BasicResponse<User>> response) {

            }

            @Override
            public void onFail(Call<BasicResponse<User>> call, Throwable t) {

            }
        });
    }

    /**
     * The avatar is scaled to 500 by 500 and center-cropped, so any aspect ratio fills the square
     * image view.
     */
    private void updateWidget(User user) {
        widgetAvatarTextView.setText(user.username);
        widgetModelsNumberTextView.setText(String.valueOf(user.userModels));
        Picasso.with(getActivity()).load(user.userPhoto).resize(500, 500).centerCrop().into(widgetAvatarImageView);
    }


    /**
     * Exactly one of the add and remove buttons ends up visible, chosen by isAddedToMyOno. The
     * favorite container is only ever hidden here, for MyModel sources, and never shown again on a
     * later reload.
     */
    public void hideFieldsByModelType(ObjectDetail currentObjectDetail) {

        if (currentObjectDetail.getModelType(currentObjectDetail.source) ==
                ObjectDetail.SourceModelType.MyModel) {
            favoriteContainer.setVisibility(View.INVISIBLE);
        }
        if (currentObjectDetail.isAddedToMyOno()) {
            addMyOnoButtonView.setVisibility(View.GONE);
            removeMyOnoButtonView.setVisibility(View.VISIBLE);
        } else {
            addMyOnoButtonView.setVisibility(View.VISIBLE);
            removeMyOnoButtonView.setVisibility(View.GONE);
        }
    }

    private void initToolbar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        checkNum();
        // The built-in title is cleared so that only the custom toolbar_title view shows text.
        toolbar.setTitle("");
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // Calls the checkTag method below with the custom title view. The method and the String
        // field share the same name.
        checkTag(toolbarTitle);
        toolbar.setNavigationIcon(R.drawable.arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow closes the whole host activity instead of popping a fragment.
                getActivity().finish();
            }
        });
        toolbar.findViewById(R.id.navigation_toolbar_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The D3_MSG page event is posted before the activity finishes, so bus subscribers
                // receive it while this activity still exists.
                BusProvider.getInstance().post(BusEvents.PageEnum.D3_MSG);
                getActivity().finish();
            }
        });

        titleTextView = (TextView) view.findViewById(R.id.title_menu);
    }

    /**
     * "EXPLORE" sets the explore title and "D3MSG" sets the 3D message title; both show
     * favoriteblock. Any other tag sets the My Ono title and shows the send-message button.
     * Nothing is hidden here, so other visibilities come from the layout.
     */
    private void checkTag(TextView title) {
        if (checkTag.equals("EXPLORE") || checkTag.equals("D3MSG")) {
            if (checkTag.equals("EXPLORE")) {
                title.setText(R.string.menu_explore);
            } else {
                title.setText(R.string.d3_msg_title);
            }
            favoriteblock.setVisibility(View.VISIBLE);
        } else {
            title.setText(R.string.menu_my_ono);
            send3dMsgButtonView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds each view and attaches its listener. Every later method relies on these fields being
     * set first.
     */
    private void initViews(View view) {
        this.thumbViewPager = (ViewPager) view.findViewById(R.id.viewpage);
        this.indicatorViewPager = (PagerIndicatorView) view.findViewById(R.id.indicator);

        this.thumbViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dot indicator on the same page as the pager.
                indicatorViewPager.setPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Reads currentObjectDetail, which is set before updateViews installs the adapter,
                // so scroll events only follow a loaded detail. For example, with 4 photos, states
                // are recorded only on pages 0 and 3.
                int currentPage = thumbViewPager.getCurrentItem();
                if (currentPage == currentObjectDetail.photoList.size() - 1 || currentPage == 0) {
                    previousState = currentState;
                    currentState = state;
                }
            }
        });
        this.d3ViewButtonView = (LinearLayout) view.findViewById(R.id.d3_view_button);
        this.d3ViewButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start3DViewActivity();
            }
        });
        this.printButtonView = (LinearLayout) view.findViewById(R.id.button_3d_print);
        this.printButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host is sent back first, and the print flow for this objectID is started
                // afterwards. closeAndStartPrintFlow uses the same order.
                getActivity().onBackPressed();
                startPrintFlowActivity();
            }
        });

        this.send3dMsgButtonView = (LinearLayout) view.findViewById(R.id.button_3d_msg);
        this.send3dMsgButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a new message with an empty first value and this model's id attached.
                startActivity(NewReadMsgActivity
                        .getIntentNewMessageAfterChoose(getContext(), "", objectID) );
            }
        });

        this.addMyOnoButtonView = (Button) view.findViewById(R.id.button_add_my_ono);
        this.addMyOnoButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addToMyOnoCall();
            }
        });
        this.removeMyOnoButtonView = (Button) view.findViewById(R.id.button_remove_from_my_ono);
        this.removeMyOnoButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same page-tag test as checkTag and checkDelete. Explore and 3D-message pages
                // use the delete call that reloads the detail; other pages use the one that
                // finishes the activity.
                if (checkTag.equals("EXPLORE") || checkTag.equals("D3MSG")) {
                    openExploreDeleteDialog();
                } else {
                    openDeleteDialog();
                }
            }
        });
        this.overflowMenuImageView = (ImageView) view.findViewById(R.id.overflow_menu);
        this.overflowMenuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettingsDialog();
            }
        });
        this.descriptionTextView = (TextView) view.findViewById(R.id.description_text);
        this.favoriteContainer = (LinearLayout) view.findViewById(R.id.favorite_container);
        // The container and the heart both trigger the same toggle. Each click requests the
        // opposite of the heart's current activated state, and the heart itself only changes once
        // the server accepts the request.
        this.favoriteContainer.setClickable(true);
        this.heartImageView = (TintableImageView) view.findViewById(R.id.favorite);
        this.heartImageView.setClickable(true);
        this.favoriteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeFavoriteCall(!heartImageView.isActivated());
            }
        });
        this.heartImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeFavoriteCall(!heartImageView.isActivated());
            }
        });
        this.arrowImageView = (ImageView) view.findViewById(R.id.arrow);
        this.arrowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between the collapsed and expanded height using the stored flag.
                collapseDescription(!descriptionCollapsed);
            }
        });
        this.descriptionShadowView = (ImageView) view.findViewById(R.id.description_shadow);
        this.facesTextView = (TextView) view.findViewById(R.id.faces_count);
        this.vertexTextView = (TextView) view.findViewById(R.id.vertex_count);
        this.mbitTextView = (TextView) view.findViewById(R.id.mbit_count);
        this.myProfOrExButtonView = (Button) view.findViewById(R.id.My_Profile_or_Explore_link);
        this.nameExplo = (TextView) view.findViewById(R.id.explore_name_text);
        // The delete bar must be found before checkDelete runs further down, because checkDelete
        // sets its visibility.
        deleteBar = (LinearLayout) view.findViewById(R.id.delete_bar_obj);
        deleteImageView = (ImageView) view.findViewById(R.id.delete);
        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This icon always uses the delete that finishes the activity, whatever the page
                // tag.
                openDeleteDialog();
            }
        });
        favoriteblock = (RelativeLayout) view.findViewById(R.id.favorite_block);
        checkDelete(deleteBar);
        this.tagsLayout = (FlexboxLayout) view.findViewById(R.id.layout_tags_buttons);
    }

    /**
     * Explore and 3D-message pages remove the delete bar with GONE, so it takes no space. Every
     * other tag shows it.
     */
    private void checkDelete(LinearLayout delBar) {
        if (checkTag.equals("EXPLORE") || checkTag.equals("D3MSG")) {
            delBar.setVisibility(View.GONE);
        } else {
            delBar.setVisibility(View.VISIBLE);
        }
    }

    private void startPrintFlowActivity() {
        startActivity(PrintFlowActivity.getIntent(getActivity(), objectID));
    }

    private void start3DViewActivity() {
        startActivity(D3ViewActivity.getIntent(getActivity(), objectID));
    }

    /**
     * Only looks up the owner widget views. updateWidget fills them after the user request
     * succeeds, and checkSource sets the avatar's click listener.
     */
    private void initWidget(View view) {
        this.widgetAvatarTextView = (TextView) view.findViewById(R.id.avatar_name);
        this.widgetModelsNumberTextView = (TextView) view.findViewById(R.id.models_number);
        this.widgetAvatarImageView = (ImageView) view.findViewById(R.id.avatar_image);
    }

    private void openSettingsDialog() {
        // Each dialog action reuses the matching button's path. Delete here always goes through
        // openDeleteDialog, which finishes the activity on success, whatever the page tag. The
        // page tag is passed to the dialog builder.
        SettingsDialogBuilder.openDialog(getContext(), new SettingsDialogBuilder.Listener() {
            @Override
            public void onDeleteClick() {
                openDeleteDialog();
            }

            @Override
            public void on3DViewClick() {
                start3DViewActivity();
            }

            @Override
            public void onSendMessage() {
                startActivity(NewReadMsgActivity
                        .getIntentNewMessageAfterChoose(getContext(), "", objectID) );
            }

            @Override
            public void onPrintClick() {
                closeAndStartPrintFlow();
            }

        }, checkTag);
    }

    /**
     * Both delete dialogs use the same text and differ only in the call run on confirm.
     */
    private void openDeleteDialog() {
        DeleteDialogBuilder.openDialog(getContext(), R.string.delete_text, new DeleteDialogBuilder.Listener() {
            @Override
            public void onDeleteClick() {
                makeDeleteCall();
            }
        });
    }

    private void openExploreDeleteDialog() {
        DeleteDialogBuilder.openDialog(getContext(), R.string.delete_text, new DeleteDialogBuilder.Listener() {
            @Override
            public void onDeleteClick() {
                makeExploreDeleteCall();
            }
        });
    }

    private void closeAndStartPrintFlow() {
        getActivity().onBackPressed();
        startPrintFlowActivity();
    }

    /**
     * Deletes the My Ono entry using idMyOno from the loaded detail, not objectID, so the detail
     * must have loaded first. On success it shows a toast and finishes the host activity. A
     * rejected response shows a failure toast, and a network failure shows nothing.
     */
    private void makeDeleteCall() {
        final String token = UserSessionManager.getInstance().getToken(getContext());
        final Call<BasicResponse<EmptyResponse>> call = ApiAdapterBuilder.getApiAdapter()
                .deleteObject(token, "/myono/" + currentObjectDetail.idMyOno);
        call.enqueue(new SafariCallback<EmptyResponse>(getContext(), true, false) {
            @Override
            public void onSuccess(Call<BasicResponse<EmptyResponse>> call, Response<BasicResponse<EmptyResponse>> response) {
                Toast.makeText(getActivity(), R.string.deletion_call_success, Toast.LENGTH_LONG).show();

                getActivity().finish();
            }

            @Override
            public void onResponseKO(Call<BasicResponse<EmptyResponse>> call, Response<BasicResponse<EmptyResponse>> response) {
                Toast.makeText(getActivity(), R.string.delete_call_fail, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFail(Call<BasicResponse<EmptyResponse>> call, Throwable t) {
            }
        });
    }

    /**
     * Sends the same request as makeDeleteCall, but on success it reloads the detail instead of
     * closing. The reload lets hideFieldsByModelType switch the add and remove buttons back.
     */
    private void makeExploreDeleteCall() {
        final String token = UserSessionManager.getInstance().getToken(getContext());
        final Call<BasicResponse<EmptyResponse>> call = ApiAdapterBuilder.getApiAdapter()
                .deleteObject(token, "/myono/" + currentObjectDetail.idMyOno);
        call.enqueue(new SafariCallback<EmptyResponse>(getContext(), true, false) {
            @Override
            public void onSuccess(Call<BasicResponse<EmptyResponse>> call, Response<BasicResponse<EmptyResponse>> response) {
                Toast.makeText(getActivity(), R.string.deletion_call_success, Toast.LENGTH_LONG).show();
                loadObjectDetail();
            }

            @Override
            public void onResponseKO(Call<BasicResponse<EmptyResponse>> call, Response<BasicResponse<EmptyResponse>> response) {
                Toast.makeText(getActivity(), R.string.delete_call_fail, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFail(Call<BasicResponse<EmptyResponse>> call, Throwable t) {
            }
        });
    }

    /**
     * The container is made unclickable for the whole request and made clickable again in each of
     * the three outcomes. The heart is only set to the requested value on success, so it never
     * shows a state the server refused.
     */
    private void makeFavoriteCall(final boolean favorite) {
        final String token = UserSessionManager.getInstance().getToken(getContext());
        favoriteContainer.setClickable(false);
        final SetFavoriteCall json = new SetFavoriteCall(this.objectID, favorite);
        final Call<BasicResponse<EmptyResponse>> call = ApiAdapterBuilder.getApiAdapter().setFavorite(token, json);
        call.enqueue(new SafariCallback<EmptyResponse>(getContext(), false, false) {
            @Override
            public void onSuccess(Call<BasicResponse<EmptyResponse>> call, Response<BasicResponse<EmptyResponse>> response) {
                setHeartActivated(favorite);
                favoriteContainer.setClickable(true);
            }

            @Override
            public void onResponseKO(Call<BasicResponse<EmptyResponse>> call, Response<BasicResponse<EmptyResponse>> response) {
                Toast.makeText(getActivity(), R.string.set_favorite_fail, Toast.LENGTH_LONG).show();
                favoriteContainer.setClickable(true);
            }


            @Override
            public void onFail(Call<BasicResponse<EmptyResponse>> call, Throwable t) {
                favoriteContainer.setClickable(true);
            }
        });
    }

    /**
     * A successful add reloads the detail, so the buttons flip to show remove. A rejected response
     * shows the server's error_message, which needs a response body.
     */
    private void addToMyOnoCall() {
        final String token = UserSessionManager.getInstance().getToken(getContext());
        final AddToMyOnoCall json = new AddToMyOnoCall(this.objectID);
        final Call<BasicResponse<EmptyResponse>> call = ApiAdapterBuilder.getApiAdapter().addToMyOno(token, json);
        call.enqueue(new SafariCallback<EmptyResponse>(getContext(), false, false) {
            @Override
            public void onSuccess(Call<BasicResponse<EmptyResponse>> call, Response<BasicResponse<EmptyResponse>> response) {
                loadObjectDetail();
            }

            @Override
            public void onResponseKO(Call<BasicResponse<EmptyResponse>> call, Response<BasicResponse<EmptyResponse>> response) {
                Toast.makeText(getActivity(), response.body().error_message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(Call<BasicResponse<EmptyResponse>> call, Throwable t) {

            }
        });
    }

    private void setHeartActivated(boolean favorite) {
        this.heartImageView.setActivated(favorite);
        Log.d(TAG, "The favorite button is activated? " + this.heartImageView.isActivated());
    }

    /**
     * Requests the detail from "/model/" plus objectID. It runs on view creation, after a
     * successful add and after the explore-page delete. Rejected and failed calls leave the
     * current views unchanged.
     */
    private void loadObjectDetail() {
        String token = UserSessionManager.getInstance().getToken(getContext());
        Call<BasicResponse<ObjectDetail>> call = ApiAdapterBuilder.getApiAdapter()
                .getObjectDetail(token, "/model/" + this.objectID);
        call.enqueue(new SafariCallback<ObjectDetail>(getContext(), true, true) {

            @Override
            public void onSuccess(Call<BasicResponse<ObjectDetail>> call,
                                  Response<BasicResponse<ObjectDetail>> response) {
                // The field must be set before the widget load and updateViews, because
                // updateViews, the pager adapter and the scroll listener all read it.
                currentObjectDetail = response.body().response;
                loadDataFroWidget(currentObjectDetail.userId);
                updateViews();
            }

            @Override
            public void onResponseKO(Call<BasicResponse<ObjectDetail>> call,
                                     Response<BasicResponse<ObjectDetail>> response) {
            }

            @Override
            public void onFail(Call<BasicResponse<ObjectDetail>> call, Throwable t) {
            }
        });
    }

    /**
     * Runs after each successful load. Installing a new adapter rebuilds the pager pages from the
     * current photo list, and the indicator is resized to match.
     */
    private void updateViews() {
        hideFieldsByModelType(currentObjectDetail);
        this.thumbViewPager.setAdapter(new CustomPagerAdapter(getContext()));
        this.indicatorViewPager.setPageNumber(currentObjectDetail.photoList.size());
        this.titleTextView.setText(currentObjectDetail.name);
        this.heartImageView.setActivated(currentObjectDetail.favorite);
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTimeInMillis((long) currentObjectDetail.created);
        this.descriptionTextView.setText(currentObjectDetail.description);
        this.facesTextView.setText(String.valueOf(currentObjectDetail.faces));
        this.vertexTextView.setText(String.valueOf(currentObjectDetail.vertex));
        this.mbitTextView.setText(String.valueOf(currentObjectDetail.weight));
        // Switches the profile-or-explore link according to the model's source.
        checkSource(currentObjectDetail.source);
        // Every load starts with the description collapsed.
        collapseDescription(true);
        initTags();
    }

    /**
     * A source of 0 sets the edit-profile background and the my-profile label, and opens
     * MyProfileFragment. Any other value sets the explore background and opens the explore
     * container; nameExplo is not changed in that branch. The link button and the owner avatar
     * always get the same target.
     */
    private void checkSource(int source) {
        if (source == 0) {
            this.myProfOrExButtonView.setBackgroundResource(R.drawable.edit_profile);
            this.nameExplo.setText(getText(R.string.my_profile_title));
            this.myProfOrExButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMyProfileFragment();
                }
            });
            widgetAvatarImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMyProfileFragment();
                }
            });
        } else {
            this.myProfOrExButtonView.setBackgroundResource(R.drawable.explore_white);
            this.myProfOrExButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openExploreFragment();
                }
            });
            widgetAvatarImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openExploreFragment();
                }
            });
        }
    }

    /**
     * This method opens MyProfileFragment.
     */
    private void openMyProfileFragment() {
        // The profile is added on top of fragment_container with a back-stack entry, so Back
        // returns to this detail. commitAllowingStateLoss lets the commit go through even after
        // the activity has saved its state.
        MyProfileFragment myProfileFragment = MyProfileFragment.newInstanceFromDetail(checkTag);
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, myProfileFragment, MyProfileFragment.TAG)
                .addToBackStack(MyProfileFragment.TAG)
                .commitAllowingStateLoss();
    }

    /**
     * This method opens ExploreContainerFragment.
     */
    private void openExploreFragment() {
        // The listener passed in is empty. The back-stack entry is named with
        // MyOnoContainerFragment.TAG, not the explore tag. commit() throws if the activity has
        // already saved its state.
        ExploreContainerFragment fragment = ExploreContainerFragment.newInstanceFromDetail(checkTag);
        fragment.setListener(new ExploreContainerFragment.Listener() {


        });
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, fragment, ExploreContainerFragment.TAG)
                .addToBackStack(MyOnoContainerFragment.TAG)
                .commit();
    }

    private void initTags() {
        LayoutInflater layoutInflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The detail can be reloaded, so drop the tags of the previous load
        tagsLayout.removeAllViews();
        for (String tag : currentObjectDetail.tagList) {
            TextView tagView = (TextView) layoutInflater.inflate(R.layout.tag_text_view, null);
            // The tag is inflated with a null parent, so layout parameters from its XML root are
            // not applied, and the height is set in code instead. The fixed 23 dp is converted to
            // pixels for the device density.
            tagView.setHeight((int) UIUtils.convertDpToPixel(23, getContext()));
            tagView.setText(tag);
            tagView.setMaxLines(1);
            tagView.setEllipsize(TextUtils.TruncateAt.END);
            tagsLayout.addView(tagView);
        }
    }

    /**
     * Heights are only changed when the text has more than 5 lines. TextView.getLineCount returns
     * 0 before the text is laid out, and in that case the height is left as it was. The arrow and
     * the shadow still follow the requested state either way.
     */
    private void collapseDescription(boolean collapse) {
        descriptionCollapsed = collapse;
        ViewGroup.LayoutParams descriptionLayoutParams = this.descriptionTextView.getLayoutParams();

        if (this.descriptionTextView.getLineCount() > 5) {
            // 260 is a raw pixel height, not dp, so the collapsed size looks different across
            // screen densities.
            descriptionLayoutParams.height = collapse ? 260 : ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        this.descriptionTextView.setLayoutParams(descriptionLayoutParams);
        this.arrowImageView.setImageResource(collapse
                ? R.drawable.arrow_down : R.drawable.arrow_up);
        this.descriptionShadowView
                .setVisibility(collapse ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * As an inner class, the adapter reads the fragment's currentObjectDetail directly, so its
     * page count and URLs always follow whatever detail was loaded last.
     */
    public class CustomPagerAdapter extends PagerAdapter {

        private Context mContext;

        public CustomPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return currentObjectDetail.photoList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewGroup layout = (ViewGroup) inflater.inflate(
                    R.layout.my_ono_detail_pager_layout, collection, false);

            ImageView pagerImageView = (ImageView) layout.findViewById(R.id.imageview);
            // Images load through the fragment's context, not the stored mContext.
            Picasso.with(getContext())
                    .load(currentObjectDetail.photoList.get(position).url)
                    .into(pagerImageView);

            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // Removes exactly the view that instantiateItem returned for this position.
            collection.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onViewCreated. No bus event reaches the toolbar badge
        // after its view is destroyed, and a later onViewCreated can register again.
        BusProvider.getInstance().unregister(this);
    }
}
