/*
 * Shows the explore screen as a ViewPager with a TabLayout. The first three tabs are fixed lists,
 * and each further tab is one tag fetched from the server. onViewCreated finds the pager views
 * and, in toolbar mode, sets up a toolbar with a notification badge. It installs an adapter at
 * once with the current tag list and installs a new one when loadTags returns. Page fragments made
 * by the adapter are recorded by position, so selecting a tab asks that page to reload. Toolbar
 * mode is switched on only by arguments, and it also decides which title text is posted to the bus
 * on detach.
 */
package net.bribenor.app.explore;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.bribenor.app.Config;
import net.bribenor.app.R;
import net.bribenor.app.bus.BusEvents;
import net.bribenor.app.bus.BusProvider;
import net.bribenor.app.manager.UserSessionManager;
import net.bribenor.service.API.BasicResponse;
import net.bribenor.service.API.Notifications;
import net.bribenor.service.ApiAdapterBuilder;
import net.bribenor.service.SafariCallback;

import retrofit2.Call;
import retrofit2.Response;

public class ExploreContainerFragment extends Fragment {

    public static final String TAG = ExploreContainerFragment.class.getSimpleName();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Tag names from the server, each giving one tab after the three fixed ones; it stays empty
     * until loadTags succeeds, so the first adapter shows only the fixed tabs.
     */
    private List<String> tagsList = new ArrayList<>();
    /**
     * Maps a pager position to the list fragment that getItem built for it, and refreshPage reads
     * it.
     */
    private SparseArray<ExploreListFragment> fragmentList = new SparseArray<>();
    /**
     * Bundle key for the page name that onDetach switches on.
     */
    private static final String CHECK_PAGE_KEY = "CHECK_PAGE_KEY";
    /**
     * Read in onCreate from the arguments that newInstanceFromDetail sets, so each instance keeps
     * its own toolbar mode, also when the system rebuilds it.
     */
    private boolean checktoolbar = false;
    private Toolbar toolbar;
    /**
     * Page name read from the arguments; onDetach matches it against D3MSG, EXPLORE and MY ONO,
     * and any other value posts no title.
     */
    private String checkpage = "";
    /**
     * Badge circle that checkNum hides when the count is zero; it is set only in toolbar mode.
     */
    RelativeLayout numberLayoutView;

    /**
     * Holds the notification count as text, which checkNum parses back to an int.
     */
    TextView numberTextView;

    /**
     * Without arguments the fragment shows no toolbar of its own.
     */
    public static ExploreContainerFragment newInstance() {
        return new ExploreContainerFragment();
    }

