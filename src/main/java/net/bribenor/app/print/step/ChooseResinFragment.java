/*
 * Lets the user pick the resin for step one of a print, either by scanning a QR code or by typing
 * a code, then checks that code with the server and shows the resin's details or an error panel.
 * onViewCreated finds the views and wires their listeners. Both inputs end in loadResinFromServer,
 * which shows a loader; its callback then switches to the resin panel, switches to the error
 * panel, or clears the screen. The confirmed Resin is kept in a field so that the next button can
 * hand its id to the Listener registered through setListener. The toolbar carries a notification
 * badge whose count is fetched in the background, and the camera permission request and the
 * scanner activity share one request code.
 */
package net.bribenor.app.print.step;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.materialdrawer.Drawer;
import com.squareup.picasso.Picasso;

import java.text.ParseException;

import net.bribenor.app.R;
import net.bribenor.app.bus.BusEvents;
import net.bribenor.app.bus.BusProvider;
import net.bribenor.app.manager.UserSessionManager;
import net.bribenor.app.qrcode.QRCodeActivity;
import net.bribenor.app.util.DateUtil;
import net.bribenor.app.util.KeyBoardUtil;
import net.bribenor.app.view.PlayGifView;
import net.bribenor.app.view.PrintStepToolbarView;
import net.bribenor.service.API.BasicResponse;
import net.bribenor.service.API.Notifications;
import net.bribenor.service.API.ObjectDetail;
import net.bribenor.service.API.Resin;
import net.bribenor.service.ApiAdapterBuilder;
import net.bribenor.service.SafariCallback;

import retrofit2.Call;
import retrofit2.Response;

