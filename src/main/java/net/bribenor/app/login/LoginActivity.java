/*
 * Wires LoginFragment's one callback to a second fragment transaction; both fragments use
 * fragment_container, so only one of them shows at a time.
 */
package net.bribenor.app.login;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import net.bribenor.app.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Hosts LoginFragment; "forgot password" replaces it with ForgotPasswordFragment on the back
 * stack, so Back returns to the login form.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // Runs on every create, so a fresh LoginFragment replaces whatever fragment is in the
        // container.
        openLoginFragment();
    }

    private void openLoginFragment() {
        LoginFragment loginFragment = LoginFragment.newInstance();
        // The listener is set before the commit, so it is in place before the fragment is shown
        // and can be tapped.
        loginFragment.setListener(new LoginFragment.Listener() {
            @Override
            public void onForgotPasswordClick() {
                openForgotPasswordFragment();
            }
        });
        // No back stack entry here, so Back from the login form leaves the activity instead of
        // showing an empty container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, loginFragment, LoginFragment.TAG).commit();
    }

    private void openForgotPasswordFragment() {
        ForgotPasswordFragment forgotPasswordFragment = ForgotPasswordFragment.newInstance();
        forgotPasswordFragment.setListener(new ForgotPasswordFragment.Listener() {});
        // Only this replace is recorded, so popping it brings back the LoginFragment that it took
        // out.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, forgotPasswordFragment, ForgotPasswordFragment.TAG)
                .addToBackStack(ForgotPasswordFragment.TAG)
                .commit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy needs the wrapped context so inflated views get its fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
