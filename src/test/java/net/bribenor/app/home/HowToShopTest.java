/*
 * Opens the how-to list and the shop through bus page requests on a HomeActivity built for each
 * test after logging in. The tests check rows, prices, the addresses that taps open, and leaving
 * or rebuilding the shop. listOf lays out a page's list by hand until it holds a given number of
 * rows. opened taps a view and returns the address of the ACTION_VIEW intent that the tap started.
 * page finds a shop tab's fragment by the name FragmentPagerAdapter gives it and returns that
 * fragment's view.
 */
package net.bribenor.app.home;

import static org.junit.Assert.assertEquals;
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

import net.bribenor.app.R;
import net.bribenor.app.StandInTest;
import net.bribenor.app.bus.BusEvents;
import net.bribenor.app.bus.BusProvider;
import net.bribenor.app.howto.HowToListFragment;
import net.bribenor.app.shop.ShopContainerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The how-to list and the shop, opened from HomeActivity, against the stand-in.
 */
public class HowToShopTest extends StandInTest {

    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void openHome() {
        logIn(ANNA);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
    }

    @After
    public void closeHome() {
        // No null check is needed here, because @Before always builds the controller.
        controller.pause().stop().destroy();
    }

    private static String text(RecyclerView list, int row, int id) {
        // The row index is a child position, so it is valid only for rows that listOf has laid
        // out.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** The page's list, laid out, once it holds n rows. */
    private RecyclerView listOf(final View page, final int n) throws Exception {
        final RecyclerView list = page.findViewById(R.id.recycler_view);
        waitUntil(() -> {
            // Measure and layout run on every poll because the list only creates children when it
            // is laid out. The 4000 px height leaves room for every row, and the poll ends once
            // exactly n children exist.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            return list.getChildCount() == n;
        });
        return list;
    }

    private String opened(View tapped) {
        tapped.performClick();
        // The tap must start a view intent, whose data string is the address it opens.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void howToListsTutorialsAndOpensTheirAddress() throws Exception {
        BusProvider.getInstance().post(BusEvents.PageEnum.HOW_TO);
        waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HowToListFragment);
        // Three tutorials are expected. The image on the middle row is the tap target.
        RecyclerView list = listOf(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView(), 3);
        assertEquals("Pair your printer", text(list, 0, R.id.name_video));
        assertEquals("Clean after printing", text(list, 2, R.id.name_video));
        assertEquals("https://example.com/howto/pour-resin", opened(list.getChildAt(1).findViewById(R.id.video_image)));
    }

    @Test
    public void shopShowsCategoriesAndProductsWithPrices() throws Exception {
        BusProvider.getInstance().post(BusEvents.PageEnum.SHOP);
        // The shop's pager gets an adapter only once the categories arrive, so this waits for that
        // request.
        waitUntil(() -> home.findViewById(R.id.view_pager_my_ono) != null
                && ((ViewPager) home.findViewById(R.id.view_pager_my_ono)).getAdapter() != null);
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Choice for you", tabs.getTabAt(0).getText().toString());
        assertEquals("Resins", tabs.getTabAt(1).getText().toString());
        assertEquals("Accessories", tabs.getTabAt(2).getText().toString());

        RecyclerView choice = listOf(page(0), 2);
        assertEquals("Grey Standard Resin 250 ml", text(choice, 0, R.id.name_object_shop));
        assertEquals("Y cable", text(choice, 1, R.id.name_object_shop));

        RecyclerView resins = listOf(page(1), 2);
        // The first resin has no old price, so its old-price text is empty while the new price
        // shows.
        assertEquals("39 $", text(resins, 0, R.id.new_price_object_shop));
        assertEquals("", text(resins, 0, R.id.price_object_shop));
        assertEquals("Clear Tough Resin 250 ml", text(resins, 1, R.id.name_object_shop));
        assertEquals("Transparent and strong.", text(resins, 1, R.id.description_object_shop));
        assertEquals("59 $", text(resins, 1, R.id.price_object_shop));
        assertEquals("49 $", text(resins, 1, R.id.new_price_object_shop));
        // This resin row shows a lower new price, yet the special-price label stays hidden. The
        // accessory row below shows it.
        assertEquals(View.INVISIBLE, resins.getChildAt(1).findViewById(R.id.special_price_text).getVisibility());
        // the row that showed an old price, recycled for a product without one
        resins.getAdapter().bindViewHolder(resins.findViewHolderForAdapterPosition(1), 0);
        assertEquals("", text(resins, 1, R.id.price_object_shop));

        RecyclerView accessories = listOf(page(2), 2);
        assertEquals("7 $", text(accessories, 0, R.id.new_price_object_shop));
        assertEquals(View.VISIBLE, accessories.getChildAt(0).findViewById(R.id.special_price_text).getVisibility());
        assertEquals("https://example.com/shop/y-cable", opened(accessories.getChildAt(0).findViewById(R.id.redirect)));
    }

    @Test
    public void shopLeftBeforeItsCategoriesAndItsViewRebuilt() throws Exception {
        FragmentManager fm = home.getSupportFragmentManager();
        BusProvider.getInstance().post(BusEvents.PageEnum.SHOP);
        // Executing the pending transactions adds the shop at once, so its loading dialog is
        // already the latest dialog.
        fm.executePendingTransactions();
        Dialog loading = ShadowDialog.getLatestDialog();
        // back before the categories arrive
        home.onBackPressed();
        // After back, the dialog must close, whether the answer comes late or the leaving page
        // closes it.
        waitUntil(() -> !loading.isShowing());

        // Opening the shop again must still load its categories.
        BusProvider.getInstance().post(BusEvents.PageEnum.SHOP);
        fm.executePendingTransactions();
        waitUntil(() -> ((TabLayout) home.findViewById(R.id.tab_layout)).getTabCount() == 3);
        Fragment shop = fm.findFragmentByTag(ShopContainerFragment.TAG);
        // Detaching and reattaching rebuilds the shop's view. The pager must get its adapter back
        // and keep three tabs.
        fm.beginTransaction().detach(shop).commitNow();
        fm.beginTransaction().attach(shop).commitNow();
        waitUntil(() -> ((ViewPager) home.findViewById(R.id.view_pager_my_ono)).getAdapter() != null);
        assertEquals(3, ((TabLayout) home.findViewById(R.id.tab_layout)).getTabCount());
    }

    private View page(int position) {
        // A shop page lives in the child fragment manager of the container fragment.
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager_my_ono + ":" + position).getView();
    }
}
