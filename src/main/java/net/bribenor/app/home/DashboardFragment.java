/*
 * Builds a home dashboard from six menu cells taken from MenuManager, each posting a page event on
 * the Otto bus when clicked, and a footer that shows whether the server reports a printer linked
 * to the session token. initViews lays out the grid and defaults the footer to "not associated",
 * and every onResume asks the API for the printer so setFooterAssociation can switch footers.
 * While the view exists the fragment is subscribed to NotificationEvent, which updates the message
 * badge and the print cell's star and then asks for the printer queue, whose answer sets the star
 * again. The menu3dmsg and menu3dprint fields are shared by the notification handler and the queue
 * callback.
 */
package net.bribenor.app.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import net.bribenor.app.R;
import net.bribenor.app.associationprinter.AssociationPrinterActivity;
import net.bribenor.app.bus.BusEvents;
import net.bribenor.app.bus.BusProvider;
import net.bribenor.app.manager.UserSessionManager;
import net.bribenor.app.menu.MenuManager;
import net.bribenor.app.menu.MenuView;
import net.bribenor.app.print.ManualModeActivity;
import net.bribenor.service.API.BasicResponse;
import net.bribenor.service.API.LastQueue;
import net.bribenor.service.API.Printer;
import net.bribenor.service.ApiAdapterBuilder;
import net.bribenor.service.SafariCallback;

import retrofit2.Call;
import retrofit2.Response;

public class DashboardFragment extends Fragment {

