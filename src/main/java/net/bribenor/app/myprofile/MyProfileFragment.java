/*
 * Shows the signed-in user's profile and lets them edit it and send the changes back to the
 * server. When the view is created it binds the widgets, optionally shows its own toolbar with an
 * unread-message badge, and fetches the profile through Retrofit; the reply fills the fields, the
 * avatar and three stacked storage bars. Edits are checked by verifyField and then sent as one
 * multipart request, which can include a new avatar taken by the camera or picked from the
 * gallery, or a flag to remove the current one. Page titles and page events are posted to the
 * shared event bus when the view is created, when the fragment detaches and when the toolbar is
 * used. The two static fields set by the factory methods decide the toolbar mode and the title
 * posted on detach.
 */
package net.bribenor.app.myprofile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mikepenz.materialdrawer.Drawer;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.bribenor.app.R;
import net.bribenor.app.SplashActivity;
import net.bribenor.app.bus.BusEvents;
import net.bribenor.app.bus.BusProvider;
import net.bribenor.app.home.HomeActivity;
import net.bribenor.app.manager.UserSessionManager;
import net.bribenor.app.signup.SignUpChooseAvatarFragment;
import net.bribenor.app.view.PhotoView;
import net.bribenor.resources.DeleteDialogBuilder;
import net.bribenor.resources.ImageUtil;
import net.bribenor.resources.views.FieldView;
import net.bribenor.service.API.BasicResponse;
import net.bribenor.service.API.EmptyResponse;
import net.bribenor.service.API.MyProfileInfo;
import net.bribenor.service.API.Notifications;
import net.bribenor.service.ApiAdapterBuilder;
import net.bribenor.service.SafariCallback;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Hosted by HomeActivity (from the drawer) or MyOnoDetailActivity (from a model's page); a
 * successful save hands a HomeActivity host the new avatar. The host must hold
 * R.id.fragment_container, because the avatar chooser is added there.
 */
public class MyProfileFragment extends Fragment {

    public static final String TAG = MyProfileFragment.class.getSimpleName();
    /**
     * Request code for the gallery chooser, matched again in onActivityResult.
     */
    private static final int PICK_IMAGE_REQUEST = 1433;
    RelativeLayout bgImgBig;
    private PhotoView imgBig;
    private ImageView back;

    public interface Listener {
    }

    /**
     * Request codes for the camera permission prompt and the camera capture, matched in
     * onRequestPermissionsResult and onActivityResult.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 1251;
    private static final int CAMERA_REQUEST = 1888;

    private Drawer drawer;

    private Listener mCallback;
    private Button saveButton;
    private FieldView emailField;
    private static boolean showsOwnToolbar = false; //whether this fragment shows its own toolbar
    /**
     * Page key that onDetach uses to choose which title to post back. It is read only when
     * showsOwnToolbar is true and, like that flag, is static, so it is shared by every instance.
     */
    private static String checkpage = "";
    /**
     * Raw country entries parsed from the asset file. Each map is read only through its "key" and
     * "value" entries.
     */
    private List<Map<String, String>> countryListMaps;
    /**
     * Parallel lists built from countryListMaps: the same index gives a country's tag and its
     * display name. The UI shows names, and the tags are what get sent to the server.
     */
    private List<String> countryTags;
    private List<String> countryNames;

    /**
     * Picture waiting to be uploaded on save, at most 200 px on its longer side. It is null when
     * the user has picked no new picture or has chosen removal.
     */
    private Bitmap avatarBitmap;
    private FieldView nameField;
    private FieldView surnameField;
    private FieldView countryField;
    private FieldView ageField;
    private ImageView avatarImage;
    private ImageView removePhotoIcon;
    private ImageView addPhotoIcon;
    private TextView freeMemoryValue;
    private TextView otherMemoryValue;
    private TextView personalMemoryValue;

    /**
     * Last profile received from the server; updateInformations reads all its display values from
     * here.
     */
    private MyProfileInfo myProfileInfoDetails;
    /**
     * Set to true once the user confirms photo removal, then sent as the "true"/"false" text part
     * on save.
     */
    private boolean removePhotoCheck = false;

    private ImageView freeMemoryView;
    private ImageView otherMemoryView;
    private ImageView personalMemoryView;
    private RelativeLayout memoryViewCont;
    private RelativeLayout changePasswordLayout;

    private Toolbar toolbar;
    TextView numberTextView;
    RelativeLayout numberLayoutView;
    private TextView toolbarTitle;



    /**
     * Clears the static toolbar flag, so the fragment shows no toolbar of its own and posts the
     * dashboard title when it detaches.
     */
    public static MyProfileFragment newInstance() {
        showsOwnToolbar = false;
        return new MyProfileFragment();
    }

    /**
     * Sets the static toolbar flag and page key that onCreateView callers later read. Because both
     * are static, the most recent factory call decides them for every instance, including ones
     * already created.
     */
    public static MyProfileFragment newInstanceFromDetail(String checkPage) {
        showsOwnToolbar = true;
        checkpage = checkPage;

        return new MyProfileFragment();
    }

    private void checkToolbarview(View view) { // check if the toolbar has to be showed init or not
        if (showsOwnToolbar) {
            initToolbar(view);
        }

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.my_profile_fragment, container, false);
    }

    public void setListener(Listener listener) {
        this.mCallback = listener;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posts this page's title on the bus, presumably so the host can show it; onDetach posts a
        // different title when leaving.
        BusProvider.getInstance().post(getText(R.string.my_profile_title));
        // initViews must run first: it binds the widgets and builds the country lists that
        // checkToolbarview and the loadData callback write into or look up.
        initViews(view);
        checkToolbarview(view);

        loadData();

    }



    @Override
    public void onDetach() {
        super.onDetach();

        // Without its own toolbar, the fragment was opened from the dashboard, so the dashboard
        // title is posted back when it goes away.
        if(showsOwnToolbar == false) {
            BusProvider.getInstance().post(getText(R.string.menu_dashboard));
        } else {
            // Maps the page key given to newInstanceFromDetail to that page's title. Any other
            // key, including the default empty string, posts nothing.
            switch(checkpage) {
                case "D3MSG":
                    BusProvider.getInstance().post(getText(R.string.d3_msg_title));
                    break;
                case "EXPLORE":
                    BusProvider.getInstance().post(getText(R.string.menu_explore));
                    break;
                case "MY ONO":
                    BusProvider.getInstance().post(getText(R.string.menu_my_ono));
                    break;
            }
        }

    }

    private void initToolbar(View view) {  // function to show the toolbar
        //Init variables
        toolbar = view.findViewById(R.id.toolbar2);
        // The badge views live inside the toolbar. checkNum runs here before any server reply, so
        // it depends on the layout's initial badge text already being an integer.
        numberTextView = toolbar.findViewById(R.id.notification_number);
        numberLayoutView = toolbar.findViewById(R.id.notification_number_circle);
        checkNum();
        // Add toolbar
        toolbar.setVisibility(View.VISIBLE);
        // The title is cleared so that only the custom toolbar_title TextView shows text.
        toolbar.setTitle("");
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);

        toolbar.setNavigationIcon(R.drawable.arrow);

        // The back arrow simply closes the hosting activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        // Posts the D3_MSG page event before finishing, so whoever listens on the bus can switch
        // to that page once this activity is gone.
        toolbar.findViewById(R.id.navigation_toolbar_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BusProvider.getInstance().post(BusEvents.PageEnum.D3_MSG);
                getActivity().finish();
            }
        });
        TextView titleMenu = view.findViewById(R.id.title_menu);
        toolbarTitle.setText("My Profile");
        // Fetches the unread count only after the badge views above have been bound, because the
        // callback writes into them.
        checkNotifications(getContext());

    }
    /**
     * Asks the server for the unread-message count using the session token and writes it into the
     * toolbar badge. It needs initToolbar to have bound numberTextView and numberLayoutView first.
     * Errors and non-OK replies are ignored, so the badge keeps its earlier value.
     */
    public void checkNotifications(Context context) {
        String token = UserSessionManager.getInstance().getToken(context);
        Call<BasicResponse<Notifications>> call = ApiAdapterBuilder.getApiAdapter().checkNotifications(token);
        call.enqueue(new SafariCallback<Notifications>(context, false, false) {
            @Override
            public void onSuccess(Call<BasicResponse<Notifications>> call, Response<BasicResponse<Notifications>> response) {
                // The count is concatenated with "" so setText gets a CharSequence rather than an
                // int resource id. checkNum then parses the text back to an int to decide whether
                // the badge is visible.
                numberTextView.setText(response.body().response.messageCount + "");
                checkNum();
            }

            @Override
            public void onResponseKO(Call<BasicResponse<Notifications>> call, Response<BasicResponse<Notifications>> response) {

            }

            @Override
            public void onFail(Call<BasicResponse<Notifications>> call, Throwable t) {

            }
        });
    }
    /**
     * Shows the badge circle only when the badge text parses to a non-zero integer; for example
     * "0" hides it and "3" shows it.
     */
    private void checkNum() {
        if((Integer.parseInt(String.valueOf(numberTextView.getText()))) == 0) {
            // INVISIBLE rather than GONE keeps the circle's space in the toolbar, so the layout
            // does not shift when the count changes.
            numberLayoutView.setVisibility(View.INVISIBLE);
        } else {
            numberLayoutView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the current profile with the session token. On success it stores the profile and
     * fills the form; on error or failure it only shows a toast.
     */
    private void loadData() {
        String token = UserSessionManager.getInstance().getToken(getContext());

        Call<BasicResponse<MyProfileInfo>> call = ApiAdapterBuilder.getApiAdapter().getMyProfileInfo(token);
        call.enqueue(new SafariCallback<MyProfileInfo>(getContext(), true, true) {
            @Override
            public void onSuccess(Call<BasicResponse<MyProfileInfo>> call, Response<BasicResponse<MyProfileInfo>> response) {
                if (getActivity() == null) return;
                // The profile is stored before updateInformations runs, because that method reads
                // only from the field.
                myProfileInfoDetails = response.body().response;
                updateInformations();
            }

            @Override
            public void onResponseKO(Call<BasicResponse<MyProfileInfo>> call, Response<BasicResponse<MyProfileInfo>> response) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "onResponseKO", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(Call<BasicResponse<MyProfileInfo>> call, Throwable t) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "onFail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Binds every widget and sets its listeners, and parses the country list from the assets. It
     * must run before loadData's reply arrives, because updateInformations uses both the bound
     * views and countryTags.
     */
    private void initViews(View view) {
        removePhotoIcon = (ImageView) view.findViewById(R.id.remove_photo_icon);
        removePhotoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRemovePhotoDialog();
            }
        });

        avatarImage = (ImageView) view.findViewById(R.id.avatar_image);
        // Tapping the avatar opens a full-size overlay showing the current avatar drawable.
        // bgImgBig and imgBig are assigned further down, which is fine because they are only read
        // when the click happens.
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bgImgBig.setVisibility(View.VISIBLE);
                imgBig.setImageDrawable(avatarImage.getDrawable());
            }
        });

        imgBig = (PhotoView) view.findViewById(R.id.img);

        back = (ImageView) view.findViewById(R.id.close);

        addPhotoIcon = (ImageView) view.findViewById(R.id.add_photo_icon);
        addPhotoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChooseAvatarFragment();
            }
        });


        memoryViewCont = (RelativeLayout) view.findViewById(R.id.memory_space_container);
        bgImgBig = (RelativeLayout) view.findViewById(R.id.bg_img);

        // The overlay is closed either by tapping its background or by the close icon below.
        bgImgBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               bgImgBig.setVisibility(View.GONE);
            }
        });


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bgImgBig.setVisibility(View.GONE);
            }
        });

        freeMemoryView = (ImageView) view.findViewById(R.id.free_memory_view);
        freeMemoryValue = (TextView) view.findViewById(R.id.free_memory_value);
        otherMemoryView = (ImageView) view.findViewById(R.id.other_memory_view);
        otherMemoryValue = (TextView) view.findViewById(R.id.other_memory_value);
        personalMemoryView = (ImageView) view.findViewById(R.id.personal_memory_view);
        personalMemoryValue = (TextView) view.findViewById(R.id.personal_memory_value);
        nameField = (FieldView) view.findViewById(R.id.name_field);
        // The name fields are capped at 20 ems of width and start with a capital letter.
        nameField.getEditText().setMaxEms(20);
        nameField.setEditFirstLetterCap();
        nameField.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When focus leaves the field, the text is tidied by adjustName; the same
                // normalisation runs again in verifyField.
                if (!hasFocus)
                    adjustName();
            }
        });
        // Every key press re-evaluates whether the save button may be enabled.
        nameField.addOnKeyListener(new FieldView.Listener() {
            @Override
            public void onKeyPressed(int charNumber) {
                refreshViews();
            }
        });
        surnameField = (FieldView) view.findViewById(R.id.surname_field);
        surnameField.getEditText().setMaxEms(20);
        surnameField.setEditFirstLetterCap();
        surnameField.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    adjustSurname();
            }
        });
        surnameField.addOnKeyListener(new FieldView.Listener() {
            @Override
            public void onKeyPressed(int charNumber) {
                refreshViews();
            }
        });
        ageField = (FieldView) view.findViewById(R.id.age_field);
        // Numeric keyboard for whole numbers. verifyField later parses the text with
        // Integer.parseInt and checks the range.
        ageField.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        ageField.addOnKeyListener(new FieldView.Listener() {
            @Override
            public void onKeyPressed(int charNumber) {
                refreshViews();
            }
        });

        ArrayList<Map<String, String>> emptyList = new ArrayList<>();
        // Passing the raw ArrayList class means Gson builds each element as a generic map, so
        // entries are read by string key.
        countryListMaps = new Gson().fromJson(loadJSONFromAsset(), emptyList.getClass());
        countryTags = new ArrayList<>();
        countryNames = new ArrayList<>();
        // Splits each entry into the two parallel lists. For example, an entry with key "IT" adds
        // "IT" to countryTags and its value to countryNames at the same index.
        for (int i = 0; i < countryListMaps.size(); i++) {
            Map<String, String> country = countryListMaps.get(i);
            countryTags.add(country.get("key"));
            countryNames.add(country.get("value"));
        }

        countryField = (FieldView) view.findViewById(R.id.country_field);
        // The country text is not focusable, so no keyboard appears; a tap opens the list dialog,
        // which is the only way to fill it.
        countryField.getEditText().setFocusable(false);
        countryField.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCountryListDialog((EditText) v);
            }
        });
        countryField.addOnKeyListener(new FieldView.Listener() {
            @Override
            public void onKeyPressed(int charNumber) {
                refreshViews();
            }
        });
        emailField = (FieldView) view.findViewById(R.id.email_field);
        // Email is shown read-only and is never sent by continueSaveNewInformation.
        emailField.getEditText().setEnabled(false);
        emailField.setStatusEnabled(false);
        saveButton = (Button) view.findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyField();
            }
        });
        changePasswordLayout = (RelativeLayout) view.findViewById(R.id.change_password_layout);
        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Change password runs in its own activity.
                startActivity(ChangePasswordActivity.getIntent(getContext()));
            }
        });
    }



    /**
     * Copies myProfileInfoDetails into the widgets and sizes the storage bars. A null or empty
     * photo URL shows the no-photo placeholder instead of loading through Picasso.
     */
    private void updateInformations() {
        // Add image
        if (myProfileInfoDetails.photo != null && !myProfileInfoDetails.photo.isEmpty())
            Picasso.with(getActivity()).load(myProfileInfoDetails.photo).into(avatarImage);
        else
            avatarImage.setImageResource(R.drawable.avatar_no_photo);

        // Values are rounded to whole numbers, so a free space of 12.5 is shown as "Free 13 Mb".
        String freeMemoryTxt = "Free " + Math.round(myProfileInfoDetails.freeSpace) + " Mb";
        freeMemoryValue.setText(freeMemoryTxt);
        String otherMemoryTxt = "Saved " + Math.round(myProfileInfoDetails.otherSpace) + " Mb";
        otherMemoryValue.setText(otherMemoryTxt);
        String personalMemoryTxt = "Uploads " + Math.round(myProfileInfoDetails.personalSpace) + " Mb";
        personalMemoryValue.setText(personalMemoryTxt);

        emailField.setText(myProfileInfoDetails.email);
        nameField.setText(myProfileInfoDetails.name);
        surnameField.setText(myProfileInfoDetails.surname);
        if (myProfileInfoDetails.country != null && !myProfileInfoDetails.country.isEmpty()) {
            // Server country codes are upper-cased before lookup, so "it" is matched against a tag
            // "IT". When it is found, the field shows the matching display name.
            String tag = myProfileInfoDetails.country.toUpperCase();
            if (countryTags.contains(tag)) {
                String name = countryNames.get(countryTags.indexOf(tag));
                countryField.setText(name);
            }else
                countryField.setText(tag + " non trovato!");
        } else
            countryField.setText("");
        ageField.setText(myProfileInfoDetails.age);


        // width of one percent of the memory bar
        float widthPerPercent = memoryViewCont.getMeasuredWidth() / 100f;

        // The widths add up, so each bar ends where its own segment ends. For example, with a 500
        // px container (5 px per unit) and spaces of 10.4, 20 and 69.6, the widths come out as 52,
        // 152 and 500.
        int personalWidth = (int) Math.floor(myProfileInfoDetails.personalSpace * widthPerPercent );
        int otherWidth = (int) Math.floor(myProfileInfoDetails.otherSpace * widthPerPercent ) + personalWidth;
        int freeWidth = (int) Math.floor(myProfileInfoDetails.freeSpace * widthPerPercent )  + otherWidth;

        setWidthMemory(personalWidth, personalMemoryView);
        setWidthMemory(otherWidth, otherMemoryView);
        setWidthMemory(freeWidth, freeMemoryView);

    }

    /**
     * Writes the width straight into the existing layout params; requestLayout is needed so the
     * change is applied on the next layout pass.
     */
    private void setWidthMemory(int width, ImageView memoryView) {
        memoryView.getLayoutParams().width = width;
        memoryView.requestLayout();
    }


    /**
     * Trims the name and collapses runs of spaces, so "  Anna   Maria " becomes "Anna Maria". An
     * empty field is left alone.
     */
    private void adjustName() {
        if (!nameField.isEmpty()) {
            String name = nameField.getText().trim().replaceAll(" +", " ");
            nameField.getEditText().setText(name);
        }
    }


    private void adjustSurname() {
        if (!surnameField.isEmpty()) {
            String surname = surnameField.getText().trim().replaceAll(" +", " ");
            surnameField.getEditText().setText(surname);
        }
    }

    /**
     * Lists countryNames in a dialog. The tapped index picks the name written into the given
     * EditText, which is always the country field.
     */
    private void openCountryListDialog(final EditText countryText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        CharSequence[] countryItems = countryNames.toArray(new CharSequence[countryNames.size()]);
        builder.setTitle("Choose Country")
                .setItems(countryItems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        countryText.setText(countryNames.get(which));
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Reads the bundled country.json into a string, or returns null when an IOException occurs.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("country.json");

            // The buffer is sized from available() and filled in a single read, so the whole file
            // is taken as whatever that one read returns.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            // The bytes are decoded as UTF-8 so that non-ASCII country names keep their
            // characters.
            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    /**
     * Save is enabled only when name, surname, age and country are all non-empty; email is not
     * part of the check.
     */
    private void refreshViews() {
        if (!nameField.isEmpty() && !surnameField.isEmpty() && !ageField.isEmpty() && !countryField.isEmpty())
            saveButton.setEnabled(true);
        else
            saveButton.setEnabled(false);
    }

    /**
     * Checks all fields, marks each invalid one with an error state and saves only when every
     * check passes. Every field is checked even after one fails, so all errors show at once.
     */
    private void verifyField() {
        boolean formValid = true;

        // At least two characters, none of them a digit. For example, "Jo" passes, while "J" and
        // "R2" fail.
        final String rgx = "^((?![\\d]).){2,}$";
        Pattern pattern = Pattern.compile(rgx);

        // Error states are cleared first so that a field corrected since the last attempt no
        // longer shows as wrong.
        nameField.setStatusError(false);
        surnameField.setStatusError(false);
        countryField.setStatusError(false);
        ageField.setStatusError(false);

        // The same normalisation as adjustName, repeated because the field may still have focus
        // and so the focus listener may not have run yet.
        String name = nameField.getText().trim().replaceAll(" +", " ");
        nameField.setText(name);
        String surname = surnameField.getText().trim().replaceAll(" +", " ");
        surnameField.setText(surname);

        if (nameField.isEmpty() || (nameField.getText().length() < 2) || !pattern.matcher(nameField.getText()).matches()) {
            nameField.setStatusError(true);
            formValid = false;
        }

        if (surnameField.isEmpty() || (surnameField.getText().length() < 2) || !pattern.matcher(surnameField.getText()).matches()) {
            surnameField.setStatusError(true);
            formValid = false;
        }
        if (countryField.isEmpty()) {
            countryField.setStatusError(true);
            formValid = false;
        }

        // The empty and length checks come first, so parseInt is never called on an empty string
        // or on more digits than an int holds. Accepted ages are 12 to 120 inclusive.
        if (ageField.isEmpty() || ageField.getText().length() > 9 || Integer.parseInt(ageField.getText()) < 12 || Integer.parseInt(ageField.getText()) > 120) {
            ageField.setErrorTitle(getResources().getString(R.string.msg_age_error));
            ageField.setStatusError(true);
            formValid = false;
        }

        if (formValid) {
            continueSaveNewInformation();
        }
    }

    /**
     * Builds the multipart update and sends it. The form part is attached only when a new picture
     * exists; otherwise null is passed in its place.
     */
    private void continueSaveNewInformation() {
        MultipartBody.Part body = null;
        if (avatarBitmap != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The picture is encoded as JPEG at quality 100 and sent under the part name "picture"
            // with the file name "avatar.jpeg".
            avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] avatarByteArray = byteArrayOutputStream.toByteArray();
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), avatarByteArray);
            body = MultipartBody.Part.createFormData("picture", "avatar.jpeg", requestFile);
        }

        String name = nameField.getText();
        String surname = surnameField.getText();
        String age = ageField.getText();
        // Turns the shown name back into its tag by index. A field that holds no name from
        // countryNames shows the server's unknown code, which is sent back unchanged.
        int countryIndex = countryNames.indexOf(countryField.getText());
        String country = countryIndex < 0 ? myProfileInfoDetails.country : countryTags.get(countryIndex);
        String removePhoto = removePhotoCheck? "true" : "false";

        RequestBody nameReq = RequestBody.create(MediaType.parse("text/plain"), name);
        RequestBody surnameReq = RequestBody.create(MediaType.parse("text/plain"), surname);
        RequestBody ageReq = RequestBody.create(MediaType.parse("text/plain"), age);
        RequestBody countryReq = RequestBody.create(MediaType.parse("text/plain"), country);
        // The removal choice travels as the plain text "true" or "false".
        RequestBody removePhotoReq = RequestBody.create(MediaType.parse("text/plain"), removePhoto);

        String token = UserSessionManager.getInstance().getToken(getContext());
        Call<BasicResponse<EmptyResponse>> call = ApiAdapterBuilder.getApiAdapter().updateMyProfileInfo(token, nameReq, surnameReq, ageReq, countryReq, body, removePhotoReq);
        call.enqueue(new SafariCallback<EmptyResponse>(getContext(), true, true) {
            @Override
            public void onSuccess(Call<BasicResponse<EmptyResponse>> call, Response<BasicResponse<EmptyResponse>> response) {
                if (getActivity() == null) return;
                // On success a HomeActivity host gets the new bitmap, which may be null, and
                // refreshes its profile, and then the app restarts through goToDashboard. Non-OK
                // replies and failures do nothing here.
                Toast.makeText(getActivity(), R.string.profile_user_updated, Toast.LENGTH_SHORT).show();
                if (getActivity() instanceof HomeActivity) {
                    ((HomeActivity)getActivity()).updateAvatar(avatarBitmap);
                    ((HomeActivity) getActivity()).refreshUserProfile();
                }
                goToDashboard();
            }

            @Override
            public void onResponseKO(Call<BasicResponse<EmptyResponse>> call, Response<BasicResponse<EmptyResponse>> response) {

            }

            @Override
            public void onFail(Call<BasicResponse<EmptyResponse>> call, Throwable t) {

            }
        });
    }

    /**
     * Starts SplashActivity and finishes the current activity, so the app comes back through its
     * start screen.
     */
    private void goToDashboard() {
        startActivity(new Intent(getActivity(), SplashActivity.class));
        getActivity().finish();

    }

    private void openRemovePhotoDialog() {
        DeleteDialogBuilder.openDialog(getContext(), R.string.my_profile_remove_photo, new DeleteDialogBuilder.Listener() {
            @Override
            public void onDeleteClick() {
                // Removal drops any pending new picture and shows the placeholder straight away;
                // the server is told only on the next save.
                avatarBitmap = null;
                avatarImage.setImageResource(R.drawable.avatar_no_photo);
                removePhotoCheck = true;
            }
        });
    }

    /**
     * Adds the chooser over the current content and onto the back stack. Setting its listener
     * right after commit works because commit is carried out later, before the chooser can receive
     * any tap.
     */
    private void openChooseAvatarFragment() {
        SignUpChooseAvatarFragment signUpChooseAvatarFragment = new SignUpChooseAvatarFragment();
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, signUpChooseAvatarFragment, SignUpChooseAvatarFragment.TAG)
                .addToBackStack(SignUpChooseAvatarFragment.TAG)
                .commit();
        signUpChooseAvatarFragment.setListener(new SignUpChooseAvatarFragment.Listener() {
            @Override
            public void onRequestGallery() {
                requestGalleryPicture();
            }

            @Override
            public void onRequestCamera() {
                requestCameraPicture();
            }
        });
    }

    private void requestGalleryPicture() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser result comes back to onActivityResult with PICK_IMAGE_REQUEST.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    /**
     * Opens the camera only when the permission is already held. Otherwise the permission prompt
     * is shown, and onRequestPermissionsResult calls this method again once the result arrives.
     */
    private void requestCameraPicture() {
        if (requestCameraPermission())
            openCamera();
    }

    /**
     * Returns true only when CAMERA is already granted. When it is not, it starts the asynchronous
     * prompt and returns false right away.
     */
    private boolean requestCameraPermission() {
        boolean granted = false;
        // Check if permission is already garanted
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    PERMISSION_REQUEST_CAMERA);
        } else {
            // permission has been granted
            granted = true;
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult: GARANTED");
                    // Retries the whole request. The permission check now passes, so the camera
                    // opens; a denial is only logged.
                    requestCameraPicture();
                } else {
                    Log.d(TAG, "onRequestPermissionsResult: NOT GARANTED");
                }
                break;
            }
        }
    }

    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no output URI set, the camera returns a small bitmap in the "data" extra, which
        // onActivityResult reads.
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so avatarBitmap keeps its earlier value.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_REQUEST) {
                // The camera thumbnail is taken from the extras and scaled so its longer side is
                // 200 px before being previewed.
                avatarBitmap = (Bitmap) data.getExtras().get("data");
                avatarBitmap = getResizedBitmap(avatarBitmap, 200);
                avatarImage.setImageBitmap(avatarBitmap);
            }

            if (requestCode == PICK_IMAGE_REQUEST && data != null && data.getData() != null) {
                Uri uri = data.getData();
                // A gallery image is decoded from its URI through ImageUtil with 200 by 200
                // bounds. A result without a URI is skipped.
                avatarBitmap = ImageUtil.decodeBitmapFromUriScaled(getActivity(), uri, 200, 200, true);
                avatarImage.setImageBitmap(avatarBitmap);
            }
        }
    }

    /**
     * Scales the image so that its longer side equals maxSize while keeping the aspect ratio;
     * smaller images are scaled up.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / (float) height;
        // Landscape images fix the width. With maxSize 200, 400x300 becomes 200x150, 300x400
        // becomes 150x200, and a square becomes 200x200 through the else branch.
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }
}
