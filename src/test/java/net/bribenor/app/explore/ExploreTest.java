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
        BusProvider.getInstance().post(BusEvents.PageEnum.EXPLORE);
        waitUntil(() -> home.get().getSupportFragmentManager().findFragmentByTag(ExploreContainerFragment.TAG) != null);
        Fragment container = home.get().getSupportFragmentManager().findFragmentByTag(ExploreContainerFragment.TAG);
        TabLayout tabs = container.getView().findViewById(R.id.tab_layout);
        // three fixed tabs, then the seed's seven tags in order
        waitUntil(() -> tabs.getTabCount() == 10);
        assertEquals("#decor", tabs.getTabAt(5).getText().toString());
        ViewPager pager = container.getView().findViewById(R.id.view_pager_explore);
        pager.setCurrentItem(5);
        RecyclerView[] list = new RecyclerView[1];
        waitUntil(() -> {
            for (Fragment f : container.getChildFragmentManager().getFragments())
                if (f.getView() != null && f.getTag().endsWith(":5")) list[0] = f.getView().findViewById(R.id.recycler_view);
            return list[0] != null && list[0].getAdapter().getItemCount() == 2 && list[0].getChildCount() > 0;
        });
        // newest first: Mini Vase (m4), then Little Owl (m1)
        assertEquals("Mini Vase", ((TextView) list[0].getChildAt(0).findViewById(R.id.name_model)).getText().toString());
        assertEquals("Marco Bianchi", ((TextView) list[0].getChildAt(0).findViewById(R.id.name_user)).getText().toString());

        list[0].getChildAt(0).findViewById(R.id.favorite_model).performClick();
        waitUntil(() -> {
            synchronized (server.getState()) {
                return server.getState().account(ANNA).favorites.contains("m4");
            }
        });

        list[0].getChildAt(0).performClick();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(MyOnoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("m4", next.getStringExtra("OBJECT_ID_KEY"));
        home.pause().stop().destroy();
    }
}
