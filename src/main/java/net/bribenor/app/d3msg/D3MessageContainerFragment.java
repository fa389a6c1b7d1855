/*
 * Hosts a two-tab message screen, received and sent, each tab backed by its own
 * `D3MessageListFragment`. When the view is created, it posts its title string on the shared bus
 * and wires the tab strip to the pager. On detach it posts the dashboard title. A button opens the
 * compose screen with an empty argument.
 */
package net.bribenor.app.d3msg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.bribenor.app.R;
import net.bribenor.app.bus.BusProvider;
import net.bribenor.app.d3msg.newmessage.NewReadMsgActivity;
import net.bribenor.service.API.HowToTutorial;

public class D3MessageContainerFragment extends Fragment {


    public static final String TAG = D3MessageContainerFragment.class.getSimpleName();

    private Listener mCallback;
    private List<HowToTutorial> tutorialList = new ArrayList<>();

    /**
     * The arguments bundle starts empty; nothing reads values from it.
     */
    public static Fragment newInstance() {
        D3MessageContainerFragment fragment = new D3MessageContainerFragment();
        Bundle args = new Bundle();


        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_d3_message, container, false);
        return view;
    }

    public void setListener(Listener callback) {
        this.mCallback = callback;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Announces this screen's title to bus subscribers. `onDetach` posts the dashboard title
        // to undo it.
        BusProvider.getInstance().post(getText(R.string.d3_msg_title));
        initViews(view);
    }

    private void initViews(View view) {
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.d3_msg_view_pager);
        // Uses the child fragment manager so the two list fragments are owned by, and destroyed
        // with, this container.
        viewPager.setAdapter(new MessagePageAdapter(getChildFragmentManager()));
        // A limit of 5 exceeds the two pages, so both lists stay alive while swiping between tabs.
        viewPager.setOffscreenPageLimit(5);


        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.d3_msg_tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        ImageView newMsgButton = (ImageView) view.findViewById(R.id.new_msg_button);
        newMsgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty string is passed as the second argument to `getIntentNewMessage`.
                getActivity().startActivity(NewReadMsgActivity.getIntentNewMessage(getActivity(), ""));
            }
        });
    }

    /**
     * When this container fragment is detached, posts the dashboard title on the bus
     * so the hosting screen can reset its title.
     */
    @Override
    public void onDetach() {
        BusProvider.getInstance().post(getText(R.string.menu_dashboard));
        super.onDetach();

    }

    public interface Listener {

    }


    /**
     * Has exactly two pages; position 0 maps to type `"0"` (received) and position 1 to type `"1"`
     * (sent), matching the titles in `getPageTitle`.
     */
    public class MessagePageAdapter extends FragmentPagerAdapter {

        private int NUM_ITEMS = 2;

        public MessagePageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            // Stays null for positions other than 0 and 1, which `getCount()` never produces.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = D3MessageListFragment.newInstance("0");
                    break;
                case 1:
                    fragment = D3MessageListFragment.newInstance("1");
                    break;

            }
            return fragment;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Falls back to an empty title for unknown positions; the `getActivity()` calls need
            // the fragment to be attached.
            String title = "";
            switch (position) {
                case 0:
                    title = getActivity().getResources().getString(R.string.d3_msg_title_received);
                    break;
                case 1:
                    title = getActivity().getResources().getString(R.string.d3_msg_title_sent);
                    break;

            }
            return title;
        }

    }


}
