/*
 * Opens the password-change screen. getIntent builds a plain intent with no extras. onCreate
 * inflates the container layout and places a new ChangePasswordFragment into it. The base context
 * is wrapped with Calligraphy for fonts.
 */
package net.bribenor.app.myprofile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import net.bribenor.app.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChangePasswordActivity extends AppCompatActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, ChangePasswordActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // This runs on every creation, including a recreation after the system has restored the
        // fragment. In that case replace swaps in a fresh instance under the same tag.
        openFragment();
    }

    private void openFragment() {
        ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, changePasswordFragment, ChangePasswordFragment.TAG).commit();
        // Set after commit; the commit only runs later, so the fragment has its listener before it
        // is attached.
        changePasswordFragment.setListener(new ChangePasswordFragment.Listener() {});
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
