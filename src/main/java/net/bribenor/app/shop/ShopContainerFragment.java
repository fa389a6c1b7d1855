/*
 * Shop screen that shows one tab per product category. Once its view exists it posts the shop
 * title on the bus and requests the category list with the session token. On success,
 * shopCategories is rebuilt as the local home category followed by the server's categories, then a
 * ViewPager and TabLayout are set up over it. Each page is a ShopListFragment for the category id
 * at that position, titled with the category name. KO and failed responses leave the pager without
 * an adapter; on detach the dashboard title is posted.
 */
package net.bribenor.app.shop;

import android.graphics.Color;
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

import java.util.ArrayList;
import java.util.List;

import net.bribenor.app.R;
import net.bribenor.app.bus.BusProvider;
import net.bribenor.app.manager.UserSessionManager;
import net.bribenor.service.API.BasicResponse;
import net.bribenor.service.API.ShopCategory;
import net.bribenor.service.ApiAdapterBuilder;
import net.bribenor.service.SafariCallback;

import retrofit2.Call;
import retrofit2.Response;

public class ShopContainerFragment extends Fragment {


    public static final String TAG = ShopContainerFragment.class.getSimpleName();
    private Listener mCallback;
    /**
     * The live list read by ShopPageAdapter for count, page fragments and titles; it is filled in
     * onSuccess before setAdapter runs.
     */
    List<ShopCategory> shopCategories = new ArrayList<>();
    private Toolbar toolbar;

    public ShopContainerFragment() {
    }
    /**
     * Parsed once per fragment instance and applied as the tab strip background in setAdapter.
     */
    int tabBG = Color.parseColor("#1f1f1f");
    public static ShopContainerFragment newInstance() {
        ShopContainerFragment fragment = new ShopContainerFragment();
        return fragment;
    }
    /**
     * Id 0 is the value ShopListFragment turns into the home page request, so this entry always
     * becomes the first tab.
     */
    ShopCategory homeCategory = new ShopCategory(0, "Choice for you");
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop_container, container, false);
    }

    public void setListener(Listener listener) {
        mCallback = listener;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BusProvider.getInstance().post(getText(R.string.shop_title));
        loadCategories();
    }

    @Override
    public void onDetach() {
        // The dashboard title is posted before super.onDetach, while the fragment is still
        // attached.
        BusProvider.getInstance().post(getText(R.string.menu_dashboard));
        super.onDetach();
    }

    public interface Listener {

    }
    private void loadCategories() {
        String token = UserSessionManager.getInstance().getToken(getContext());
        // The token comes from the stored session and is passed with the request.
        Call<BasicResponse<List<ShopCategory>>> call = ApiAdapterBuilder.getApiAdapter().getShopCategory(token);
        call.enqueue(new SafariCallback<List<ShopCategory>>(getContext(), true, true) {
            @Override
            public void onSuccess(Call<BasicResponse<List<ShopCategory>>> call, Response<BasicResponse<List<ShopCategory>>> response) {
                // the view is gone if the user left the screen before the response arrived
                if (getView() == null) return;
                // The home category goes first, then the server list, in place of those of an
                // earlier load.
                shopCategories.clear();
                shopCategories.add(homeCategory);
                // Server categories follow the home entry, so with three returned categories the
                // pager shows four tabs.
                shopCategories.addAll(response.body().response);
                setAdapter();
            }

            @Override
            public void onResponseKO(Call<BasicResponse<List<ShopCategory>>> call, Response<BasicResponse<List<ShopCategory>>> response) {

            }

            @Override
            public void onFail(Call<BasicResponse<List<ShopCategory>>> call, Throwable t) {

            }
        });
    }

    /**
     * getView() is non-null here because onSuccess returns early when the view is gone.
     */
    private void setAdapter() {
        ViewPager viewpager = (ViewPager) getView().findViewById(R.id.view_pager_my_ono);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        viewpager.setAdapter(new ShopPageAdapter(getChildFragmentManager()));
        // Up to five pages on each side of the current one stay alive, so with six tabs or fewer
        // no page is destroyed and reloaded while swiping.
        viewpager.setOffscreenPageLimit(5);

        TabLayout tabLayout = (TabLayout) getView().findViewById(R.id.tab_layout);
        // setupWithViewPager creates one tab per page, taking each tab's text from getPageTitle.
        tabLayout.setupWithViewPager(viewpager);
        tabLayout.setBackgroundColor(tabBG);

    }

    /**
     * Reads the outer shopCategories directly, so its positions always match the list built in
     * onSuccess.
     */
    public class ShopPageAdapter extends FragmentPagerAdapter {

        public ShopPageAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public int getCount() {
            return shopCategories.size();
        }

        @Override
        public Fragment getItem(int position) {
                // Position 0 maps to the home category, so the first page requests the home page
                // selection.
                return ShopListFragment.newInstance(shopCategories.get(position).id);
        }

        @Override
        public CharSequence getPageTitle(int position) {
                return shopCategories.get(position).name;
        }
    }

}