    /**
     * Giving arguments turns on toolbar mode in onCreate even when checkPage is null, because
     * onCreate tests only that the arguments exist.
     */
    public static ExploreContainerFragment newInstanceFromDetail(String checkPage) {
        ExploreContainerFragment fragment = new ExploreContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CHECK_PAGE_KEY, checkPage);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            checktoolbar = true;
            checkpage = getArguments().getString(CHECK_PAGE_KEY);
        }
    }

    /**
     * Looks up the pager and the tab strip in the inflated layout; setAdapter uses these fields,
     * so this has to run before it.
     */
    public void initPagerViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.view_pager_explore);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The last two arguments ensure LayoutParams are inflated properly.

        return inflater.inflate(R.layout.fragment_explore_container, container, false);
    }


    @SuppressWarnings("EmptyMethod")
    public interface Listener {

    }

    public void setListener(Listener listener) {
        mCallback = listener;
    }

    private Listener mCallback;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posts the explore title text to the bus when the view is created; onDetach later posts a
        // different title.
        BusProvider.getInstance().post(getText(R.string.explore_title));
        initPagerViews(view);
        // Must run after initPagerViews so the views exist, and before loadTags so the notification
        // badge fields are set when their own callback fires.
        checkToolbarview(view);

        // Installs a first adapter right away with whatever tagsList holds (empty on first
        // creation), so the fixed tabs appear before the tag request returns.
        setAdapter();
        loadTags();
    }

    private void checkToolbarview(View view){
        if(checktoolbar){
            initToolbar(view);
        }
    }

    /**
     * Picks the title to post by mode: without a toolbar the dashboard menu title, with a toolbar
     * the title that matches checkpage.
     */
    @Override
    public void onDetach() {
        if(!checktoolbar){
            BusProvider.getInstance().post(getText(R.string.menu_dashboard));
        }else {
            switch (checkpage) {
                case "D3MSG":
                    BusProvider.getInstance().post(getText(R.string.d3_msg_title));
                    break;
                case "EXPLORE":
                    BusProvider.getInstance().post(getText(R.string.menu_explore));
                    break;
                case "MY ONO":
                    BusProvider.getInstance().post(getText(R.string.menu_my_ono));
                    break;
            }
        }
        super.onDetach();
    }

    private void initToolbar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        numberTextView = (TextView) view.findViewById(R.id.notification_number);
        numberLayoutView = (RelativeLayout) view.findViewById(R.id.notification_number_circle);
        // Sets the badge visibility from the count text the layout already holds, before the
        // server count arrives; that text has to be a whole number for checkNum to parse it.
        checkNum();

        toolbar.setVisibility(View.VISIBLE);
        // Clears the toolbar's own title so only the custom toolbar_title view shows text, which
        // is set to Explore below.
        toolbar.setTitle("");
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        toolbar.setNavigationIcon(R.drawable.arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes the whole hosting activity, not just this fragment.
                ExploreContainerFragment.this.getActivity().finish();
            }
        });

        toolbar.findViewById(R.id.navigation_toolbar_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the D3_MSG page event to the bus, then closes the hosting activity.
                BusProvider.getInstance().post(BusEvents.PageEnum.D3_MSG);
                getActivity().finish();
            }
        });
        TextView titleMenuView = (TextView) view.findViewById(R.id.title_menu);
        toolbarTitle.setText("Explore");

        // Starts the request that replaces the badge count; it runs after the badge views are
        // looked up above, because its callback writes to them.
        checkNotifications(getContext());

    }

    /**
     * Fetches the unread message count asynchronously. On success it writes the count into the
     * badge text and recomputes the visibility; on an error response or a failure the badge stays
     * as it was.
     */
    public void checkNotifications(Context context) {
        String token = UserSessionManager.getInstance().getToken(context);
        Call<BasicResponse<Notifications>> call = ApiAdapterBuilder.getApiAdapter().checkNotifications(token);
        call.enqueue(new SafariCallback<Notifications>(context, false, false) {
            @Override
            public void onSuccess(Call<BasicResponse<Notifications>> call, Response<BasicResponse<Notifications>> response) {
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

    private void checkNum() {
        // Example: the text 3 parses to 3 and shows the circle, while 0 hides it with INVISIBLE,
        // which keeps its space in the layout.
        if (Integer.parseInt(String.valueOf(numberTextView.getText())) == 0) {
            numberLayoutView.setVisibility(View.INVISIBLE);
        } else {
            numberLayoutView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Fetches the tag names. On success they replace tagsList and the adapter is rebuilt, so
     * getCount includes them; errors leave just the three fixed tabs.
     */
    private void loadTags() {
        String token = UserSessionManager.getInstance().getToken(getContext());
        Call<BasicResponse<List<String>>> call = ApiAdapterBuilder.getApiAdapter().getTagsByExplore(token);
        call.enqueue(new SafariCallback<List<String>>(getContext(), false, true) {
            @Override
            public void onSuccess(Call<BasicResponse<List<String>>> call, Response<BasicResponse<List<String>>> response) {
                // the view is gone if the user left the screen before the response arrived
                if (getView() == null) return;

                tagsList = response.body().response;

                setAdapter();
            }

            @Override
            public void onResponseKO(Call<BasicResponse<List<String>>> call, Response<BasicResponse<List<String>>> response) {

            }

            @Override
            public void onFail(Call<BasicResponse<List<String>>> call, Throwable t) {

            }
        });

    }

    /**
     * Creates a fresh adapter over the child fragment manager on each call, so the page count is
     * read again from tagsList. FragmentPagerAdapter looks up existing page fragments by position,
     * so getItem runs only for positions that have no fragment yet.
     */
    private void setAdapter() {
        viewPager.setAdapter(new ExplorePageAdapter(getChildFragmentManager()));
        // Keeps up to five pages on each side of the current one alive, so neighbouring lists are
        // not destroyed while swiping.
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each tab selection asks that page's list to reload without the loading
                // indicator.
                refreshPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Rebuilds the tabs from the adapter's page titles, so the tag tabs appear after the
        // second setAdapter call.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void refreshPage(int position) {
        // fragmentList holds each page that getItem made under its pager position; pages the
        // system restored without getItem are not in it.
        if(fragmentList.get(position) != null) {
            fragmentList.get(position).refreshListCall(false);

        }
        Log.e(TAG, "ref: "+ position );
    }


    /**
     * Maps positions to pages: positions 0 to 2 are fixed category lists, and from NUM_ITEMS on
     * each position indexes tagsList.
     */
    public class ExplorePageAdapter extends FragmentPagerAdapter {
        private int NUM_ITEMS = 3;

        public ExplorePageAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Example: with the tags a and b there are 3 + 2 = 5 pages.
            return NUM_ITEMS + tagsList.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    // Only the first fixed tab asks for the loading indicator on its first load.
                    fragment = fragInstance("1", Config.ExploreListType.Fixed, true);
                    break;
                case 1:
                    fragment = fragInstance("0", Config.ExploreListType.Fixed, false);
                    break;
                case 2:
                    fragment = fragInstance("2", Config.ExploreListType.Fixed, false);
                    break;
                default:
                    // Example: position 4 with the tags a and b reads tagsList.get(1), so b
                    // becomes the category id of a Tags list.
                    fragment = fragInstance(tagsList.get(position - NUM_ITEMS), Config.ExploreListType.Tags, false);
                    break;

            }
            // Records the page so refreshPage can reach it; a later page for the same position
            // overwrites the entry.
            fragmentList.put(position, (ExploreListFragment) fragment);
            return fragment;
        }

        private Fragment fragInstance(String categoryId, Config.ExploreListType typeList, boolean loader) {

            return ExploreListFragment.newInstance(categoryId, typeList, loader);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String pageTitle;
            switch (position) {
                case 0:
                    pageTitle = getResources().getString(R.string.explore_tab_1_title);
                    break;
                case 1:
                    pageTitle = getResources().getString(R.string.explore_tab_2_title);
                    break;
                case 2:
                    pageTitle = getResources().getString(R.string.explore_tab_3_title);
                    break;
                default:
                    // Tag tabs show the tag name after a # sign, such as #b for position 4 in the
                    // example above.
                    pageTitle = "#" + tagsList.get(position - NUM_ITEMS);
                    break;

            }
            return pageTitle;
        }
    }


}
