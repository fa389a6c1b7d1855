/*
 * Handles email-and-password login, then stores the session and opens the home screen. The email
 * field is pre-filled from the last saved address, and each key press in either field updates the
 * login button's enabled state and the logo image. A login attempt comes from the login button or
 * the keyboard's Done action on the password field; both trim the email and request a token. An
 * error body carrying code AC4 offers to resend the confirmation mail; any other error marks the
 * email field.
 */
package net.bribenor.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import net.bribenor.app.R;
import net.bribenor.app.home.HomeActivity;
import net.bribenor.app.manager.User;
import net.bribenor.app.manager.UserSessionManager;
import net.bribenor.app.signup.SignUpActivity;
import net.bribenor.app.util.KeyBoardUtil;
import net.bribenor.app.util.SaveDataUtil;
import net.bribenor.resources.SendConfirmationDialogBuilder;
import net.bribenor.resources.views.FieldView;
import net.bribenor.service.API.BasicResponse;
import net.bribenor.service.API.EmptyResponse;
import net.bribenor.service.API.LoginResponse;
import net.bribenor.service.ApiAdapterBuilder;
import net.bribenor.service.LoadingDialog;
import net.bribenor.service.SafariCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginFragment extends Fragment {

    public static final String TAG = LoginFragment.class.getSimpleName ();
    private Listener mCallback;
    private FieldView nameField;
    private FieldView surnameField;
    private FieldView emailField;
    private FieldView passwordField;
    private Button loginButton;
    private ImageView logoImageView;


    private enum LogoMode {
        INACTIVE,
        ACTIVE
    }

    public static LoginFragment newInstance () {
        return new LoginFragment();
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate (R.layout.fragment_login, container, false);
    }

    public void setListener (Listener listener) {
        this.mCallback = listener;
    }

    @Override
    public void onViewCreated (View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated (view, savedInstanceState);

        initViews (view);
        setDefault ();
    }

    private void setDefault () {
        // SaveDataUtil.getMail returns the address stored by saveUserAndOpenHome after the last
        // successful login, and the field is filled only when one exists.
        if ( SaveDataUtil.getMail (getActivity ()) != null ){
            emailField.setText (SaveDataUtil.getMail (getActivity ()));
        }
    }

    private void initViews (View view) {
        RelativeLayout layout = (RelativeLayout) view.findViewById (R.id.root);

        logoImageView = (ImageView) view.findViewById (R.id.logo);

        emailField = (FieldView) view.findViewById (R.id.email_field);
        emailField.setEditInputMail ();
        emailField.addOnKeyListener (new FieldView.Listener () {
            @Override
            public void onKeyPressed (int charNumber) {
                refreshViews ();
            }
        });

        passwordField = (FieldView) view.findViewById (R.id.password_field);
        passwordField.setEditInputPassword ();
        passwordField.setImeDone ();
        passwordField.addOnKeyListener (new FieldView.Listener () {
            @Override
            public void onKeyPressed (int charNumber) {
                refreshViews ();
            }
        });
        // Only IME_ACTION_DONE is consumed: the keyboard closes and a login starts. Returning
        // false for other actions leaves them to the default handling.
        passwordField.getEditText ().setOnEditorActionListener (new TextView.OnEditorActionListener () {
            @Override
            public boolean onEditorAction (TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if ( actionId == EditorInfo.IME_ACTION_DONE ){
                    KeyBoardUtil.closeKeyboard (getActivity (),  passwordField.getWindowToken ());
                    verifyField ();
                    handled = true;
                }
                return handled;
            }
        });

        final TextView forgotPasswordButton = (TextView) view.findViewById (R.id.forgot_password);
        forgotPasswordButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                Log.d(TAG, "The forgot password text view is activated? " + forgotPasswordButton.isActivated());
                // The hosting component must call setListener before this click, because the
                // forgot-password flow is handed to mCallback.
                mCallback.onForgotPasswordClick ();
            }
        });

        loginButton = (Button) view.findViewById (R.id.login_button);
        loginButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                verifyField ();
            }
        });

        Button signUpButton = (Button) view.findViewById (R.id.sign_up_button);
        signUpButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                openSignUpActivity ();
            }
        });
    }

    private void openSignUpActivity () {
        startActivity (new Intent (getActivity (), SignUpActivity.class));
    }

    private void verifyField () {

        // Writing the trimmed text back into the field means continueLogin reads, and
        // saveMail later stores, the trimmed address. No other check runs before the request.
        emailField.getEditText ().setText (emailField.getText ().trim ());
        continueLogin ();
    }

    private void refreshViews () {
        // The button needs both fields non-empty, while the logo goes inactive only when both are
        // empty. With only an email typed, the button is disabled but the logo is active.
        if  ( !emailField.isEmpty () && !passwordField.isEmpty () ){
            loginButton.setEnabled (true);
        } else {
            loginButton.setEnabled (false);
        }

        if ( emailField.isEmpty () && passwordField.isEmpty () ){
            setLogoMode (LogoMode.INACTIVE);
        } else {
            setLogoMode (LogoMode.ACTIVE);
        }
    }

    private void setLogoMode (LogoMode logoMode) {
        // Both enum values set a drawable in the switch, so the initial 0 is always overwritten
        // before setImageResource.
        int logoRes = 0;

        switch (logoMode){
            case INACTIVE: {
                logoRes = R.drawable.ono_login_logo_inactive;
            }
            break;

            case ACTIVE: {
                logoRes = R.drawable.ono_login_logo_active;
            }
            break;
        }

        logoImageView.setImageResource (logoRes);
    }

    private void continueLogin () {
        String email = emailField.getText ();
        String password = passwordField.getText ();
        final AlertDialog progressDialog = LoadingDialog.showDialog (getActivity ());
        // The literal "password" goes first, followed by the raw email and password from the
        // fields.
        Call<LoginResponse> call = ApiAdapterBuilder.getApiAdapter ().requestToken ("password", email, password);
        call.enqueue (new Callback<LoginResponse> () {
            @Override
            public void onResponse (Call<LoginResponse> call, Response<LoginResponse> response) {
                if ( getActivity () == null ) return;
                // The progress dialog is dismissed on both the response and failure paths before
                // the outcome is handled.
                progressDialog.dismiss ();
                LoginResponse loginResponse = response.body();

                // A null body means the server did not return a successful LoginResponse, so the
                // raw error body is searched as text instead.
                if (loginResponse == null) {
                    // read the error body content to detect an unconfirmed account
                    String errorBody;
                    try {
                        errorBody = response.errorBody().string();
                    } catch (IOException e) {
                        // If the error body can't be read, the empty string matches no code, and
                        // the email field is marked as an error.
                        errorBody = "";
                    }
                    // Only an error body containing "error":"AC4" opens the resend-confirmation
                    // dialog; any other failed response just marks the email field.
                    if (errorBody.contains("\"error\":\"AC4\"")) {
                        openSendConfirmationDialog();

                    } else {
                        emailField.setStatusError (true);
                    }
                } else {
                    saveUserAndOpenHome(loginResponse);
                }
            }

            @Override
            public void onFailure (Call<LoginResponse> call, Throwable t) {
                if ( getActivity () == null ) return;
                progressDialog.dismiss ();
                // A network failure clears the email error state, because the credentials were
                // never judged, and shows a connection message instead.
                emailField.setStatusError (false);
                Toast.makeText (getActivity (), "Connection error", Toast.LENGTH_SHORT).show ();
            }
        });
    }

    private void openSendConfirmationDialog () {
        SendConfirmationDialogBuilder.openDialog (getActivity (), new SendConfirmationDialogBuilder.Listener () {
            @Override
            public void onSendClick () {
                // The email is read when Send is clicked, not when the dialog opens, so it is
                // whatever the field holds at that moment.
                String email = emailField.getText ();
                Call<BasicResponse<EmptyResponse>> call = ApiAdapterBuilder.getApiAdapter ().sendConfirmationMail (email);
                call.enqueue (new SafariCallback<EmptyResponse> (getContext (), true, false) {
                    @Override
                    public void onSuccess (Call<BasicResponse<EmptyResponse>> call, Response<BasicResponse<EmptyResponse>> response) {

                    }

                    @Override
                    public void onResponseKO (Call<BasicResponse<EmptyResponse>> call, Response<BasicResponse<EmptyResponse>> response) {
                        if ( getActivity () == null ) return;
                        Toast.makeText (getActivity (), "Send Confirmation Mail - Failed", Toast.LENGTH_SHORT).show ();
                    }

                    @Override
                    public void onFail (Call<BasicResponse<EmptyResponse>> call, Throwable t) {
                        if ( getActivity () == null ) return;
                        Toast.makeText (getActivity (), "Send Confirmation Mail - Failed", Toast.LENGTH_SHORT).show ();
                    }
                });
            }
        });
    }

    private void saveUserAndOpenHome (LoginResponse response) {
        // The email is saved before the session is stored, so setDefault pre-fills it on the next
        // visit to this screen.
        SaveDataUtil.saveMail (getActivity (), emailField.getText ());
        AlertDialog loading = LoadingDialog.showDialog (getContext ());
        // The session user is built from the response's access_token and id, and
        // UserSessionManager stores it for later token lookups.
        User user = new User (response.access_token, response.id);
        UserSessionManager.getInstance ().setUser (getActivity (), user);
        loading.dismiss ();
        openHomeActivity ();
    }

    private void openHomeActivity () {
        getActivity ().startActivity (new Intent (getActivity (), HomeActivity.class));
        // Finishing the activity after starting HomeActivity removes login from the back stack.
        getActivity ().finish ();
    }

    public interface Listener {
        void onForgotPasswordClick ();
    }
}
