package net.bribenor.app.signup;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import net.bribenor.app.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Hosts SignUpFragment in fragment_container, where the avatar chooser is added over it. Started
 * from the login screen, which stays below, so finishing returns to login.
 */
public class SignUpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        openFragment();
    }

    private void openFragment() {
        SignUpFragment signUpFragment = SignUpFragment.newInstance();
        signUpFragment.setListener(new SignUpFragment.Listener() {
            @Override
            public void openRegistrationCompleted() {
                // The account can log in only once the e-mail's link has confirmed it.
                Toast.makeText(SignUpActivity.this, R.string.signup_registration_completed, Toast.LENGTH_LONG).show();
                finish();
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, signUpFragment, SignUpFragment.TAG).commit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy needs the wrapped context so inflated views get its fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
