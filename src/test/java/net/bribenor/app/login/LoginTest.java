/*
 * Logs in through LoginActivity against the server state from the base test class. open builds a
 * fresh activity, and tearDown destroys the most recent one after each test. logInWith fills both
 * fields and presses the login button, which must then be enabled. marked reads a field's error
 * icon. The tests cover a stored session and token, the remembered email, a wrong password, an
 * answer arriving after a rotation, and the confirmation flow for an unconfirmed account.
 */
package net.bribenor.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.bribenor.app.R;
import net.bribenor.app.StandInTest;
import net.bribenor.app.home.HomeActivity;
import net.bribenor.app.manager.User;
import net.bribenor.app.manager.UserSessionManager;
import net.bribenor.resources.views.FieldView;
import net.bribenor.stub.State;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Log in from LoginActivity, as the launcher opens it, against the stand-in web service.
 */
public class LoginTest extends StandInTest {

    private ActivityController<LoginActivity> controller;

    @After
    public void tearDown() {
        // A test that reopens the activity destroys the first one itself, so tearDown handles only
        // the last.
        controller.pause().stop().destroy();
    }

    private LoginActivity open() {
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        return controller.get();
    }

    private FieldView field(int id) {
        return (FieldView) controller.get().findViewById(id);
    }

    /** Types the address and password and presses the login button, which they must enable. */
    private void logInWith(String email, String password) {
        field(R.id.email_field).setText(email);
        field(R.id.password_field).setText(password);
        View button = controller.get().findViewById(R.id.login_button);
        // The enabled check fails the test if the typed values leave the button disabled.
        assertTrue(button.isEnabled());
        button.performClick();
    }

    private static boolean marked(FieldView field) {
        return field.findViewById(R.id.error_image_view).getVisibility() == View.VISIBLE;
    }

    @Test
    public void logInStoresSessionOpensHomeAndRemembersEmail() throws Exception {
        final LoginActivity login = open();
        View button = login.findViewById(R.id.login_button);
        // The button starts disabled and stays disabled with the email alone.
        assertFalse(button.isEnabled());
        field(R.id.email_field).setText(ANNA);
        assertFalse(button.isEnabled());
        // Spaces around the address must not stop the login.
        logInWith(" " + ANNA + " ", PASSWORD);
        waitUntil(() -> login.isFinishing());

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        User user = UserSessionManager.getInstance().getUser(login);
        // The session's user id must match the account, and the server's token map must tie the
        // stored token to that same account.
        synchronized (server.getState()) {
            State.Account anna = server.getState().account(ANNA);
            assertEquals(anna.id, user.getId());
            assertEquals(anna.id, server.getState().tokens.get(user.token));
        }
        // getToken returns the stored token with a "Bearer " prefix.
        assertEquals("Bearer " + user.token, UserSessionManager.getInstance().getToken(login));

        // After destroying and reopening, the email field is filled again with the address without
        // its spaces.
        controller.pause().stop().destroy();
        open();
        assertEquals(ANNA, field(R.id.email_field).getText());
    }

    @Test
    public void wrongPasswordMarksEmail() throws Exception {
        final LoginActivity login = open();
        logInWith(ANNA, "Wrong1234");
        // A wrong password marks the email field, starts no activity and stores no session.
        waitUntil(() -> marked(field(R.id.email_field)));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(UserSessionManager.getInstance().isLogged(login));
    }

    @Test
    public void answerAfterARotationIsDropped() throws Exception {
        open();
        // The click and the recreate both happen while the server state is locked. A login answer
        // that needs that state can therefore arrive only after the first activity is gone.
        synchronized (server.getState()) {
            logInWith(ANNA, PASSWORD);
            controller.recreate();
        }
        // the stand-in's answer reaches the main looper, and runs there
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) Thread.sleep(10);
        // The loop waited up to 10 s for a task to reach the main looper. idle then runs it, and
        // the recreated activity must not finish, so the answer meant for the old one is dropped.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void unconfirmedAccountSendsConfirmationAgain() throws Exception {
        // Before login, the account is made unconfirmed with a known confirmation code.
        synchronized (server.getState()) {
            State.Account anna = server.getState().account(ANNA);
            anna.confirmed = false;
            anna.confirmCode = "c0de";
        }
        // System.out is swapped so the server's printed mail can be read, and the finally block
        // restores it.
        PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each printed line visible to the poll below straight away.
        System.setOut(new PrintStream(printed, true));
        try {
            final LoginActivity login = open();
            logInWith(ANNA, PASSWORD);
            waitUntil(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.send_button) != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // An unconfirmed account opens a dialog instead of marking the email field.
            assertFalse(marked(field(R.id.email_field)));
            dialog.findViewById(R.id.send_button).performClick();
            // The mail line must hold a confirmation address built from the server's base URL and
            // the code set above.
            waitUntil(() -> printed.toString().contains("[mail to " + ANNA + "] Confirm your account: "
                    + server.getBaseUrl() + "/account/confirm?code=c0de"));
            assertFalse(dialog.isShowing());
            // Sending the confirmation closes the dialog and opens no other activity.
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            System.setOut(out);
        }
    }
}
