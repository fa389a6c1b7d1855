/*
 * Drives the explore page of HomeActivity with Robolectric against the server state held by the
 * base test class. Each test logs in, builds the activity and opens explore through openExplore.
 * The tests then check one tag page's list, its favourite toggle and a tap into a model's detail,
 * the refresh of a distant tag tab, and leaving explore before its tags arrive. Waits poll with
 * waitUntil rather than assuming an order for the asynchronous answers, and each test destroys its
 * activity itself because the class has no @After.
 */
package net.bribenor.app.explore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import net.bribenor.app.R;
import net.bribenor.app.StandInTest;
import net.bribenor.app.bus.BusEvents;
import net.bribenor.app.bus.BusProvider;
import net.bribenor.app.home.HomeActivity;
import net.bribenor.app.myono.detail.MyOnoDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Explore's tag tabs, the favourite toggle in a list and a tap to the detail, against the stand-in.
 */
public class ExploreTest extends StandInTest {

    @Test
    public void tagTabListsItsModels() throws Exception {
        logIn(ANNA);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Fragment container = openExplore(home);
        TabLayout tabs = container.getView().findViewById(R.id.tab_layout);
        // The first three tabs are fixed, so the seven tag tabs sit at indices 3 to 9, and index 5
        // is the third tag.
        assertEquals("#decor", tabs.getTabAt(5).getText().toString());
        ViewPager pager = container.getView().findViewById(R.id.view_pager_explore);
        pager.setCurrentItem(5);
        // A one-element array lets the lambda store the list it finds, since captured locals must
        // be effectively final.
        RecyclerView[] list = new RecyclerView[1];
        waitUntil(() -> {
            for (Fragment f : container.getChildFragmentManager().getFragments())
                if (f.getView() != null && f.getTag().endsWith(":5")) list[0] = f.getView().findViewById(R.id.recycler_view);
            // The wait needs both rows in the adapter and at least one laid-out child, so
            // getChildAt(0) below is not null.
            return list[0] != null && list[0].getAdapter().getItemCount() == 2 && list[0].getChildCount() > 0;
        });
        // newest first: Mini Vase (m4), then Little Owl (m1)
        assertEquals("Mini Vase", ((TextView) list[0].getChildAt(0).findViewById(R.id.name_model)).getText().toString());
        assertEquals("Marco Bianchi", ((TextView) list[0].getChildAt(0).findViewById(R.id.name_user)).getText().toString());

        // Tapping the heart on the first row must reach the server. The poll reads the account's
        // favourites under the state's monitor, as every read and write of the state in these
        // tests does.
        list[0].getChildAt(0).findViewById(R.id.favorite_model).performClick();
        waitUntil(() -> {
            synchronized (server.getState()) {
                return server.getState().account(ANNA).favorites.contains("m4");
            }
        });

        // Robolectric records a started activity instead of launching it, so
        // getNextStartedActivity returns the intent from the row tap.
        list[0].getChildAt(0).performClick();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(MyOnoDetailActivity.class.getName(), next.getComponent().getClassName());
        // The extra carries the id of the tapped first row, m4.
        assertEquals("m4", next.getStringExtra("OBJECT_ID_KEY"));
        home.pause().stop().destroy();
    }

    /** Opens explore from the home page and waits for its tabs: three fixed, then the seed's seven tags in order. */
    private static Fragment openExplore(ActivityController<HomeActivity> home) throws Exception {
        // Posting the page enum on the bus is how these tests ask the home activity to switch
        // pages.
        BusProvider.getInstance().post(BusEvents.PageEnum.EXPLORE);
        waitUntil(() -> home.get().getSupportFragmentManager().findFragmentByTag(ExploreContainerFragment.TAG) != null);
        Fragment container = home.get().getSupportFragmentManager().findFragmentByTag(ExploreContainerFragment.TAG);
        // Ten tabs is three fixed plus seven tags. Waiting for the full count means the tag
        // request has been answered.
        waitUntil(() -> ((TabLayout) container.getView().findViewById(R.id.tab_layout)).getTabCount() == 10);
        return container;
    }

    /** Runs the main looper for a while, long enough for the stand-in's answers to arrive. */
    private static void settle() throws Exception {
        // The deadline is fixed before the loop, so the condition turns true once 1500 ms of
        // wall-clock time have passed, whatever the looper runs meanwhile.
        long end = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    private static RecyclerView page(Fragment container, int position) {
        // FragmentPagerAdapter names its pages "android:switcher:" plus the pager id, ":" and the
        // position. The method returns null while the page or its view does not exist yet, so
        // callers can poll it.
        Fragment f = container.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager_explore + ":" + position);
        return f == null || f.getView() == null ? null : (RecyclerView) f.getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void aDistantTagTabRefreshesItsOwnList() throws Exception {
        logIn(ANNA);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Fragment container = openExplore(home);
        TabLayout tabs = container.getView().findViewById(R.id.tab_layout);
        // "#mechanics", the last tab: its page and those down to 6 are made in that order
        tabs.getTabAt(9).select();
        // Tab 9's tag holds one model at first.
        waitUntil(() -> page(container, 9) != null && page(container, 9).getAdapter().getItemCount() == 1);
        // Letting pending answers land first means the later count of 2 can only come from a
        // request made after the state changed.
        settle();
        synchronized (server.getState()) {
            // Adding the tag to the first model gives "mechanics" two models on the server.
            server.getState().models.get(0).tags.add("mechanics");
        }
        // Selecting tab 8 and then tab 9 again makes tab 9 the current tab a second time. The test
        // passes only if that reloads the list, as shown by the count growing to 2.
        tabs.getTabAt(8).select();
        tabs.getTabAt(9).select();
        waitUntil(() -> page(container, 9).getAdapter().getItemCount() == 2);
        home.pause().stop().destroy();
    }

    @Test
    public void exploreLeftBeforeItsTagsPostsTheDashboardTitle() throws Exception {
        logIn(ANNA);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Committing the pending transactions adds explore synchronously, before its tag request
        // can be answered.
        BusProvider.getInstance().post(BusEvents.PageEnum.EXPLORE);
        home.get().getSupportFragmentManager().executePendingTransactions();
        // a model's page opens its own explore, with a back toolbar
        ExploreContainerFragment.newInstanceFromDetail("D3MSG");
        // Back is pressed while the tags are still loading, and the toolbar must already show the
        // dashboard's title.
        home.get().onBackPressed();
        assertEquals(home.get().getString(R.string.menu_dashboard),
                ((TextView) home.get().findViewById(R.id.toolbar_title)).getText().toString());
        // The late answer then arrives with explore gone, and it must run without failing before
        // the activity is destroyed.
        settle();
        home.pause().stop().destroy();
    }
}
