/*
 * Lets the user enter a new password twice and save it. Each key press in either field
 * re-evaluates whether the save button is enabled. A tap on the button validates both fields and
 * sets error titles and states. Only when both checks pass is the second field's text sent to the
 * server together with the session token. On a successful response the hosting activity is sent
 * back and a toast confirms. The error-response and failure handlers are empty here.
 */
package net.bribenor.app.myprofile;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import net.bribenor.app.R;
import net.bribenor.app.manager.UserSessionManager;
import net.bribenor.app.util.AuthenticationUtil;
import net.bribenor.resources.views.FieldView;
import net.bribenor.service.API.BasicResponse;
import net.bribenor.service.API.ChangePasswordCall;
import net.bribenor.service.API.EmptyResponse;
import net.bribenor.service.ApiAdapterBuilder;
import net.bribenor.service.SafariCallback;

import retrofit2.Call;
import retrofit2.Response;

public class ChangePasswordFragment extends Fragment {

    /**
     * Tag under which ChangePasswordActivity adds this fragment, so it can be looked up by tag.
     */
    public static final String TAG = ChangePasswordFragment.class.getSimpleName();
    private Toolbar toolbar;
    private Listener mCallback;
    private FieldView newPasswordField;
    private FieldView repeatNewPasswordField;
    private Button saveButton;

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_password_fragment, container, false);
    }

    public void setListener(Listener listener) {
        this.mCallback = listener;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before setDefault, because setDefault uses the field references that
        // initViews assigns.
        initToolbar(view);
        initViews(view);
        setDefault();
    }

    private void initToolbar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // An empty built-in title keeps the toolbar from showing its own text. The visible title
        // goes into the custom toolbar_title view instead.
        toolbar.setTitle("");
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.change_password_text);
        toolbar.setNavigationIcon(R.drawable.arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow finishes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    private void initViews(View view) {
        newPasswordField = (FieldView) view.findViewById(R.id.new_password_field);
        // The character count passed in is ignored; refreshViews only checks whether each field is
        // empty.
        newPasswordField.addOnKeyListener(new FieldView.Listener() {
            @Override
            public void onKeyPressed(int charNumber) {
                refreshViews();
            }
        });
        repeatNewPasswordField = (FieldView) view.findViewById(R.id.repeat_new_password_field);
        repeatNewPasswordField.addOnKeyListener(new FieldView.Listener() {
            @Override
            public void onKeyPressed(int charNumber) {
                refreshViews();
            }
        });

        // Until the first key press calls refreshViews, the button keeps whatever enabled state
        // the layout gives it.
        saveButton = (Button)view.findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyField();
            }
        });

    }

    private void setDefault(){
        newPasswordField.getEditText().setHint(R.string.new_password_txt);
        repeatNewPasswordField.getEditText().setHint(R.string.repeat_new_password_txt);
        newPasswordField.setEditInputPassword();
        repeatNewPasswordField.setEditInputPassword();
    }

    /**
     * The button is enabled only while both fields have text. For example, text in the new field
     * with the repeat field empty leaves it disabled.
     */
    private void refreshViews(){
        if (!newPasswordField.isEmpty() && !repeatNewPasswordField.isEmpty()) {
            saveButton.setEnabled(true);
        } else {
            saveButton.setEnabled(false);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void verifyField(){
        // Both checks always run, so both fields can show errors after one tap. The error states
        // are cleared first, so a field that has been fixed since the last tap loses its error
        // state.
        boolean formValid = true;
        newPasswordField.setStatusError(false);
        repeatNewPasswordField.setStatusError(false);
        if (!AuthenticationUtil.isPasswordValid(newPasswordField)) {
            passwordNotValid();
            newPasswordField.setStatusError(true);
            formValid = false;
        }
        // Exact, case-sensitive String.equals comparison: "Abc1" against "abc1" counts as a
        // mismatch.
        if(!repeatNewPasswordField.getText().equals(newPasswordField.getText())){
            repeatNewPasswordField.setErrorTitle(getString(R.string.signup_password_error_doesnt_match));
            repeatNewPasswordField.setStatusError(true);
            formValid = false;
        }

       if(formValid){
           continueChangePassword();
       }

    }

    /**
     * Chooses the error title for an invalid password: the length check is tried first, then the
     * space check. If isPasswordValid failed for a reason that neither of these two checks
     * reports, no title is set here.
     */
    private void passwordNotValid() {
        if (!AuthenticationUtil.isPasswordValidLong(newPasswordField)) {
            newPasswordField.setErrorTitle(getString(R.string.signup_password_error_text_long));
        } else if (!AuthenticationUtil.isPasswordValidSpace(newPasswordField)) {
            newPasswordField.setErrorTitle(getString(R.string.signup_password_error_text_space));
        }
    }

    public interface Listener {

    }

    private void continueChangePassword(){

        String token = UserSessionManager.getInstance().getToken(getContext());

        // Sends the repeat field's text. verifyField only calls this method after checking that
        // the repeat text equals the new password's text.
        ChangePasswordCall json = new ChangePasswordCall(repeatNewPasswordField.getText());
        Call<BasicResponse<EmptyResponse>> call = ApiAdapterBuilder.getApiAdapter().changePassword(token,json);
        call.enqueue(new SafariCallback<EmptyResponse>(getContext(),true,true) {
            @Override
            public void onSuccess(Call<BasicResponse<EmptyResponse>> call, Response<BasicResponse<EmptyResponse>> response) {
                // The response may arrive after the fragment is detached. getActivity() then
                // returns null, so the handler stops before using it.
                if (getActivity() == null) return;
                // The fragment was added with replace and no back stack, so a back press here
                // finishes the hosting activity. The toast still uses that activity as its
                // context.
                getActivity().onBackPressed();
                Toast.makeText(getActivity(),"Password Changed successfully",Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onResponseKO(Call<BasicResponse<EmptyResponse>> call, Response<BasicResponse<EmptyResponse>> response) {

            }

            @Override
            public void onFail(Call<BasicResponse<EmptyResponse>> call, Throwable t) {

            }
        });

    }


}
