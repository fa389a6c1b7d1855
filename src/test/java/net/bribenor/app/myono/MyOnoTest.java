/*
 * Drives the My Ono tabs and MyOnoDetailActivity under Robolectric. Each test logs a user in,
 * builds an activity and taps its views. It then checks both the screen and the server's State,
 * read under that State's lock. The detail field holds the screen that find() reads; openDetail
 * sets it, and a test may point it back at an older controller. Each test ends by taking its
 * activities through pause, stop and destroy.
 */
package net.bribenor.app.myono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import net.bribenor.app.R;
import net.bribenor.app.StandInTest;
import net.bribenor.app.bus.BusEvents;
import net.bribenor.app.bus.BusProvider;
import net.bribenor.app.d3Preview.D3ViewActivity;
import net.bribenor.app.explore.ExploreContainerFragment;
import net.bribenor.app.home.HomeActivity;
import net.bribenor.app.myono.detail.MyOnoDetailActivity;
import net.bribenor.app.myono.detail.MyOnoDetailFragment;
import net.bribenor.stub.State;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * My Ono's tabs and the model detail (favourite, add, delete) against the web service stand-in.
 */
public class MyOnoTest extends StandInTest {

    /**
     * Controller read by find(). Each openDetail call replaces it, so after two calls it names the
     * later screen until a test assigns it again.
     */
    private ActivityController<MyOnoDetailActivity> detail;

    /**
     * Logs the user in and uses the returned account id as the intent's user id. The page string
     * picks the screen's mode: "EXPLORE" gives the Explore title with no delete bar, and "MY ONO"
     * gives the My Ono title with one. The wait on title_menu text marks the model as loaded.
     */
    private ActivityController<MyOnoDetailActivity> openDetail(String email, String modelId, String page) throws Exception {
        String userId = logIn(email).getId();
        detail = Robolectric.buildActivity(MyOnoDetailActivity.class,
                MyOnoDetailActivity.getIntent(RuntimeEnvironment.getApplication(), modelId, userId, page)).setup();
        waitUntil(() -> ((TextView) detail.get().findViewById(R.id.title_menu)).length() > 0);
        return detail;
    }

    /**
     * Looks only in the activity held by detail, so it fails with a null activity if no detail was
     * opened.
     */
    private View find(int id) {
        return detail.get().findViewById(id);
    }

    /**
     * Reads under the State's own lock, matching the other places that read it. The result is null
     * once the user's entry for the model is gone, which the removal tests assert.
     */
    private State.MyOnoEntry entry(String email, String modelId) {
        synchronized (server.getState()) {
            return server.getState().entry(server.getState().account(email).id, modelId);
        }
    }

    @Test
    public void myOnoTabsListTheModelsAndATapOpensTheDetail() throws Exception {
        logIn(MARCO);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Posting the page event on the bus is what switches HomeActivity to My Ono, so the
        // container fragment appears only after this.
        BusProvider.getInstance().post(BusEvents.PageEnum.MY_ONO);
        waitUntil(() -> home.get().getSupportFragmentManager().findFragmentByTag(MyOnoContainerFragment.TAG) != null);
        Fragment container = home.get().getSupportFragmentManager().findFragmentByTag(MyOnoContainerFragment.TAG);
        // All, My models, Saved: Marco's three models are his own, he saved none
        RecyclerView[] lists = new RecyclerView[3];
        // The lambda reruns until it holds, refilling the array each pass because the pager's
        // child fragments and their views are created over time.
        waitUntil(() -> {
            for (Fragment f : container.getChildFragmentManager().getFragments())
                if (f.getView() != null) lists[Integer.parseInt(f.getTag().replaceAll(".*:", ""))] = f.getView().findViewById(R.id.recycler_view);
            // Done once All and My models each show three rows and Saved shows its no-model
            // placeholder.
            return lists[0] != null && lists[0].getChildCount() == 3 && lists[1] != null && lists[1].getChildCount() == 3
                    && lists[2] != null && ((View) lists[2].getParent()).findViewById(R.id.my_ono_nomodel).getVisibility() == View.VISIBLE;
        });
        assertEquals(View.GONE, ((View) lists[0].getParent()).findViewById(R.id.my_ono_nomodel).getVisibility());
        assertEquals(0, lists[2].getChildCount());

        // The tap goes to the row's overlay view, which starts the detail activity. The test reads
        // the started intent instead of running it inside home.
        lists[0].getChildAt(0).findViewById(R.id.overlay).performClick();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(MyOnoDetailActivity.class.getName(), next.getComponent().getClassName());
        home.pause().stop().destroy();

        // the newest entry first
        detail = Robolectric.buildActivity(MyOnoDetailActivity.class, next).setup();
        waitUntil(() -> ((TextView) find(R.id.title_menu)).length() > 0);
        assertEquals("Mini Vase", ((TextView) find(R.id.title_menu)).getText().toString());
        detail.pause().stop().destroy();
    }

