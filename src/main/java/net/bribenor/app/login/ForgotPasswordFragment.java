/*
 * Collects an email address and asks the server to send a password-reset email. Each key press in
 * the email field enables the reset button only when the field is non-empty, and losing focus
 * tidies the typed spacing. Pressing reset runs verifyField, which checks the address with
 * AuthenticationUtil and only then calls continueResetPassword. A success shows a toast and goes
 * back; server error codes map to specific messages.
 */
package net.bribenor.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import net.bribenor.app.R;
import net.bribenor.app.manager.UserSessionManager;
import net.bribenor.app.util.AuthenticationUtil;
import net.bribenor.resources.views.FieldView;
import net.bribenor.service.API.BasicResponse;
import net.bribenor.service.API.EmptyResponse;
import net.bribenor.service.API.ForgotPasswordCall;
import net.bribenor.service.ApiAdapterBuilder;
import net.bribenor.service.SafariCallback;

import retrofit2.Call;
import retrofit2.Response;

public class ForgotPasswordFragment extends Fragment {

    public static final String TAG = ForgotPasswordFragment.class.getSimpleName();
    private Listener mCallback;
    private ImageView cancelButton;
    private FieldView emailField;
    private Button resetButton;

    public static ForgotPasswordFragment newInstance () {

        Bundle args = new Bundle ();
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        fragment.setArguments (args);
        return fragment;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
    }

    public void setListener (Listener listener) {
        this.mCallback = listener;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate (R.layout.reset_password_layout, container, false);
    }

    @Override
    public void onViewCreated (View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated (view, savedInstanceState);
        cancelButton = (ImageView) view.findViewById (R.id.close_button);
        cancelButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // Cancel opens LoginActivity and finishes the current activity, so Back does not
                // return to this screen.
                startActivity (new Intent (getActivity (), LoginActivity.class));
                getActivity ().finish ();
            }
        });

        emailField = (FieldView) view.findViewById (R.id.email_field);
        emailField.getEditText ().setHint (R.string.signup_email_hint);
        emailField.setEditInputMail ();
        emailField.getEditText ().setOnFocusChangeListener (new View.OnFocusChangeListener () {
            @Override
            public void onFocusChange (View v, boolean hasFocus) {
                if ( !hasFocus ){
                    adjustEmail ();
                }
            }
        });

        emailField.addOnKeyListener (new FieldView.Listener () {
            @Override
            public void onKeyPressed (int charNumber) {
                refreshEmailView ();
            }
        });

        resetButton = (Button)view.findViewById (R.id.reset_button);
        resetButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                verifyField ();
            }
        });
    }

    /**
     * Trims the ends and collapses each run of spaces into one, so "  a  b " becomes "a b"; an
     * empty field is left unchanged.
     */
    private void adjustEmail () {
        if ( !emailField.isEmpty () ){
            emailField.getEditText ().setText (emailField.getText ().trim ().replaceAll (" +", " "));
        }
    }

    /**
     * The button state follows only emptiness, not format: one typed character enables it, and
     * format is checked later in verifyField.
     */
    private void refreshEmailView () {
        if  ( !emailField.isEmpty () ){
            resetButton.setEnabled (true);
        } else {
            resetButton.setEnabled (false);
        }
    }

    private void verifyField () {
        boolean formValid = true;

        // The error state is cleared first, so a valid address after an earlier failure no longer
        // shows as wrong.
        emailField.setStatusError (false);

        if( !AuthenticationUtil.isEmailValid (emailField) ){
            emailField.setStatusError (true);
            formValid = false;
        }

        if ( formValid ){
            continueResetPassword ();
        }

    }

    private void continueResetPassword () {
        // The session token is sent along even though the user is not logged in at this point; the
        // email comes from the field exactly as it stands when reset is pressed.
        String token = UserSessionManager.getInstance ().getToken (getContext ());
        ForgotPasswordCall forgotPasswordCall = new ForgotPasswordCall (emailField.getText ());
        Call<BasicResponse<EmptyResponse>> call = ApiAdapterBuilder.getApiAdapter ().forgotPassword (token, forgotPasswordCall);
        call.enqueue (new SafariCallback<EmptyResponse> (getContext (), true, true) {
            @Override
            public void onSuccess (Call<BasicResponse<EmptyResponse>> call, Response<BasicResponse<EmptyResponse>> response) {
                if ( getActivity () == null ) return;
                Toast.makeText (getActivity (), "Reset email sent successfully", Toast.LENGTH_SHORT).show ();
                // Going back is delegated to the activity, so where the user lands depends on the
                // back stack.
                getActivity ().onBackPressed ();
            }

            @Override
            public void onResponseKO (Call<BasicResponse<EmptyResponse>> call, Response<BasicResponse<EmptyResponse>> response) {
                if ( getActivity () == null ) return;
                // error_code is compared as a string: "AC1" and "AC5" get their own messages, and
                // any other code, including an unknown one, falls to "Generic Error".
                switch ( response.body ().error_code ){
                    case "AC1":
                        Toast.makeText (getActivity (), "User email not registered", Toast.LENGTH_SHORT).show ();
                    break;
                    case "AC5":
                        Toast.makeText (getActivity (), "Invalid email address", Toast.LENGTH_SHORT).show ();
                    break;
                    default:
                        Toast.makeText (getActivity (), "Generic Error", Toast.LENGTH_SHORT).show ();
                    break;
                }
            }

            @Override
            public void onFail (Call<BasicResponse<EmptyResponse>> call, Throwable t) {
            }
        });
    }

    public interface Listener {

    }
}
