package net.bribenor.app.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;

import javax.imageio.ImageIO;

import net.bribenor.app.R;
import net.bribenor.app.StandInTest;
import net.bribenor.app.login.LoginActivity;
import net.bribenor.resources.views.FieldView;
import net.bribenor.service.ApiAdapterBuilder;
import net.bribenor.stub.State;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign up, opened from the login form, against the stand-in web service.
 */
public class SignUpTest extends StandInTest {

    private static final String NEW_EMAIL = "new.user@example.com";

    private ActivityController<SignUpActivity> controller;
    private SignUpActivity signUp;

    @After
    public void tearDown() {
        // Each test calls open, so the controller is set here.
        controller.pause().stop().destroy();
    }

    private void open() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().findViewById(R.id.sign_up_button).performClick();
        Intent intent = shadowOf(login.get()).getNextStartedActivity();
        // Only the login's started intent is needed, so the login is destroyed before sign up is
        // built.
        login.pause().stop().destroy();
        controller = Robolectric.buildActivity(SignUpActivity.class, intent).setup();
        signUp = controller.get();
    }

    private FieldView field(int id) {
        return (FieldView) signUp.findViewById(id);
    }

    private static boolean marked(FieldView field) {
        return field.findViewById(R.id.error_image_view).getVisibility() == View.VISIBLE;
    }

    /** Fills the form as a user does, the country through its list; register is enabled last. */
    private void fill(String name, String surname, String age, String country, String email, String password) {
        field(R.id.name_field).setText(name);
        field(R.id.surname_field).setText(surname);
        field(R.id.age_field).setText(age);
        // Tapping the country field opens an AlertDialog list; the item whose text equals the
        // given name is clicked, and a name not in the list gives index -1.
        field(R.id.country_field).getEditText().performClick();
        AlertDialog countries = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(countries).clickOnItem(Arrays.asList(shadowOf(countries).getItems()).indexOf(country));
        field(R.id.email_field).setText(email);
        assertFalse(signUp.findViewById(R.id.register_button).isEnabled());
        field(R.id.password_field).setText(password);
        // Register stays off while the password is empty and turns on once it is typed, with every
        // other field already filled.
        assertTrue(signUp.findViewById(R.id.register_button).isEnabled());
    }

    private void accept(Dialog terms) {
        // Making sure the dialog is the terms one keeps accept from tapping a different dialog.
        assertTrue(terms.findViewById(R.id.termini_condizioni) != null);
        terms.findViewById(R.id.accept_button).performClick();
    }

    @Test
    public void signUpWithAvatarMakesUnconfirmedAccount() throws Exception {
        open();
        // The spaces around and inside "  Ana   Maria " come back in the account as "Ana Maria",
        // so the name is trimmed and runs of spaces are cut to one.
        fill("  Ana   Maria ", "Rossi", "30", "Italy", NEW_EMAIL, "Password1");

        // the avatar, from the gallery
        signUp.findViewById(R.id.user_avatar).performClick();
        // Idling the main looper lets the avatar chooser appear before its gallery entry is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        signUp.findViewById(R.id.avatar_gallery).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(signUp.findViewById(R.id.avatar_gallery));
        ShadowActivity.IntentForResult pick = shadowOf(signUp).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        File picture = new File(signUp.getCacheDir(), "picked.png");
        // A real 400×300 PNG is written so the activity can decode the picked uri.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(signUp).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(View.INVISIBLE, signUp.findViewById(R.id.add_photo_icon).getVisibility());

        signUp.findViewById(R.id.register_button).performClick();
        // Terms were not accepted beforehand in this test, so register brings up the terms dialog
        // first.
        accept(ShadowDialog.getLatestDialog());
        waitUntil(() -> signUp.isFinishing());
        assertEquals(signUp.getString(R.string.signup_registration_completed), ShadowToast.getTextOfLatestToast());
        synchronized (server.getState()) {
            State.Account a = server.getState().account(NEW_EMAIL);
            // Italy arrives as IT, so the form sends a two-letter country code.
            assertEquals("Ana Maria Rossi 30 IT Password1", a.name + " " + a.surname + " " + a.age + " " + a.country + " " + a.password);
            assertFalse(a.confirmed);
            assertTrue(a.hasPhoto);
        }
    }

    @Test
    public void takenEmailIsMarkedWithServerMessage() throws Exception {
        open();
        // Accepting the terms from their link first means register sends at once.
        signUp.findViewById(R.id.terms_and_conditions).performClick();
        accept(ShadowDialog.getLatestDialog());
        fill("Ana", "Rossi", "30", "Italy", ANNA, "Password1");
        signUp.findViewById(R.id.register_button).performClick();
        // The service's refusal message is shown in the email field's tooltip.
        waitUntil(() -> marked(field(R.id.email_field)));
        assertEquals("This e-mail address is already registered",
                ((TextView) field(R.id.email_field).findViewById(R.id.tooltip_error_text)).getText().toString());
        assertFalse(signUp.isFinishing());
        synchronized (server.getState()) {
            // Two accounts, as before, means nothing was created.
            assertEquals(2, server.getState().accounts.size());
        }
    }

    @Test
    public void failedRegistrationsAreShownAndTheFormStays() throws Exception {
        open();
        signUp.findViewById(R.id.terms_and_conditions).performClick();
        accept(ShadowDialog.getLatestDialog());
        // an address the stand-in refuses with another code than AC2
        fill("Ana", "Rossi", "30", "Italy", "ana@example.c", "Password1");
        signUp.findViewById(R.id.register_button).performClick();
        waitUntil(() -> "Invalid e-mail address".equals(ShadowToast.getTextOfLatestToast()));

        // a service that answers 503 without a body, and one that cannot be reached
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", exchange -> {
            // A length of -1 sends the 503 with no body.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        down.start();
        try {
            for (String url : new String[] {"http://127.0.0.1:" + down.getAddress().getPort(), "http://127.0.0.1:1"}) {
                // Both services must end in the same connection error toast, with the loading
                // dialog gone.
                System.setProperty(ApiAdapterBuilder.API_URL_PROPERTY, url);
                // Clearing the toasts keeps the previous pass's toast from satisfying the wait.
                ShadowToast.reset();
                signUp.findViewById(R.id.register_button).performClick();
                // The latest dialog right after the click is the loading one.
                Dialog loading = ShadowDialog.getLatestDialog();
                waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
                assertEquals(signUp.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
                assertFalse(loading.isShowing());
            }
        } finally {
            down.stop(0);
        }
        assertFalse(signUp.isFinishing());
        synchronized (server.getState()) {
            assertEquals(2, server.getState().accounts.size());
        }
    }

    @Test
    public void imageIsSavedInTheCache() {
        open();
        // The saved uri must point at a file that is not empty.
        Uri saved = SignUpFragment.saveImageOnCache(signUp, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        assertTrue(new File(saved.getPath()).isFile());
        assertTrue(new File(saved.getPath()).length() > 0);
    }

    @Test
    public void badFieldsAreMarkedAndNothingIsSent() {
        open();
        // Every value here except the country is one the form refuses on the device.
        fill("J0", "R", "121", "Italy", "ana@example", "Pass word1");
        signUp.findViewById(R.id.register_button).performClick();
        // Idling runs the checks so their marks are drawn.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[] {R.id.name_field, R.id.surname_field, R.id.age_field, R.id.email_field, R.id.password_field})
            assertTrue(marked(field(id)));
        assertFalse(marked(field(R.id.country_field)));
        TextView passwordError = (TextView) field(R.id.password_field).findViewById(R.id.tooltip_error_text);
        assertEquals(signUp.getString(R.string.signup_password_error_text_space), passwordError.getText().toString());

        // "Pass word1" gave the space message, while "Pass 1" gives the other one, so for this
        // shorter password the length message takes its place.
        field(R.id.password_field).setText("Pass 1");
        signUp.findViewById(R.id.register_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(signUp.getString(R.string.signup_password_error_text_long), passwordError.getText().toString());
        // no dialog after the country list: neither the terms nor a call's loading
        assertSame(ShadowAlertDialog.getLatestAlertDialog(), ShadowDialog.getLatestDialog());
        synchronized (server.getState()) {
            assertEquals(2, server.getState().accounts.size());
        }
    }
}
