/*
 * Drives a sign-up form. After the view is inflated, initViews wires each field's listeners and
 * loads a country list from a bundled JSON asset, and every key press calls refreshViews so the
 * register button is enabled only while all six fields are non-empty. Tapping the avatar opens a
 * chooser fragment whose callbacks start a gallery pick or a camera capture (after a runtime
 * permission check), and onActivityResult scales the returned image into avatarBitmap. Pressing
 * register runs verifyField, which marks bad fields and scrolls to the first one; once the terms
 * are accepted, continueRegistration posts a multipart request and reports success through the
 * Listener given to setListener.
 */
package net.bribenor.app.signup;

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
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.bribenor.app.R;
import net.bribenor.app.util.AuthenticationUtil;
import net.bribenor.resources.ImageUtil;
import net.bribenor.resources.TermsConditionsDialogBuilder;
import net.bribenor.resources.views.FieldView;
import net.bribenor.service.API.BasicResponse;
import net.bribenor.service.API.EmptyResponse;
import net.bribenor.service.ApiAdapterBuilder;
import net.bribenor.service.ApiList;
import net.bribenor.service.LoadingDialog;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpFragment extends Fragment {

    public static final String TAG = SignUpFragment.class.getSimpleName();

    /**
     * These request codes only need to differ from each other, so that onActivityResult and
     * onRequestPermissionsResult can tell which request came back.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int PICK_IMAGE_REQUEST = 1433;
    private static final int PERMISSION_REQUEST_CAMERA = 1251;

    private ImageView chooseAvatarButton;
    private ImageView avatarAddIcon;
    private ImageView userAvatar;
    private Button registerButton;
    /**
     * Holds the scaled avatar from the camera or the gallery. It stays null when no picture is
     * picked, and continueRegistration then sends no picture part.
     */
    private Bitmap avatarBitmap;

    /**
     * These are parallel lists filled in initViews from the same index of countryListMaps. The
     * country dialog shows countryNames, and continueRegistration maps the chosen name back to the
     * tag at the same index.
     */
    private List<String> countryTags;
    private List<String> countryNames;
    private List<Map<String,String>> countryListMaps;

    private FieldView nameField;
    private FieldView surnameField;
    private FieldView ageField;
    private FieldView emailField;
    private FieldView passwordField;
    private FieldView countryField;

    private TextView termsAndConditions;
    /**
     * Either terms dialog's listener sets this to true; while it is false, verifyField shows the
     * terms dialog before registering.
     */
    private boolean hasAcceptedTerms = false;

    /**
     * continueRegistration calls this directly on a successful response, so the host must set it
     * before the user can register.
     */
    private Listener mCallback;

    public interface Listener {
        void openRegistrationCompleted();
    }


    public static SignUpFragment newInstance(){

        return new SignUpFragment();
    }


    /**
     * Hands a file in the context's cache directory to saveImage and returns a file Uri built from
     * that same File, so the Uri names the place saveImage wrote to; null when saving failed.
     */
    public static android.net.Uri saveImageOnCache(Context context, android.graphics.Bitmap finalBitmap) {

        File pictureFile = new File(context.getCacheDir(), "avatar.jpeg");
        if (!SignUpFragment.saveImage(context, pictureFile, finalBitmap))
            return null;

        return Uri.fromFile(pictureFile);
    }

    /**
     * Compresses the bitmap as JPEG at quality 90 into the given file, then broadcasts a
     * media-scanner intent for its file Uri. Any exception, such as a failed open or write, is
     * logged and returns false.
     */
    private static boolean saveImage(Context context, File pictureFile, Bitmap finalBitmap) {

        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();

            Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            android.net.Uri contentUri = android.net.Uri.fromFile(pictureFile);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            Log.e("UT_LOG", "Error when saving image.", e);
            return false;
        }
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_sign_up, container, false);
    }


    public void setListener(Listener listener){
        mCallback = listener;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews must run before setDefault and before any key press, because refreshViews and
        // verifyField dereference the fields it assigns.
        initViews(view);
        setDefault();
    }


    private void setDefault() {
    }


    /**
     * Returns true only when CAMERA is already granted. Otherwise it asks for the permission and
     * returns false, and the camera is opened later from onRequestPermissionsResult if the user
     * grants it.
     */
    private boolean requestCameraPermission() {

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSION_REQUEST_CAMERA);

            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CAMERA: {
                // An empty grantResults array means the request was interrupted, so nothing opens.
                // Only the first result is checked because just one permission was requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openCamera();

                }
                break;
            }

        }
    }


    private void initViews(View view) {

        ImageView closeButton = (ImageView) view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing finishes the whole host activity instead of popping this fragment.
                getActivity().finish();
            }
        });

        chooseAvatarButton = (ImageView) view.findViewById(R.id.add_photo_icon);

        userAvatar = (ImageView) view.findViewById(R.id.user_avatar);
        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChooseAvatarFragment();
            }
        });

        nameField = (FieldView) view.findViewById(R.id.name_field);
        // setMaxEms bounds the field's width in ems, not the number of characters that can be
        // typed.
        nameField.getEditText().setMaxEms(20);
        nameField.setEditFirstLetterCap();
        // Whitespace is tidied when focus leaves the field, not on every keystroke, so typing is
        // never rewritten mid-word.
        nameField.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    adjustName();
                }
            }
        });
        // Every field reports key presses to refreshViews, so the register button tracks whether
        // all six fields are filled.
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
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    adjustSurname();
                }
            }
        });
        surnameField.addOnKeyListener(new FieldView.Listener() {
            @Override
            public void onKeyPressed(int charNumber) {
                refreshViews();
            }
        });

        ageField = (FieldView) view.findViewById(R.id.age_field);
        ageField.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        ageField.addOnKeyListener(new FieldView.Listener() {
            @Override
            public void onKeyPressed(int charNumber) {
                refreshViews();
            }
        });

        // Gson gets only the raw ArrayList class, so each JSON object comes back as a Gson-built
        // map of its members. Each entry is read for its key and value members below.
        ArrayList<Map<String,String>> emptyList = new ArrayList<Map<String,String>>();
        countryListMaps = new Gson().fromJson(loadJSONFromAsset(), emptyList.getClass());

        countryTags = new ArrayList<>();
        countryNames = new ArrayList<>();
        // For example, an element with key A and value B adds A to countryTags and B to
        // countryNames at the same index, which keeps the two lists aligned.
        for (int i = 0; i < countryListMaps.size(); i++) {
            Map<String, String> country = countryListMaps.get(i);
            countryTags.add(country.get("key"));
            countryNames.add(country.get("value"));
        }

        countryField = (FieldView) view.findViewById(R.id.country_field);
        // The field is not focusable, so no keyboard opens; it can only be filled through the
        // click listener's country dialog.
        countryField.getEditText().setFocusable(false);
        countryField.getEditText().setHintTextColor(getResources().getColor(R.color.disabled));
        countryField.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openCountryListDialog((EditText)v);
            }
        });
        countryField.addOnKeyListener(new FieldView.Listener() {
            @Override
            public void onKeyPressed(int charNumber) {
                refreshViews();
            }
        });

        emailField = (FieldView) view.findViewById(R.id.email_field);
        emailField.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    adjustEmail();
                }
            }
        });
        emailField.setEditInputMail();
        emailField.addOnKeyListener(new FieldView.Listener() {
            @Override
            public void onKeyPressed(int charNumber) {
                refreshViews();
            }
        });

        passwordField = (FieldView) view.findViewById(R.id.password_field);
        passwordField.setEditInputPassword();
        passwordField.addOnKeyListener(new FieldView.Listener() {
            @Override
            public void onKeyPressed(int charNumber) {
                refreshViews();
            }
        });

        registerButton = (Button) view.findViewById(R.id.register_button);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is enabled only when fields are non-empty, but verifyField still
                // checks their content, not just their presence.
                verifyField();
            }
        });

        termsAndConditions = (TextView) view.findViewById(R.id.terms_and_conditions);
        termsAndConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTermsConditionsDialog();
            }
        });
    }


    /**
     * Reads the whole country.json asset into a single buffer sized by available() and decodes it
     * as UTF-8. On IOException it prints the stack trace and returns null.
     */
    public String loadJSONFromAsset() {

        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("country.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }


    /**
     * Accepting from this dialog only records the acceptance; registration still waits for the
     * register button.
     */
    private void openTermsConditionsDialog() {

        TermsConditionsDialogBuilder.openDialog(getContext(), new TermsConditionsDialogBuilder.Listener() {
            @Override
            public void onClick() {
                hasAcceptedTerms = true;
            }
        });
    }


    /**
     * This overload lets verifyField chain registration onto acceptance through its own listener.
     */
    private void openTermsConditionsDialog(TermsConditionsDialogBuilder.Listener listerner) {

        TermsConditionsDialogBuilder.openDialog(getContext(), listerner);
    }

    /**
     * The chooser is added over fragment_container and pushed on the back stack, so pressing back
     * returns to this form with its fields intact. The listener is attached right after commit,
     * and because commit is asynchronous the chooser exists by then only as an object.
     */
    private void openChooseAvatarFragment(){

        SignUpChooseAvatarFragment signUpChooseAvatarFragment = new SignUpChooseAvatarFragment();
        getActivity().getSupportFragmentManager()
                .beginTransaction()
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


    private void refreshViews(){

        // Only presence is checked here; the content rules are left to verifyField.
        if(!nameField.isEmpty() && !surnameField.isEmpty() && !ageField.isEmpty() && !countryField.isEmpty() && !emailField.isEmpty() && !passwordField.isEmpty()){
            registerButton.setEnabled(true);
        }else{
            registerButton.setEnabled(false);
        }
    }


    private void adjustName(){
        if(!nameField.isEmpty()){
            // For example, "  Ana   Maria " becomes "Ana Maria": trim drops the spaces at the
            // ends, and the regex collapses each run of spaces to one.
            String nameTrim = nameField.getText().trim().replaceAll(" +", " ");
            nameField.getEditText().setText(nameTrim);
        }
    }


    private void adjustSurname(){
        if(!surnameField.isEmpty()){
            String surnameTrim = surnameField.getText().trim().replaceAll(" +", " ");
            surnameField.getEditText().setText(surnameTrim);
        }
    }


    private void adjustEmail(){
        if(!emailField.isEmpty()){
            // This uses the same collapse as the name fields, so inner spaces in an address are
            // reduced to one rather than removed.
            emailField.getEditText().setText(emailField.getText().trim().replaceAll(" +", " "));
        }
    }


    /**
     * The dialog writes the chosen display name into the field; the tag is looked up from that
     * name only at registration time.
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


    private void openChooseAvatarDialog() {

        final String[] items = {
            getString(R.string.signup_avatar_chose_list_1),
            getString(R.string.signup_avatar_chose_list_2)
        };

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                // Item 0 leads to the camera path and item 1 to the gallery path, matching the
                // order of the two strings in items.
                switch (item){

                    case 0: {
                            requestCameraPicture();
                        }
                    break;

                    case 1: {
                            requestGalleryPicture();
                        }
                    break;
                }
            }
        });

        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * The intent is wrapped in a chooser so the user picks which app supplies the image; the
     * result arrives in onActivityResult under PICK_IMAGE_REQUEST.
     */
    private void requestGalleryPicture() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }


    private void requestCameraPicture() {

        if(requestCameraPermission()) {
            openCamera();
        }
    }


    /**
     * No output Uri is passed, so the camera app returns only a small thumbnail in the data extra,
     * which onActivityResult reads.
     */
    private void openCamera() {
        Intent camera_intent   = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(camera_intent, CAMERA_REQUEST);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A canceled result leaves the previous avatar and the add-photo icon untouched.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == CAMERA_REQUEST) {
                avatarBitmap = (Bitmap) data.getExtras().get("data");
                // Scaling makes the longer side 200 pixels, matching the 200 by 200 bound used for
                // gallery images.
                avatarBitmap = getResizedBitmap(avatarBitmap, 200);
                userAvatar.setImageBitmap(avatarBitmap);
            }

            if (requestCode == PICK_IMAGE_REQUEST) {
                if (data != null && data.getData() != null) {
                    android.net.Uri uri = data.getData();
                    avatarBitmap = ImageUtil.decodeBitmapFromUriScaled(getActivity(), uri, 200, 200, true);
                    userAvatar.setImageBitmap(avatarBitmap);
                }
            }

            // The add icon is hidden once a picture result is accepted, so the avatar shows on its
            // own.
            chooseAvatarButton.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Keeps the aspect ratio and makes the longer side equal maxSize, which also enlarges smaller
     * images. For example, 400x300 gives a ratio of 1.33, so the width becomes 200 and the height
     * (int)(200/1.33) = 150. A square image takes the else branch and becomes maxSize by maxSize.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {

        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float)width / (float) height;

        // landscape: limit the width, otherwise limit the height
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }

        return Bitmap.createScaledBitmap(image, width, height, true);
    }


    /**
     * Accepts whole numbers from 12 to 120 inclusive. Text such as "12.5" or an empty string
     * throws NumberFormatException and counts as out of range.
     */
    private boolean isAgeInRange(String ageText) {
        try {
            int age = Integer.parseInt(ageText);
            return age >= 12 && age <= 120;
        } catch (NumberFormatException e) {
            return false;
        }
    }


    private void verifyField(){

        // Errors are collected in field order, so the first entry is the topmost failing field to
        // scroll to.
        List<FieldView> listFieldError = new ArrayList<>();
        boolean formValid = true;

        // at least two characters, no digits
        String regex = "^((?![\\d]).){2,}$";
        // The negative lookahead is checked before each character, so every character, and there
        // must be at least two, has to be a non-digit: "Jo" matches and "J0e" fails.
        Pattern pattern = Pattern.compile(regex);

        // Every error flag is cleared first, so a field corrected since the last attempt no longer
        // shows as wrong.
        nameField.setStatusError(false);
        surnameField.setStatusError(false);
        countryField.setStatusError(false);
        ageField.setStatusError(false);
        emailField.setStatusError(false);
        passwordField.setStatusError(false);

        // check name
        String nameTrim = nameField.getText().trim().replaceAll(" +", " ");
        // The cleaned text is written back before the checks, so " A " is judged as "A" and fails
        // the two-character rule.
        nameField.setText(nameTrim);

        String surnameTrim = surnameField.getText().trim().replaceAll(" +", " ");
        surnameField.setText(surnameTrim);

        // USE PATTERN
        if(nameField.isEmpty() || nameField.getText().length() < 2 || !pattern.matcher(nameField.getText()).matches()){
            nameField.setStatusError(true);
            listFieldError.add(nameField);
            formValid = false;
        }

        // check surname
        if(surnameField.isEmpty() || surnameField.getText().length() < 2 || !pattern.matcher(surnameField.getText()).matches()){
            surnameField.setStatusError(true);
            listFieldError.add(surnameField);
            formValid = false;
        }

        // check age - should be numeric
        if(ageField.isEmpty() || !isAgeInRange(ageField.getText())){
            // The age field's error title is set each time the check fails, so it always shows the
            // age message.
            ageField.setErrorTitle(getResources().getString(R.string.msg_age_error));
            ageField.setStatusError(true);
            listFieldError.add(ageField);
            formValid = false;
        }

        // check country - should not be empty
        if(countryField.isEmpty()){
            countryField.setStatusError(true);
            listFieldError.add(countryField);
            formValid = false;
        }

        // check email - should be valid
        if(!AuthenticationUtil.isEmailValid(emailField)){
            emailField.setErrorTitle(getResources().getString(R.string.signup_email_error_title));
            emailField.setStatusError(true);
            listFieldError.add(emailField);
            formValid = false;
        }

        // check password - should be valid
        if(!AuthenticationUtil.isPasswordValid(passwordField)){
            // The specific password message is chosen before the error state is shown.
            passwordNotValid();
            passwordField.setStatusError(true);
            listFieldError.add(passwordField);
            formValid = false;
        }

        // When the form is valid and the terms were accepted earlier, registration goes ahead at
        // once. Otherwise the terms dialog is shown, and registration runs from its accept
        // callback.
        if(!formValid){
            scrollToError(listFieldError.get(0));

        }else{
            if(!hasAcceptedTerms){

                openTermsConditionsDialog(new TermsConditionsDialogBuilder.Listener() {
                    @Override
                    public void onClick() {

                        hasAcceptedTerms = true;

                        continueRegistration();
                    }
                });
            }else {

                continueRegistration();
            }
        }
    }


    private void scrollToError(View targetView) {

        // Asks the parent to bring the field into view; a ScrollView parent does this by scrolling
        // to it.
        targetView.getParent().requestChildFocus(targetView, targetView);
    }


    /**
     * Length is checked before spaces, so a password that fails both shows only the length
     * message. If neither sub-check fails, the current title is kept.
     */
    private void passwordNotValid(){

        if(!AuthenticationUtil.isPasswordValidLong(passwordField)) {

            passwordField.setErrorTitle(getString(R.string.signup_password_error_text_long));

        }else if(!AuthenticationUtil.isPasswordValidSpace(passwordField)) {

            passwordField.setErrorTitle(getString(R.string.signup_password_error_text_space));
        }
    }


    private void continueRegistration(){


        // This stays null when there is no avatar, and the request is then made with a null
        // picture part.
        MultipartBody.Part body = null;

        if(avatarBitmap != null){
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The avatar is sent as JPEG at quality 100 in form field picture, with file name
            // avatar.jpeg.
            avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            RequestBody requestFile =
                    RequestBody.create(MediaType.parse("multipart/form-data"), byteArray);

            body = MultipartBody.Part.createFormData("picture", "avatar.jpeg", requestFile);
        }

        String name = nameField.getText();
        String surname = surnameField.getText();
        String age = ageField.getText();
        // The server receives the country tag, not the displayed name: the name's index in
        // countryNames selects the tag at the same index in countryTags.
        String country = countryTags.get(countryNames.indexOf(countryField.getText()));
        String email = emailField.getText();
        String password = passwordField.getText();


        RequestBody nameReq = RequestBody.create(MediaType.parse("text/plain"), name);
        RequestBody surnameReq = RequestBody.create(MediaType.parse("text/plain"), surname );
        RequestBody ageReq = RequestBody.create(MediaType.parse("text/plain"), age);
        RequestBody countryReq = RequestBody.create(MediaType.parse("text/plain"), country);
        RequestBody emailReq = RequestBody.create(MediaType.parse("text/plain"), email);
        RequestBody passwordReq = RequestBody.create(MediaType.parse("text/plain"), password);

        // The loading dialog is shown before the call is queued and dismissed when a response
        // arrives.
        final android.support.v7.app.AlertDialog progressDialog = LoadingDialog.showDialog(getActivity());
        Call<BasicResponse<EmptyResponse>> call = ApiAdapterBuilder.getApiAdapter().registerUser(
                nameReq, surnameReq, ageReq, countryReq, emailReq, passwordReq, body );

        call.enqueue(new Callback<BasicResponse<EmptyResponse>>() {
            @Override
            public void onResponse(Call<BasicResponse<EmptyResponse>> call, Response<BasicResponse<EmptyResponse>> response) {

                progressDialog.dismiss();
                if (response.body() != null)
                    Log.d(TAG, "onResponse: " + response.body().toString());

                // Error code AC2 is shown as an email field error using the server's message. Any
                // other refusal, or an answer without a body, is shown as a message; only an OK
                // response is passed to the listener.
                if(response.body() != null && "AC2".equals(response.body().error_code)){

                    emailField.setErrorTitle(response.body().error_message);
                    emailField.setStatusError(true);

                }else if(response.body() == null){

                    Toast.makeText(progressDialog.getContext(), R.string.error_connection, Toast.LENGTH_LONG).show();

                }else if(!ApiList.OK.equals(response.body().status)){

                    Toast.makeText(progressDialog.getContext(), response.body().error_message, Toast.LENGTH_LONG).show();

                }else {

                    mCallback.openRegistrationCompleted();
                }
            }

            @Override
            public void onFailure(Call<BasicResponse<EmptyResponse>> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(progressDialog.getContext(), R.string.error_connection, Toast.LENGTH_LONG).show();
            }
        });
    }


}
