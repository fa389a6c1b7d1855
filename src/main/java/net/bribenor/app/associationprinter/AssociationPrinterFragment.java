/*
 * Lets the user see which printer is paired with the account, pair one by typing or scanning a
 * code, and unpair it. onViewCreated registers with the Otto bus, binds views, and asks the server
 * for the current printer. Every reply passes through setPrinterViewStatus, which hides all panels
 * and shows those for NOT_ASSOCIATED, ASSOCIATED, LOADING or ERROR. joinPrinter and disjoinPrinter
 * first show LOADING and end in another state. The printer field, set on a successful lookup or
 * join, is what applyPrinterDetails shows and what disjoinPrinter sends.
 */
package net.bribenor.app.associationprinter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import net.bribenor.app.R;
import net.bribenor.app.bus.BusEvents;
import net.bribenor.app.bus.BusProvider;
import net.bribenor.app.manager.UserSessionManager;
import net.bribenor.app.qrcode.QRCodeActivity;
import net.bribenor.app.view.PlayGifView;
import net.bribenor.service.API.BasicResponse;
import net.bribenor.service.API.DisjoinPrinterCall;
import net.bribenor.service.API.EmptyResponse;
import net.bribenor.service.API.JoinPrinterCall;
import net.bribenor.service.API.Printer;
import net.bribenor.service.ApiAdapterBuilder;
import net.bribenor.service.SafariCallback;

import retrofit2.Call;
import retrofit2.Response;

public class AssociationPrinterFragment extends Fragment {

    public static final String TAG = AssociationPrinterFragment.class.getSimpleName();
    private static final String OBJECT_DETAIL_KEY = "OBJECT_DETAIL_KEY";
    /**
     * Serves both as the camera permission request code and as the request code for the QR scanner
     * activity; onRequestPermissionsResult and onActivityResult each match it in their own
     * callback.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 3142;
    private Toolbar toolbar;
    // Views
    private LinearLayout doubleGIFContainer;
    private RelativeLayout printerAssociated;
    private RelativeLayout printerNotAssociated;
    private EditText printerCodeEditText;
    private LinearLayout loaderLayout;
    private LinearLayout errorPrinterContainer;
    private ImageView keyboardButton;
    private TextView printerNameField;
    private TextView printerModelField;
    private TextView printerVersionField;
    private TextView printerMailField;
    private TextView printerLastConnField;
    // interfaces
    private Listener mCallback;
    /**
     * Null until getPrinterAssociation or joinPrinter succeeds; read by applyPrinterDetails and
     * disjoinPrinter.
     */
    Printer printer;
    /**
     * Kept from onViewCreated only to hand to getLayoutInflater when the LOADING state inflates
     * its gif view; null on a first creation.
     */
    private Bundle viewSavedInstanceState;