public class ChooseResinFragment
        extends Fragment {

    public static final String TAG = ChooseResinFragment.class.getSimpleName();
    /**
     * Serves both as the camera permission request code and as the scanner activity's request
     * code, so onRequestPermissionsResult and onActivityResult each match on this same value.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 3142;
    private static final String OBJECT_DETAIL_KEY = "OBJECT_DETAIL_KEY";
    RelativeLayout numberLayoutView;
    TextView numberTextView;
    Toolbar toolbar;
    private LinearLayout doubleGIFContainer;
    private LinearLayout loaderLayout;
    private LinearLayout resinLayout;
    private LinearLayout codeErrorLayout;
    private EditText resinCodeEditText;
    private ImageView keyboardButton;
    private ObjectDetail objectDetail;
    private Listener mCallback;
    /**
     * Holds the last resin the server confirmed and is set only by showResinView; the next button
     * reads its idResin.
     */
    private Resin resin;
    /**
     * Keeps the saved state from onViewCreated only so that showLoadView can pass it to
     * getLayoutInflater when it inflates the loading animation.
     */
    private Bundle viewSavedState;
    private TextView resinNameField;
    private TextView resinTypeField;
    private ImageView resinPhotoField;
    private TextView resinIdField;
    private TextView resinLastUseField;
    private Drawer drawer;

    public ChooseResinFragment() {
        // Create instances with newInstance
    }

    /**
     * The toolbar is kept in a field rather than in the arguments, so it does not survive
     * recreation. initToolbar later replaces it with the toolbar from this fragment's own layout.
     */
    public static ChooseResinFragment newInstance(ObjectDetail objectDetail, Toolbar toolbarNavBar) {
        Bundle args = new Bundle();
        ChooseResinFragment fragment = new ChooseResinFragment();
        // The object detail goes into the arguments so that onCreate can read it back, including
        // after the fragment is recreated.
        args.putParcelable(OBJECT_DETAIL_KEY, objectDetail);
        fragment.setArguments(args);
        fragment.toolbar = toolbarNavBar;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews later reads photoList and name from this object, so the arguments must contain
        // it under OBJECT_DETAIL_KEY.
        objectDetail = getArguments().getParcelable(OBJECT_DETAIL_KEY);
    }

    public void setListener(Listener listener) {
        this.mCallback = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_choose_resin, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here: initViews assigns the toolbar, the three panels and the GIF
        // container that hideAllViews and showLoadView use, and resinDetailView finds the fields
        // that applyResinDetails later writes to.
        viewSavedState = savedInstanceState;
        initViews(view);
        loaderDetailView(view);
        chooseInputView(view);
        resinDetailView(view);
        coderErrorDetailView(view);
    }

    private void initToolbar(View view) {
        // Replaces the toolbar that newInstance stored, and checkNum reads the badge through this
        // field, so this assignment has to come before the checkNum call.
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        numberTextView = (TextView) view.findViewById(R.id.notification_number);
        numberLayoutView = (RelativeLayout) view.findViewById(R.id.notification_number_circle);
        // Sets the badge from whatever number the layout already holds, before the server count
        // arrives.
        checkNum();
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle("");
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar.setNavigationIcon(R.drawable.arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        toolbar.findViewById(R.id.navigation_toolbar_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts D3_MSG on the app bus before it closes the activity, so that a subscriber
                // elsewhere can react to the tap on the container.
                BusProvider.getInstance().post(BusEvents.PageEnum.D3_MSG);
                getActivity().finish();
            }
        });
        TextView titleMenuView = (TextView) view.findViewById(R.id.title_menu);
        toolbarTitle.setText("3D Print");
        // Fetches the count in the background; the badge changes only when onSuccess runs.
        checkNotifications(getContext());
    }

    private void initViews(View view) {
        ((PrintStepToolbarView) view.findViewById(R.id.steps_toolbar)).setStep(1);
        doubleGIFContainer = (LinearLayout) view.findViewById(R.id.double_gif);
        loaderLayout = (LinearLayout) view.findViewById(R.id.loader_wheel);
        resinLayout = (LinearLayout) view.findViewById(R.id.resin_layout);
        this.codeErrorLayout = (LinearLayout) view.findViewById(R.id.code_error_layout);
        initToolbar(view);

        ImageView modelImageView = (ImageView) view.findViewById(R.id.image_field);
        // With no photos a placeholder is shown; otherwise Picasso loads the url of the first
        // photo only.
        if (objectDetail.photoList.size() > 0) {
            Picasso.with(getContext())
                    .load(objectDetail.photoList.get(0).url)
                    .into(modelImageView);
        } else {
            modelImageView.setImageResource(R.drawable.avatar_no_photo);
        }

        TextView titleTextView = (TextView) view.findViewById(R.id.name_field);
        titleTextView.setText(objectDetail.name);
    }


    /**
     * Shows the badge circle only when the count text parses to a non-zero integer: for example,
     * "0" hides it and "4" shows it. The text must be a plain integer, or Integer.parseInt throws
     * NumberFormatException.
     */
    private void checkNum() {

        numberTextView = (TextView) toolbar.findViewById(R.id.notification_number);
        numberLayoutView = (RelativeLayout) toolbar.findViewById(R.id.notification_number_circle);

        if (Integer.parseInt(String.valueOf(numberTextView.getText())) == 0) {
            numberLayoutView.setVisibility(View.INVISIBLE);
        } else {
            numberLayoutView.setVisibility(View.VISIBLE);
        }
    }

    // Checks the notifications to show the number
    public void checkNotifications(final Context context) {

        String token = UserSessionManager.getInstance().getToken(context);
        Call<BasicResponse<Notifications>> call = ApiAdapterBuilder.getApiAdapter().checkNotifications(token);

        call.enqueue(new SafariCallback<Notifications>(context, false, false) {
            @Override
            public void onSuccess(Call<BasicResponse<Notifications>> call, Response<BasicResponse<Notifications>> response) {
                // Appending to "" turns messageCount into text, and checkNum then parses that text
                // again to decide whether the badge is visible.
                numberTextView.setText(response.body().response.messageCount + "");
                checkNum();
            }

            // After an error response or a failed call the badge keeps whatever count it last
            // showed.
            @Override
            public void onResponseKO(Call<BasicResponse<Notifications>> call, Response<BasicResponse<Notifications>> response) {

            }

            @Override
            public void onFail(Call<BasicResponse<Notifications>> call, Throwable t) {

            }
        });
    }

    private void chooseInputView(View view) {
        ImageView qrScanImageView = (ImageView) view.findViewById(R.id.scan_QR_image);
        qrScanImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCodeRecognition();
            }
        });
        this.keyboardButton = (ImageView) view.findViewById(R.id.resin_code_image);
        this.resinCodeEditText = (EditText) view.findViewById(R.id.resin_code_edit);
        // The code field starts hidden; showCodeEditText reveals it when the keyboard icon is
        // tapped.
        this.resinCodeEditText.setVisibility(View.INVISIBLE);
        this.keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCodeEditText();
            }
        });

        this.resinCodeEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean result = false;
                // Only the key-down of Enter submits the code. The key-up of the same press and
                // every other key return false, so the field still handles normal typing.
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // The view is the EditText itself, so its whole text is sent as the resin
                    // code.
                    loadResinFromServer(((TextView) view).getText().toString());
                    KeyBoardUtil.closeKeyboard(getContext(), resinCodeEditText.getWindowToken());
                    result = true;
                }
                return result;
            }
        });
    }


    private void resinDetailView(View view) {
        resinNameField = (TextView) view.findViewById(R.id.resin_name);
        resinTypeField = (TextView) view.findViewById(R.id.resin_description);
        resinPhotoField = (ImageView) view.findViewById(R.id.resin_image);
        resinIdField = (TextView) view.findViewById(R.id.code_field);
        resinLastUseField = (TextView) view.findViewById(R.id.last_use_field);

        Button changeResinButton = (Button) view.findViewById(R.id.change_button);
        changeResinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the loader, resin and error panels so that the user can enter another
                // code.
                hideAllViews();
            }
        });

        Button nextStepButton = (Button) view.findViewById(R.id.next_button);
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves the flow on to the next step through the host. mCallback must have been
                // set through setListener beforehand, and resin must come from a successful
                // lookup.
                mCallback.onResinChosen(resin.idResin);
            }
        });

    }

    private void loaderDetailView(View view) {

    }

    private void coderErrorDetailView(View view) {
        Button tryAgainButton = (Button) view.findViewById(R.id.try_again_button);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the error panel in the same way as the change button, so that another
                // code can be scanned or typed.
                hideAllViews();
            }
        });
    }

    private void openQRCodeActivity() {
        Intent intent = new Intent(getActivity(), QRCodeActivity.class);
        // Launches the scanner with the permission request code, which onActivityResult then
        // checks.
        startActivityForResult(intent, MY_PERMISSIONS_REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                // A cancelled scan (not RESULT_OK) leaves the screen unchanged.
                String resinCode = data.getStringExtra(QRCodeActivity.CODE_EXTRA);
                loadResinFromServer(resinCode);
            }
        }
    }

    private void showCodeEditText() {
        // Setting the icon to GONE swaps it for the edit field, so the icon cannot be tapped again
        // while the field is showing.
        this.keyboardButton.setVisibility(View.GONE);
        this.resinCodeEditText.setVisibility(View.VISIBLE);
        // Request focus once the visibility change has been applied
        this.keyboardButton.post(new Runnable() {
            @Override
            public void run() {
                resinCodeEditText.requestFocus();
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                // toggleSoftInputFromWindow flips the keyboard's visibility for this window, with
                // SHOW_IMPLICIT as the show flag, rather than forcing it open.
                inputMethodManager.toggleSoftInputFromWindow(resinCodeEditText.getWindowToken(),
                        InputMethodManager.SHOW_IMPLICIT, 0);
            }
        });
    }

    private void loadResinFromServer(String idResin) {
        // Shows the loader and adds a loading animation before the request goes out; each of the
        // three callbacks below ends up calling hideAllViews, which removes that animation again.
        showLoadView();

        String token = UserSessionManager.getInstance().getToken(getContext());
        // The code is appended as a path segment: "R123" becomes "/resin/R123", and an empty code
        // gives "/resin/".
        String resinEndPoint = "/resin/" + idResin;
        Call<BasicResponse<Resin>> call = ApiAdapterBuilder.getApiAdapter().checkResinValid(resinEndPoint, token);
        call.enqueue(new SafariCallback<Resin>(getActivity(), false, false) {
            @Override
            public void onSuccess(Call<BasicResponse<Resin>> call, Response<BasicResponse<Resin>> response) {
                // Skips the update when the fragment is no longer attached, since the response can
                // arrive after the user has left the screen.
                if (getActivity() == null) return;
                showResinView(response.body().response);
            }

            @Override
            public void onResponseKO(Call<BasicResponse<Resin>> call, Response<BasicResponse<Resin>> response) {
                // The server answered but rejected the code, so the loader is replaced by the
                // error panel.
                showNoResinFound();
            }

            @Override
            public void onFail(Call<BasicResponse<Resin>> call, Throwable t) {
                // On a network failure the screen simply returns to showing no panel, with no
                // error message.
                hideAllViews();
            }
        });
    }

    /**
     * Returns the screen to its input state. Removing every view from the GIF container is what
     * drops the animation that showLoadView added, so repeated lookups do not stack animations.
     */
    private void hideAllViews() {
        this.loaderLayout.setVisibility(View.INVISIBLE);
        this.codeErrorLayout.setVisibility(View.INVISIBLE);
        this.resinLayout.setVisibility(View.INVISIBLE);
        this.doubleGIFContainer.removeAllViews();
    }

    private void showResinView(Resin resin) {
        // Clears the loader first, then stores the resin before filling in the details, so the
        // next button passes the id of the resin on screen.
        hideAllViews();
        resinLayout.setVisibility(View.VISIBLE);
        this.resin = resin;
        applyResinDetails(resin);
    }

    private void applyResinDetails(Resin resin) {
        resinNameField.setText(resin.name);
        resinTypeField.setText(resin.type);
        Picasso.with(getContext())
                .load(resin.photo)
                .into(resinPhotoField);
        // The idResin string is displayed as the resin's code.
        resinIdField.setText(resin.idResin);

        // A null lastUse is shown as "New" instead of a date.
        if (resin.lastUse == null) {
            resinLastUseField.setText("New");
        } else {
            // formats the date if !=null
            try {
                // If the date cannot be parsed, the field is cleared, and the user sees a toast.
                resinLastUseField.setText(DateUtil.getDateformattedResin((String) resin.lastUse));
            } catch (ParseException e) {
                resinLastUseField.setText("");
                Toast.makeText(getContext(), "Error parsing the date.", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Error parsing the date.");
            }
        }
    }

    private void showNoResinFound() {
        hideAllViews();
        codeErrorLayout.setVisibility(View.VISIBLE);

    }

    private void showLoadView() {
        // Unlike hideAllViews, this does not clear the GIF container; it only hides the other two
        // panels.
        codeErrorLayout.setVisibility(View.INVISIBLE);
        resinLayout.setVisibility(View.INVISIBLE);
        loaderLayout.setVisibility(View.VISIBLE);

        View doubleGIF = getLayoutInflater(viewSavedState).inflate(R.layout.double_gif, null);
        ((PlayGifView) doubleGIF.findViewById(R.id.reverse_gif)).setImageResource(R.raw.reverse_loading);
        doubleGIFContainer.addView(doubleGIF);
    }

    private void startCodeRecognition() {
        // Checks the camera permission at runtime. If it is missing, the request continues in
        // onRequestPermissionsResult; otherwise the scanner opens directly.
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "startCodeRecognition: DONT HAVE PERMISSION");
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);
        } else {
            openQRCodeActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA:
                // An empty grantResults array counts as a denial, the same as an explicit refusal.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult: GARANTED");
                    openQRCodeActivity();

                } else {
                    Log.d(TAG, "onRequestPermissionsResult: NOT GARANTED");
                    // A denial ends the whole host activity with RESULT_CANCELED instead of
                    // returning to the code field.
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                }
            default:
                break;
        }
    }

    /**
     * Implemented by the host to receive the chosen resin's id when the user confirms with the
     * next button.
     */
    public interface Listener {
        void onResinChosen(String resinId);
    }
}