    private static final int PERMISSIONS_REQUEST_RECORD = 1471;
    public static final String TAG = DashboardFragment.class.getSimpleName();
    /**
     * Exactly one of these footers is visible at a time; initViews shows the not-associated one
     * until a printer response arrives.
     */
    RelativeLayout associatedFooter, notAssociatedFooter;
    /**
     * Holds the last queue response; only whether its idPrinterQueue and status are null is read,
     * to choose the print cell's star.
     */
    LastQueue lastQueue;
    View rootView;
    TextView nameVersionPrinter;
    /**
     * Kept as fields because the notification handler and the queue callback update their badges
     * long after loadMenu has placed them.
     */
    private MenuView menu3dmsg, menu3dprint;

    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // initViews runs before the bus registration below, so the menu fields are set before any
        // NotificationEvent can reach onNotificationChecked.
        initViews(view);
        // Registered while the view lives; onDestroyView unregisters, so a recreated view
        // registers afresh.
        BusProvider.getInstance().register(this);
        // Posts the dashboard menu text as a CharSequence event each time the view is created, so
        // any bus subscriber for that type receives it.
        BusProvider.getInstance().post(getText(R.string.menu_dashboard));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from AssociationPrinterActivity or
        // ManualModeActivity refreshes the footer from the server.
        checkPrinterAssociation();
    }

    /**
     * The star set here from printAvailable is provisional: getPrinterQueue then replaces it with
     * the queue result, so printAvailable false with a queue id present ends with STAR once the
     * response arrives.
     */
    @Subscribe
    public void onNotificationChecked(BusEvents.NotificationEvent event) {
        if (menu3dmsg != null) {
            menu3dmsg.setNotificationNumber(event.notifications.messageCount);
        }
        if (menu3dprint != null) {
            menu3dprint.setNotificationMode(event.notifications.printAvailable ? MenuView.NotificMode.STAR : MenuView.NotificMode.NONE);
            getPrinterQueue();
        }
    }

    private void initViews(View view) {
        // rootView is the fragment root assigned just before initViews, so these lookups search
        // the same tree as the view parameter.
        GridLayout gridLayout = (GridLayout) rootView.findViewById(R.id.grid_layout);
        // The six cells are placed before the footer views are looked up, and their order of
        // insertion decides their grid positions.
        loadMenu(gridLayout);

        ImageView settingsPrinter = (ImageView) rootView.findViewById(R.id.settings_associated);
        settingsPrinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AssociationPrinterActivity.getIntent(getContext()));
            }
        });

        ImageView manualMode = (ImageView) rootView.findViewById(R.id.settings_manual_mode);
        manualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ManualModeActivity.getIntent(getContext()));
            }
        });


        Button pairPrinterButton = (Button) rootView.findViewById(R.id.pair_printer);
        pairPrinterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AssociationPrinterActivity.getIntent(getContext()));
            }
        });

        associatedFooter = (RelativeLayout) view.findViewById(R.id.footer_printer_associated);
        notAssociatedFooter = (RelativeLayout) view.findViewById(R.id.footer_printer_not_associated);
        nameVersionPrinter = (TextView) view.findViewById(R.id.name_version_printer);

        // by default hide footer associated and show footer not associated
        notAssociatedFooter.setVisibility(View.VISIBLE);
        // Default state until checkPrinterAssociation's callback calls setFooterAssociation.
        associatedFooter.setVisibility(View.GONE);
    }

    /**
     * Sends an asynchronous queue request with the session token; the error and failure handlers
     * are empty, so on either the star keeps whatever onNotificationChecked last set.
     */
    private void getPrinterQueue() {
        String token = UserSessionManager.getInstance().getToken(getContext());
        Call<BasicResponse<LastQueue>> call = ApiAdapterBuilder.getApiAdapter().getPrinterQueue(token);
        call.enqueue(new SafariCallback<LastQueue>(getContext(), true, true) {
            @Override
            public void onResponseKO(Call<BasicResponse<LastQueue>> call, Response<BasicResponse<LastQueue>> response) {

            }

            @Override
            public void onFail(Call<BasicResponse<LastQueue>> call, Throwable t) {

            }

            @Override
            public void onSuccess(Call<BasicResponse<LastQueue>> call, Response<BasicResponse<LastQueue>> response) {
                // onSuccess dereferences the body and its response directly, so both must be
                // non-null for a successful call.
                lastQueue = response.body().response;
                // The star is cleared only when both fields are null; with idPrinterQueue null but
                // status present, for example, the else branch shows STAR.
                if (lastQueue.idPrinterQueue == null && lastQueue.status == null) {
                    menu3dprint.setNotificationMode(MenuView.NotificMode.NONE);
                } else {
                    menu3dprint.setNotificationMode(MenuView.NotificMode.STAR);
                }
            }
        });
    }

    /**
     * An error response shows the not-associated footer with an empty name, while a transport
     * failure leaves the footer as it was, which on first load is the initViews default.
     */
    private void checkPrinterAssociation() {
        String token = UserSessionManager.getInstance().getToken(getContext());
        Call<BasicResponse<Printer>> call = ApiAdapterBuilder.getApiAdapter().getPrinter(token);
        call.enqueue(new SafariCallback<Printer>(getActivity(), false, false) {
            @Override
            public void onResponseKO(Call<BasicResponse<Printer>> call, Response<BasicResponse<Printer>> response) {
                setFooterAssociation(false, "");
            }

            @Override
            public void onFail(Call<BasicResponse<Printer>> call, Throwable t) {
            }

            @Override
            public void onSuccess(Call<BasicResponse<Printer>> call, Response<BasicResponse<Printer>> response) {
                // The model and version text returned by modelVers is shown in the associated
                // footer.
                setFooterAssociation(true, response.body().response.modelVers());
            }
        });
    }

    /**
     * Both footers are hidden first so exactly one ends up visible; the name text is set even when
     * not associated, so passing an empty string clears a name shown earlier.
     */
    private void setFooterAssociation(boolean isAssociated, String nameVers) {
        associatedFooter.setVisibility(View.GONE);
        notAssociatedFooter.setVisibility(View.GONE);
        nameVersionPrinter.setText(nameVers);

        if (isAssociated) {
            Log.d(TAG, "initViews: ASSOCIATED");
            associatedFooter.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "initViews: NOT ASSOCIATED");
            notAssociatedFooter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Load the 0-5 menu in the GridLayout of menu
     *
     * @param gridLayout
     */
    private void loadMenu(GridLayout gridLayout) {
        // load the menuList and add to the gridlayout
        final MenuManager menuManager = MenuManager.getInstance(getContext());

        menuManager.getMenuViewsCell();

        // 0 my one
        MenuView menuMyOlo = menuManager.getMenuViewsCell().get(0);
        setMenuParams(menuMyOlo);
        // Setting a listener replaces any earlier one on the same view, so repeated loadMenu calls
        // do not stack handlers.
        menuMyOlo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(BusEvents.PageEnum.MY_ONO);
            }
        });

        // A cell returned by MenuManager can still be attached to an earlier parent, and
        // ViewGroup.addView throws IllegalStateException for a child that already has one, so it
        // is detached first.
        if (menuMyOlo.getParent() != null)
            ((ViewGroup) menuMyOlo.getParent()).removeView(menuMyOlo);
        // With UNDEFINED specs GridLayout places children in insertion order, so cells 0 to 5 fill
        // the grid in that order.
        gridLayout.addView(menuMyOlo);

        // 1 3d messagerie
        menu3dmsg = menuManager.getMenuViewsCell().get(1);
        setMenuParams(menu3dmsg);
        menu3dmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(BusEvents.PageEnum.D3_MSG);
            }
        });
        if (menu3dmsg.getParent() != null)
            ((ViewGroup) menu3dmsg.getParent()).removeView(menu3dmsg);
        gridLayout.addView(menu3dmsg);

        // 2 explore
        MenuView menuExplore = menuManager.getMenuViewsCell().get(2);
        setMenuParams(menuExplore);
        menuExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(BusEvents.PageEnum.EXPLORE);
            }
        });

        if (menuExplore.getParent() != null)
            ((ViewGroup) menuExplore.getParent()).removeView(menuExplore);
        gridLayout.addView(menuExplore);

        // 3 record
        menu3dprint = menuManager.getMenuViewsCell().get(3);
        setMenuParams(menu3dprint);
        menu3dprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecord();
            }
        });

        if (menu3dprint.getParent() != null)
            ((ViewGroup) menu3dprint.getParent()).removeView(menu3dprint);
        gridLayout.addView(menu3dprint);

        // 4 shop
        MenuView menuShop = menuManager.getMenuViewsCell().get(4);
        setMenuParams(menuShop);
        menuShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(BusEvents.PageEnum.SHOP);
            }
        });
        // Same detach-before-add step as the other cells, needed for each of the six.
        if (menuShop.getParent() != null) {
            ((ViewGroup) menuShop.getParent()).removeView(menuShop);
        }
        gridLayout.addView(menuShop);
        // 5 howto
        MenuView menuHowTo = menuManager.getMenuViewsCell().get(5);
        setMenuParams(menuHowTo);
        menuHowTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(BusEvents.PageEnum.HOW_TO);
            }
        });
        if (menuHowTo.getParent() != null)
            ((ViewGroup) menuHowTo.getParent()).removeView(menuHowTo);
        gridLayout.addView(menuHowTo);
    }

    /**
     * Set the grid layout params of the menu view (fill gravity, wrap content size)
     *
     * @param menuView
     */
    private void setMenuParams(MenuView menuView) {
        // UNDEFINED lets GridLayout auto-place the cell, and weight 1f on both row and column
        // spreads spare space equally, so every cell gets the same share whatever its content
        // size.
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f),
                GridLayout.spec(GridLayout.UNDEFINED, 1f));

        // FILL stretches each view over its whole cell, so the weighted space is actually used by
        // the view rather than left around it.
        lp.setGravity(Gravity.FILL);
        // WRAP_CONTENT is only the starting size; the weights and FILL gravity then enlarge it to
        // the cell.
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        menuView.setLayoutParams(lp);
    }

    /**
     * Posts D3_PRINT on the bus, as the other cells post their page values directly in their click
     * handlers.
     */
    private void openRecord() {
        BusProvider.getInstance().post(BusEvents.PageEnum.D3_PRINT);
    }

    public interface Listener {
        void onMyOnoClick();

        void on3dMsgClick();

        void onExploreClick();

        void on3dPrintClick();

        void onShopClick();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here pairs with the register in onViewCreated.
        BusProvider.getInstance().unregister(this);
    }
}