    /**
     * Attaches an empty arguments bundle; no key, OBJECT_DETAIL_KEY included, is put into it.
     */
    public static AssociationPrinterFragment newInstance() {
        Bundle params = new Bundle();
        AssociationPrinterFragment fragment = new AssociationPrinterFragment();
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setListener(Listener listener) {
        mCallback = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_printer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewSavedInstanceState = savedInstanceState;
        // Bus events reach onNotificationChecked only while registered, which lasts until the
        // unregister in onDestroy.
        BusProvider.getInstance().register(this);
        // The init calls must come before getPrinterAssociation: any reply calls
        // setPrinterViewStatus, whose hideAllViews touches the panels and gif container bound in
        // initViews, and initToolbar binds the toolbar that checkNum reads.
        initViews(view);
        initToolbar(view);
        initPrinterDetailView(view);
        initAssociateInputPrinter(view);
        initErrorPrinterView(view);
        // Until the reply arrives, the panels keep the visibility set in the layout.
        getPrinterAssociation();
        UserSessionManager.getInstance().checkNotifications(getActivity());
    }


    /**
     * Receives a NotificationEvent from the bus, writes its message count into the toolbar badge,
     * then lets checkNum decide whether the badge circle shows.
     */
    @Subscribe
    public void onNotificationChecked(BusEvents.NotificationEvent notificationEvent) {
        TextView number = (TextView) toolbar.findViewById(R.id.notification_number);
        number.setText(String.valueOf(notificationEvent.notifications.messageCount));
        checkNum();
    }

    /**
     * Parses the badge text back to an int: 0 makes the circle INVISIBLE (its space is kept), any
     * other value, e.g. "3", makes it VISIBLE. The first call, from initToolbar, reads whatever
     * text the layout puts there.
     */
    private void checkNum() {
        TextView number = (TextView) toolbar.findViewById(R.id.notification_number);
        RelativeLayout currentLayout = (RelativeLayout) toolbar.findViewById(R.id.notification_number_circle);
        if (Integer.parseInt(String.valueOf(number.getText())) == 0) {
            currentLayout.setVisibility(View.INVISIBLE);
        } else {
            currentLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initToolbar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        // Runs before any NotificationEvent, so the badge starts out matching the layout's own
        // number.
        checkNum();

        // rimuovi titolo
        toolbar.setTitle("");
        // toolbar name
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(R.string.associate_printer_title);
        // icona freccia indietro
        toolbar.setNavigationIcon(R.drawable.arrow);
        // chiudi activity con freccia indietro
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        /* chiudi activity cliccando le scritte di navigazione */
        toolbar.findViewById(R.id.navigation_toolbar_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the arrow, which only finishes, tapping the navigation text also posts
                // D3_MSG on the bus.
                getActivity().finish();
                BusProvider.getInstance().post(BusEvents.PageEnum.D3_MSG);
            }
        });
    }

    private void initViews(View view) {
        doubleGIFContainer = (LinearLayout) view.findViewById(R.id.double_gif);

        printerAssociated = (RelativeLayout) view.findViewById(R.id.printer_associated);
        printerNotAssociated = (RelativeLayout) view.findViewById(R.id.printer_not_associated);

        loaderLayout = (LinearLayout) view.findViewById(R.id.loader_layout);
        errorPrinterContainer = (LinearLayout) view.findViewById(R.id.error_printer_container);
    }