    @Test
    public void detailShowsTheModelAndTogglesItsFavourite() throws Exception {
        // m3 belongs to Marco and is opened by Anna from Explore, so it shows his name and model
        // count with no delete bar.
        openDetail(ANNA, "m3", "EXPLORE");
        assertEquals("Explore", ((TextView) find(R.id.toolbar_title)).getText().toString());
        assertEquals(4, ((ViewPager) find(R.id.viewpage)).getAdapter().getCount());
        assertEquals("8832", ((TextView) find(R.id.faces_count)).getText().toString());
        assertEquals("4418", ((TextView) find(R.id.vertex_count)).getText().toString());
        FlexboxLayout tags = (FlexboxLayout) find(R.id.layout_tags_buttons);
        assertEquals(2, tags.getChildCount());
        assertEquals("mechanics", ((TextView) tags.getChildAt(0)).getText().toString());
        // The owner's name is filled in after the title, hence a second wait.
        waitUntil(() -> ((TextView) find(R.id.avatar_name)).length() > 0);
        assertEquals("Marco Bianchi", ((TextView) find(R.id.avatar_name)).getText().toString());
        assertEquals("3", ((TextView) find(R.id.models_number)).getText().toString());
        assertEquals(View.GONE, find(R.id.delete_bar_obj).getVisibility());

        // Anna's favourite: the heart is on, and a tap clears it on the stand-in
        assertEquals(View.VISIBLE, find(R.id.favorite_block).getVisibility());
        assertTrue(find(R.id.favorite).isActivated());
        // The first tap goes to favorite_container and the second to the favorite view itself, so
        // both targets are shown to toggle the heart.
        find(R.id.favorite_container).performClick();
        waitUntil(() -> !find(R.id.favorite).isActivated());
        synchronized (server.getState()) {
            assertFalse(server.getState().account(ANNA).favorites.contains("m3"));
        }
        find(R.id.favorite).performClick();
        waitUntil(() -> find(R.id.favorite).isActivated());
        synchronized (server.getState()) {
            assertTrue(server.getState().account(ANNA).favorites.contains("m3"));
        }

        // the overflow menu of an explored model offers no delete; its 3D view opens the preview
        find(R.id.overflow_menu).performClick();
        // getLatestDialog is the overflow menu just opened by the tap above.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, menu.findViewById(R.id.delete_object_settings).getVisibility());
        menu.findViewById(R.id.d3_view_settings).performClick();
        Intent preview = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(D3ViewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the model id under the OBJECT_ID_KEY extra.
        assertEquals("m3", preview.getStringExtra("OBJECT_ID_KEY"));

        // Marco's model: the owner's link opens explore over the page
        find(R.id.My_Profile_or_Explore_link).performClick();
        // Explore is added to the detail's own fragment manager; its ten tabs show that it loaded.
        waitUntil(() -> {
            Fragment explore = detail.get().getSupportFragmentManager().findFragmentByTag(ExploreContainerFragment.TAG);
            return explore != null && explore.getView() != null
                    && ((TabLayout) explore.getView().findViewById(R.id.tab_layout)).getTabCount() == 10;
        });
        detail.pause().stop().destroy();
    }

    @Test
    public void aSecondDetailLeavesTheFirstOnItsPage() throws Exception {
        // Each openDetail call logs Anna in again. After the second call detail names the m2
        // screen, so the next line points it back at the m3 one.
        ActivityController<MyOnoDetailActivity> explored = openDetail(ANNA, "m3", "EXPLORE");
        ActivityController<MyOnoDetailActivity> mine = openDetail(ANNA, "m2", "MY ONO");
        detail = explored;
        // the explored model's menu still offers no delete
        find(R.id.overflow_menu).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.delete_object_settings).getVisibility());
        // and its view, rebuilt while the page lives, is still the explore one
        FragmentManager fm = explored.get().getSupportFragmentManager();
        Fragment page = fm.findFragmentByTag(MyOnoDetailFragment.TAG);
        // Detaching and then attaching with commitNow runs both steps at once and rebuilds the
        // fragment's view. The title must still read Explore even though a My Ono page was opened
        // since.
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        assertEquals("Explore", ((TextView) find(R.id.toolbar_title)).getText().toString());
        mine.pause().stop().destroy();
        explored.pause().stop().destroy();
    }

    @Test
    public void addToMyOnoAndRemoveFromAnExploredModel() throws Exception {
        openDetail(ANNA, "m3", "EXPLORE");
        assertEquals(View.VISIBLE, find(R.id.button_add_my_ono).getVisibility());
        find(R.id.button_add_my_ono).performClick();
        waitUntil(() -> find(R.id.button_remove_from_my_ono).getVisibility() == View.VISIBLE);
        assertNotNull(entry(ANNA, "m3"));
        assertEquals(View.GONE, find(R.id.button_add_my_ono).getVisibility());

        find(R.id.button_remove_from_my_ono).performClick();
        // Confirms through the delete dialog's delete_now_layout.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_now_layout).performClick();
        waitUntil(() -> find(R.id.button_add_my_ono).getVisibility() == View.VISIBLE);
        assertNull(entry(ANNA, "m3"));
        // Removing an explored model keeps the page open with the add button back, unlike the My
        // Ono delete below, which finishes the activity.
        assertFalse(detail.get().isFinishing());
        detail.pause().stop().destroy();
    }

    @Test
    public void deleteFromMyOnoClosesTheDetail() throws Exception {
        openDetail(ANNA, "m2", "MY ONO");
        assertEquals("My Ono", ((TextView) find(R.id.toolbar_title)).getText().toString());
        assertEquals(View.VISIBLE, find(R.id.delete_bar_obj).getVisibility());
        // On a My Ono page the delete bar is shown, and its delete button asks for the same
        // confirmation.
        find(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_now_layout).performClick();
        waitUntil(() -> detail.get().isFinishing());
        assertNull(entry(ANNA, "m2"));
        detail.pause().stop().destroy();
    }
}
