/*
 * Each test builds LoginActivity, taps the forgot-password link and idles the main looper so the
 * reset form replaces the login form. reset types an address, presses the reset button (which must
 * be enabled) and returns the toast text once one appears. emailMarked reads the field's error
 * icon. The tests cover the check made before any request, error messages from the server, an
 * answer dropped after going back, and the return to the login form on success.
 */
package net.bribenor.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import net.bribenor.app.R;
import net.bribenor.app.StandInTest;
import net.bribenor.resources.views.FieldView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Forgot password, opened from the login form's link, against the stand-in web service.
 */
public class ForgotPasswordTest extends StandInTest {

    private ActivityController<LoginActivity> controller;
    private LoginActivity login;

    @Before
    public void openForgotPassword() {
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        login = controller.get();
        login.findViewById(R.id.forgot_password).performClick();
        // Idling runs the fragment transaction so the reset form is showing before any test
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private FieldView emailField() {
        return (FieldView) login.findViewById(R.id.email_field);
    }

    /** Types the address and presses reset; returns the text of the toast that answers. */
    private String reset(String email) throws Exception {
        // Clearing old toasts makes the poll wait for this call's toast instead of returning an
        // earlier one.
        ShadowToast.reset();
        emailField().setText(email);
        View button = login.findViewById(R.id.reset_button);
        assertTrue(button.isEnabled());
        button.performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private boolean emailMarked() {
        return emailField().findViewById(R.id.error_image_view).getVisibility() == View.VISIBLE;
    }

    @Test
    public void malformedAddressIsMarkedBeforeAnyCall() {
        // No login button means the login form is not showing.
        assertNull(login.findViewById(R.id.login_button));
        emailField().setText("anna.example.com");
        login.findViewById(R.id.reset_button).performClick();
        // After idling, the absence of both a dialog and a toast shows that no request was sent
        // for the malformed address.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(emailMarked());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverErrorsToastTheirMessages() throws Exception {
        // This address passes the local check but is rejected by the server, so the server's
        // message is toasted.
        assertEquals("Invalid email address", reset("anna@example.c"));
        assertEquals("User email not registered", reset("nobody@example.com"));
        // Server errors only toast. The field is not marked and the reset form stays.
        assertFalse(emailMarked());
        assertNull(login.findViewById(R.id.login_button));
    }

    @Test
    public void answerAfterGoingBackIsDropped() throws Exception {
        emailField().setText(ANNA);
        login.findViewById(R.id.reset_button).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Going back while the request is pending, the loading dialog must still close and the
        // login form must show.
        login.getSupportFragmentManager().popBackStackImmediate();
        waitUntil(() -> !loading.isShowing());
        assertTrue(login.findViewById(R.id.login_button).isShown());
    }

    @Test
    public void successToastsAndGoesBackToLogin() throws Exception {
        // On success the reset form is popped, so its button is gone and the login form is back.
        assertEquals("Reset email sent successfully", reset(ANNA));
        assertTrue(login.findViewById(R.id.login_button).isShown());
        assertNull(login.findViewById(R.id.reset_button));
    }
}
