/*
 * Exercises HomeActivity with Robolectric on a phone-sized configuration: the header and message
 * badge, the print star and printer footer, the dashboard grid and drawer, page navigation, and
 * sign out. Each test can edit the server State under its lock, then logs in and calls openHome.
 * closeHome tears the activity down after every test that built one. top() and title() read the
 * fragment on top of fragment_container and the toolbar text, and the navigation checks compare
 * them after each request.
 */
package net.bribenor.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.fastadapter.adapters.FastItemAdapter;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.time.Duration;

import net.bribenor.app.R;
import net.bribenor.app.StandInTest;
import net.bribenor.app.bus.BusEvents;
import net.bribenor.app.bus.BusProvider;
import net.bribenor.app.d3msg.D3MessageContainerFragment;
import net.bribenor.app.howto.HowToListFragment;
import net.bribenor.app.login.LoginActivity;
import net.bribenor.app.manager.UserSessionManager;
import net.bribenor.app.menu.MenuManager;
import net.bribenor.app.menu.MenuView;
import net.bribenor.app.menu.OloMenuDrawerItem;
import net.bribenor.app.menu.OloPrimaryMenuDrawerItem;
import net.bribenor.app.print.step.PrintFlowActivity;
import net.bribenor.app.settings.SettingsFragment;
import net.bribenor.app.shop.ShopContainerFragment;
import net.bribenor.stub.State;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * HomeActivity against the stand-in: header, message badge, print star, dashboard footer, the
 * page requests (bus, drawer, dashboard, toolbar) and sign out from settings.
 */
@Config(qualifiers = "w360dp-h640dp") // a phone on which the drawer shows all its rows
public class HomeTest extends StandInTest {

    /**
     * This is set only by openHome. JUnit makes a new instance for each test, so it stays null in
     * a test that never opened home.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    private void openHome() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
    }

    @After
    public void closeHome() {
        // The null check covers tests that fail or stop before openHome runs.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** The page on top in the fragment container. */
    private Fragment top() {
        // findFragmentById returns the fragment most recently added to that container, which is
        // the visible page.
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String title() {
        return ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void homeShowsProfileNameAndMessageCount() throws Exception {
        logIn(ANNA);
        openHome();
        final TextView name = home.findViewById(R.id.name);
        final TextView count = home.findViewById(R.id.notification_number);
        final View printStar = home.d3PrintMenu.menuView.findViewById(R.id.star);
        // The name, the unread count of 1 and the hidden print star all depend on server answers,
        // so they are polled together.
        waitUntil(() -> "Anna".contentEquals(name.getText()) && "1".contentEquals(count.getText())
                && printStar.getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.notification_number_circle).getVisibility());
        final ImageView avatar = home.findViewById(R.id.avatar);
        // Picasso's dispatcher delivers in batches after 200 ms of the (paused) clock
        waitUntil(() -> {
            // Each poll moves the paused clock on by 100 ms, so two polls pass the 200 ms batching
            // delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return avatar.getDrawable() instanceof BitmapDrawable;
        });
        assertEquals(500, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
        // The drawer's message row repeats the same unread count in its own badge.
        View msgRow = MenuManager.getInstance(home).getd3MsgMenuList();
        assertEquals("1", ((TextView) msgRow.findViewById(R.id.notification)).getText().toString());
        assertEquals(View.VISIBLE, msgRow.findViewById(R.id.notification_container).getVisibility());
        // This account has no printer, so the footer for an unpaired printer shows.
        assertEquals(View.VISIBLE, home.findViewById(R.id.footer_printer_not_associated).getVisibility());
        // the dashboard's six cells, two a row, inside the grid
        ViewGroup grid = home.findViewById(R.id.grid_layout);
        assertEquals(6, grid.getChildCount());
        // Six cells at two a row make three rows. Cell 1 ends the first row and cell 5 ends the
        // last, so these check that the cells reach the grid's right and bottom edges.
        assertEquals(grid.getWidth(), grid.getChildAt(1).getRight());
        assertEquals(grid.getHeight(), grid.getChildAt(5).getBottom());
    }

    @Test
    public void noUnreadMessagesPairedPrinterAndQueuedPrint() throws Exception {
        // Before login, the state gets a queued print of model m2 for MARCO's account and a
        // printer id, all under the state's lock.
        State s = server.getState();
        synchronized (s) {
            State.QueueEntry q = new State.QueueEntry();
            // newId gives the queue entry an id from the state itself.
            q.id = s.newId();
            q.userId = s.account(MARCO).id;
            q.modelId = "m2";
            s.queue.add(q);
            s.account(MARCO).printerId = "ONO1002";
        }
        logIn(MARCO);
        openHome();
        final View star = home.d3PrintMenu.menuView.findViewById(R.id.star);
        // The dashboard cell at index 3 has its own star, which is expected to show together with
        // the drawer's print star.
        final View cellStar = MenuManager.getInstance(home).getMenuViewsCell().get(3).findViewById(R.id.star);
        final TextView name = home.findViewById(R.id.name);
        waitUntil(() -> "Marco".contentEquals(name.getText()) && star.getVisibility() == View.VISIBLE
                && cellStar.getVisibility() == View.VISIBLE
                && home.findViewById(R.id.footer_printer_associated).getVisibility() == View.VISIBLE);
        // The printer line reads its name and version from the printer paired above.
        assertEquals("Ono Plus / vers.1.2.0", ((TextView) home.findViewById(R.id.name_version_printer)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.footer_printer_not_associated).getVisibility());
        // The count text stays "0" while the circle hides, so the badge depends on visibility, not
        // on the text being cleared.
        assertEquals("0", ((TextView) home.findViewById(R.id.notification_number)).getText().toString());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.notification_number_circle).getVisibility());
        assertEquals(View.INVISIBLE, MenuManager.getInstance(home).getd3MsgMenuList().findViewById(R.id.notification_container).getVisibility());
    }