    private void initPrinterDetailView(View view) {
        printerNameField = (TextView) view.findViewById(R.id.printer_name);
        printerModelField = (TextView) view.findViewById(R.id.printer_model);
        printerVersionField = (TextView) view.findViewById(R.id.printer_version);
        printerMailField = (TextView) view.findViewById(R.id.user_mail);
        printerLastConnField = (TextView) view.findViewById(R.id.last_conn);
        Button calibrateButton = (Button) view.findViewById(R.id.calibrate_button);
        calibrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        Button disjoinButton = (Button) view.findViewById(R.id.disjoin_button);
        disjoinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disjoinPrinter();
            }
        });
        Button goToDashboardButton = (Button) view.findViewById(R.id.dashboard_button);
        goToDashboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_OK marks leaving through the dashboard button; a denied camera permission
                // finishes with RESULT_CANCELED instead, so the caller can tell the two apart.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
    }

    /**
     * Two entry paths both end in joinPrinter: the scan image goes through the permission check
     * and the QR activity, while the keyboard image reveals the code field, whose Enter key
     * submits its text.
     */
    private void initAssociateInputPrinter(View view) {
        ImageView scanQRButtonView = (ImageView) view.findViewById(R.id.scan_QR_image);
        scanQRButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCodeRecognition();
            }
        });
        keyboardButton = (ImageView) view.findViewById(R.id.printer_code_image);
        printerCodeEditText = (EditText) view.findViewById(R.id.printer_code_edit);
        // Starts INVISIBLE, keeping its space; only showCodeEditText reveals it, hiding the
        // keyboard icon in the same spot.
        printerCodeEditText.setVisibility(View.INVISIBLE);
        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCodeEditText();
            }
        });
        printerCodeEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of Enter submits, so one press sends one request, and
                // returning true consumes it; every other key returns false and reaches normal
                // text entry. The text is sent as typed, even when empty.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    joinPrinter(((TextView) v).getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    private void initErrorPrinterView(View view) {
        Button tryAgainButton = (Button) view.findViewById(R.id.try_again_printer_button);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the entry panel instead of repeating the request; the user has to
                // type or scan the code again.
                setPrinterViewStatus(PrinterStatus.NOT_ASSOCIATED);
            }
        });
    }

    /**
     * Any failure, whether a KO response or a failed call, shows the entry panel as if no printer
     * were paired, not the ERROR state.
     */
    private void getPrinterAssociation() {
        String authToken = UserSessionManager.getInstance().getToken(getContext());
        Call<BasicResponse<Printer>> apiPrinter = ApiAdapterBuilder.getApiAdapter().getPrinter(authToken);

        apiPrinter.enqueue(new SafariCallback<Printer>(getActivity(), true, false) {
            @Override
            public void onSuccess (Call<BasicResponse<Printer>> call, Response<BasicResponse<Printer>>basicPrinter) {
                setPrinterViewStatus(PrinterStatus.ASSOCIATED);
                // The success path reads body().response and stores it before applyPrinterDetails
                // reads printer.
                printer = basicPrinter.body().response;
                applyPrinterDetails();
            }

            @Override
            public void onResponseKO(Call<BasicResponse<Printer>> call, Response<BasicResponse<Printer>> basicPrinter) {
                setPrinterViewStatus(PrinterStatus.NOT_ASSOCIATED);
            }

            @Override
            public void onFail(Call<BasicResponse<Printer>> call, Throwable t) {
                setPrinterViewStatus(PrinterStatus.NOT_ASSOCIATED);
            }
        });
    }

    /**
     * Starts from hideAllViews, so states never stack: each call leaves only the views of the
     * given state. LOADING and ERROR keep the not-associated panel visible and add the loader or
     * error container on top. Calling LOADING twice still gives one gif view, since hideAllViews
     * first empties doubleGIFContainer.
     */
    private void setPrinterViewStatus(PrinterStatus status) {
        hideAllViews();
        switch (status) {
            case NOT_ASSOCIATED:
                printerNotAssociated.setVisibility(View.VISIBLE);
                break;
            case ASSOCIATED:
                printerAssociated.setVisibility(View.VISIBLE);
                break;
            case LOADING:
                printerNotAssociated.setVisibility(View.VISIBLE);
                loaderLayout.setVisibility(View.VISIBLE);
                // A new gif view is inflated and added on each LOADING call; the next hideAllViews
                // removes it again.
                View doubleGIFView = getLayoutInflater(viewSavedInstanceState).inflate(R.layout.double_gif, null);
                PlayGifView reverseGIF = (PlayGifView) doubleGIFView.findViewById(R.id.reverse_gif);
                reverseGIF.setImageResource(R.raw.reverse_loading);
                doubleGIFContainer.addView(doubleGIFView);
                break;
            case ERROR:
                printerNotAssociated.setVisibility(View.VISIBLE);
                errorPrinterContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Failures here end in ERROR, unlike the initial lookup, whose failures end in NOT_ASSOCIATED.
     * A success stores the printer before applyPrinterDetails reads it.
     */
    private void joinPrinter(String deviceCode) {
        setPrinterViewStatus(PrinterStatus.LOADING);
        String authToken = UserSessionManager.getInstance().getToken(getContext());
        Call<BasicResponse<Printer>> apiJoinPrinter = ApiAdapterBuilder.getApiAdapter().joinPrinter(authToken, new JoinPrinterCall(deviceCode));
        apiJoinPrinter.enqueue(new SafariCallback<Printer>(getActivity(), true, true) {
            @Override
            public void onSuccess(Call<BasicResponse<Printer>> call, Response<BasicResponse<Printer>> basicPrinter) {
                printer = basicPrinter.body().response;
                setPrinterViewStatus(PrinterStatus.ASSOCIATED);
                applyPrinterDetails();
            }

            @Override
            public void onResponseKO(Call<BasicResponse<Printer>> call, Response<BasicResponse<Printer>> basicPrinter) {
                setPrinterViewStatus(PrinterStatus.ERROR);
            }

            @Override
            public void onFail(Call<BasicResponse<Printer>> call, Throwable t) {
                setPrinterViewStatus(PrinterStatus.ERROR);
            }
        });
    }

    private void disjoinPrinter() {
        setPrinterViewStatus(PrinterStatus.LOADING);
        String authToken = UserSessionManager.getInstance().getToken(getContext());
        // Reads printer.idPrinter, so it relies on printer being set by an earlier successful
        // lookup or join.
        Call<BasicResponse<EmptyResponse>> apiDisjoinPrinter = ApiAdapterBuilder.getApiAdapter().disjoinPrinter(authToken, new DisjoinPrinterCall(printer.idPrinter));
        apiDisjoinPrinter.enqueue(new SafariCallback<EmptyResponse>(getActivity(), true, true) {
            @Override
            public void onSuccess(Call<BasicResponse<EmptyResponse>> call, Response<BasicResponse<EmptyResponse>> response) {
                // After success the entry panel shows; the detail texts keep their old values
                // until a later join overwrites them.
                setPrinterViewStatus(PrinterStatus.NOT_ASSOCIATED);

            }

            @Override
            public void onResponseKO(Call<BasicResponse<EmptyResponse>> call, Response<BasicResponse<EmptyResponse>> response) {
                // On failure a toast is shown and the printer, still paired, is shown again.
                Toast.makeText(getContext(), "Disjoin della stampante non riuscito", Toast.LENGTH_LONG).show();
                setPrinterViewStatus(PrinterStatus.ASSOCIATED);
            }

            @Override
            public void onFail(Call<BasicResponse<EmptyResponse>> call, Throwable t) {
                Toast.makeText(getContext(), "Disjoin della stampante non riuscito", Toast.LENGTH_LONG).show();
                setPrinterViewStatus(PrinterStatus.ASSOCIATED);
            }
        });
    }

    /**
     * Reuses the camera request code as the activity request code, which onActivityResult checks
     * before reading the scan.
     */
    private void openQRCodeActivity() {
        startActivityForResult(new Intent(getActivity(), QRCodeActivity.class), MY_PERMISSIONS_REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK scan is used, and it must carry the code under CODE_EXTRA. Cancelling
        // the scanner leaves the screen unchanged.
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                joinPrinter(data.getStringExtra(QRCodeActivity.CODE_EXTRA));
            }
        }
    }

    private void showCodeEditText() {
        keyboardButton.setVisibility(View.INVISIBLE);
        printerCodeEditText.setVisibility(View.VISIBLE);
    }

    /**
     * Fills only name, model and version; the mail and last-connection fields are bound in
     * initPrinterDetailView but are not written here.
     */
    private void applyPrinterDetails() {
        printerNameField.setText(printer.name);
        printerModelField.setText(printer.model);
        printerVersionField.setText(printer.version);
    }

    /**
     * GONE frees the layout space of all four containers, and removeAllViews drops any gif view
     * added by an earlier LOADING state.
     */
    private void hideAllViews() {
        printerNotAssociated.setVisibility(View.GONE);
        printerAssociated.setVisibility(View.GONE);
        loaderLayout.setVisibility(View.GONE);
        errorPrinterContainer.setVisibility(View.GONE);
        doubleGIFContainer.removeAllViews();
    }

    /**
     * With camera permission the scanner opens at once; without it the system is asked, and the
     * scanner opens later from onRequestPermissionsResult if the user grants it.
     */
    private void startCodeRecognition() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "startCodeRecognition: DONT HAVE PERMISSION");
            requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);

        } else {
            openQRCodeActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the camera code is handled; any other request code falls out of the switch with no
        // effect. Just grantResults[0] is checked, as a single permission is requested.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted: open the QR code scanner
                    Log.d(TAG, "onRequestPermissionsResult: GARANTED");
                    openQRCodeActivity();
                } else {
                    Log.d(TAG, "onRequestPermissionsResult: NOT GARANTED");
                    // permission denied: close the screen
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    // Denial closes the whole activity, not just the scan attempt.
                    getActivity().finish();
                }
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the bus delivery started in onViewCreated.
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Screen states handled by setPrinterViewStatus; LOADING and ERROR are shown over the
     * not-associated panel rather than in place of it.
     */
    private enum PrinterStatus {
        NOT_ASSOCIATED,
        ASSOCIATED,
        LOADING,
        ERROR
    }

    // Interfaces
    public interface Listener {
    }
}
