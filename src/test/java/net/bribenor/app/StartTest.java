package net.bribenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import net.bribenor.app.home.HomeActivity;
import net.bribenor.app.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start: SplashActivity, the launcher, opens the login or, with a stored session, home.
 * The README's start command runs this class and it prints the screen that opened.
 */
public class StartTest extends StandInTest {

    private Intent start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashActivity opened " + next.getComponent().getShortClassName());
        return next;
    }

    @Test
    public void withoutSessionOpensLoginForm() {
        Intent next = start();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.login_button));
    }

    @Test
    public void withStoredUserOpensHome() {
        logIn(ANNA);
        assertEquals(HomeActivity.class.getName(), start().getComponent().getClassName());
    }
}