    @Test
    public void oneDrawerMenuRowsOfBothKindsAndARebuiltDashboard() throws Exception {
        logIn(ANNA);
        openHome();
        int drawers = 0;
        // The walk goes up from the fragment container and counts DrawerLayout ancestors. Exactly
        // one means the drawer is not nested in another.
        for (ViewParent p = home.findViewById(R.id.fragment_container).getParent(); p != null; p = p.getParent())
            if (p instanceof DrawerLayout) drawers++;
        assertEquals(1, drawers);

        // a drawer list holding a primary menu row and a plain one binds both
        RecyclerView rows = new RecyclerView(home);
        rows.setLayoutManager(new LinearLayoutManager(home));
        FastItemAdapter<IDrawerItem> items = new FastItemAdapter<>();
        items.add(new OloPrimaryMenuDrawerItem(new MenuView(home, R.drawable.shop, R.string.menu_shop, MenuView.NotificMode.NONE, MenuView.PresentationMode.LIST)),
                new OloMenuDrawerItem(new MenuView(home, R.drawable.how_to, R.string.menu_how_to, MenuView.NotificMode.NONE, MenuView.PresentationMode.LIST)));
        rows.setAdapter(items);
        // Measuring and laying it out by hand at 480 by 2000 px makes the adapter create and bind
        // both rows.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 2000);
        assertEquals(2, rows.getChildCount());

        // a menu refresh replaces the views
        MenuManager menu = MenuManager.getInstance(home);
        // updateMenu rebuilds the views, and the new lists hold six dashboard cells and seven
        // drawer rows.
        menu.updateMenu(home);
        assertEquals(6, menu.getMenuViewsCell().size());
        assertEquals(7, menu.getMenuViewsList().size());

        // the dashboard's view rebuilt while the fragment lives
        Fragment dashboard = home.getSupportFragmentManager().findFragmentByTag(DashboardFragment.TAG);
        // Detaching and then attaching with commitNow destroys and recreates the fragment's view
        // while the fragment object stays, so the grid must be filled again with six cells.
        home.getSupportFragmentManager().beginTransaction().detach(dashboard).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(dashboard).commitNow();
        assertEquals(6, ((ViewGroup) home.findViewById(R.id.grid_layout)).getChildCount());
    }

    @Test
    public void pageRequestsOpenTheirPages() throws Exception {
        logIn(ANNA);
        openHome();
        BusProvider.getInstance().post(BusEvents.PageEnum.SHOP);
        waitUntil(() -> top() instanceof ShopContainerFragment);
        assertEquals(home.getString(R.string.shop_title), title());

        // a dashboard cell: how-to
        MenuManager.getInstance(home).getMenuViewsCell().get(5).performClick();
        waitUntil(() -> top() instanceof HowToListFragment);
        // The shop fragment is still known by its tag but is no longer added, so the how-to page
        // replaced it.
        assertFalse(home.getSupportFragmentManager().findFragmentByTag(ShopContainerFragment.TAG).isAdded());
        assertEquals(home.getString(R.string.how_to_title), title());

        // a drawer row: print opens the print flow
        ((View) home.d3PrintMenu.menuView.getParent()).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(PrintFlowActivity.class.getName(), started.getComponent().getClassName());

        // the toolbar's message button
        home.findViewById(R.id.navigation_toolbar_container).performClick();
        waitUntil(() -> top() instanceof D3MessageContainerFragment);

        // the drawer footer's help
        home.findViewById(R.id.drawer_help).performClick();
        waitUntil(() -> top() instanceof HowToListFragment);
    }

    @Test
    public void signOutFromSettingsReturnsToLogin() throws Exception {
        logIn(ANNA);
        openHome();
        home.findViewById(R.id.drawer_settings).performClick();
        waitUntil(() -> top() instanceof SettingsFragment);
        assertEquals(home.getString(R.string.settings_title), title());
        // Signing out must start LoginActivity, finish home and clear the stored session, which
        // the three assertions below check.
        home.findViewById(R.id.ono_sign_out).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertFalse(UserSessionManager.getInstance().isLogged(home));
    }
}
