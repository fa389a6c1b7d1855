/*
 * Shows the splash layout and at once sends the user on: to HomeActivity when UserSessionManager
 * reports a logged-in session, otherwise to LoginActivity. Each open method starts the next screen
 * and then calls finish, so Back from the next screen does not return to the splash.
 */
package net.bribenor.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Calendar;

import net.bribenor.app.home.HomeActivity;
import net.bribenor.app.login.LoginActivity;
import net.bribenor.app.manager.UserSessionManager;
import net.bribenor.app.util.DateUtil;

public class SplashActivity extends AppCompatActivity {

    private final String TAG = this.getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        // The check runs on every creation, so the route follows the session state at that moment.
        if (UserSessionManager.getInstance().isLogged(this)) {
            openDashBoardActivity();
        } else {
            openLoginActivity();
        }
    }

    /**
     * Returns true only when the current time in milliseconds is strictly later than
     * DateUtil.getDDay(); equal times give false. Not called by onCreate.
     */
    private boolean checkDay() {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long dayOfRelease = DateUtil.getDDay();
        if (currentTime > dayOfRelease) return true;
        else return false;
    }

    private void openBlankActivity() {
        startActivity(
                new Intent(this,
                        BlankActivity.class));
        finish();
    }

    private void openLoginActivity() {
        startActivity(
                new Intent(this,
                        LoginActivity.class));
        finish();
    }

    private void openDashBoardActivity() {
        startActivity(
                new Intent(this,
                        HomeActivity.class));
        finish();
    }
}
