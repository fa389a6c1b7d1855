/*
 * Hosts a three-tab pager of MyOnoListFragment pages with a tab strip above it. When its view is
 * created, it posts the screen title text on the shared bus and then builds the pager. When it
 * detaches, it posts the dashboard menu text instead. The inner adapter maps each tab position to
 * a list type and a tab title, and TabLayout reads both from it through setupWithViewPager.
 */
package net.bribenor.app.myono;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.bribenor.app.Config;
import net.bribenor.app.R;
import net.bribenor.app.bus.BusProvider;

/**
 * This {@link Fragment} shows the user's objects in tabs, one {@link MyOnoListFragment} per tab.
 */
public class MyOnoContainerFragment extends Fragment {
    public static final String TAG = MyOnoContainerFragment.class.getSimpleName();
    private Listener mCallback;
    private Toolbar toolbar;

    /**
     * @return A new instance of fragment MyOnoContainerFragment.
     */
    public static MyOnoContainerFragment newInstance() {
        return new MyOnoContainerFragment();
    }

    /**
     * Mandatory constructor for instantiating the Fragment.
     */
    public MyOnoContainerFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_myono_explore_container, container, false);
    }

    public void setListener(final Listener listener) {
        mCallback = listener;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Posted before initViews, so the title text goes out on the bus as soon as the view
        // exists; onDetach posts the dashboard text as the counterpart.
        BusProvider.getInstance().post(getText(R.string.my_ono_title));

        initViews(view);
    }

    @Override
    public void onDetach() {
        BusProvider.getInstance().post(getText(R.string.menu_dashboard));

        super.onDetach();
    }

    private void initViews(View view) {

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager_my_ono);
        // The child fragment manager nests the tab pages under this fragment, so their lifecycle
        // follows this fragment rather than the activity.
        viewPager.setAdapter(new MyOnoPageAdapter(getChildFragmentManager()));
        // With only three pages, a limit of 5 keeps every page and its view alive while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(5);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // Takes the tab count and labels from the pager's adapter, through getCount and
        // getPageTitle, and keeps tab selection and swiping in step.
        tabLayout.setupWithViewPager(viewPager);
    }

    public interface Listener {
    }

    public class MyOnoPageAdapter extends FragmentPagerAdapter {
        /**
         * Page count; getItem and getPageTitle handle positions 0 to 2 only.
         */
        private int NUM_ITEMS = 3;

        public MyOnoPageAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Tab order is 0 for all objects, 1 for uploaded and 2 for saved; any other position
            // leaves fragment null.
            switch (position) {
                case 0:
                    fragment = MyOnoListFragment.newInstance(Config.MyOloListType.ALL);
                    break;
                case 1:
                    fragment = MyOnoListFragment.newInstance(Config.MyOloListType.UPLOADED);
                    break;
                case 2:
                    fragment = MyOnoListFragment.newInstance(Config.MyOloListType.SAVED);
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String pageTitle = null;
            // Titles follow the same position order as getItem, with one string resource per tab.
            switch (position) {
                case 0:
                    pageTitle = MyOnoContainerFragment.this.getResources().getString(R.string.my_ono_tab_1_title);
                    break;
                case 1:
                    pageTitle = MyOnoContainerFragment.this.getResources().getString(R.string.my_ono_tab_2_title);
                    break;
                case 2:
                    pageTitle = MyOnoContainerFragment.this.getResources().getString(R.string.my_ono_tab_3_title);
                    break;
            }
            return pageTitle;
        }
    }
}
