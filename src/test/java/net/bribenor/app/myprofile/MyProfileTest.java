/*
 * Tests the profile screen, opened from the drawer or from a model's page, and the change-password
 * screen under Robolectric. Each test types into FieldViews, taps save and checks the markers,
 * toasts and started activities. It then reads the saved values back from the server's Account.
 * The host field holds whichever activity is current: field() and profileView() read it, and
 * openChangePassword destroys home and replaces it. dialogs() is read before and after bad input;
 * an unchanged count shows that no call was made.
 */
package net.bribenor.app.myprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import net.bribenor.app.R;
import net.bribenor.app.SplashActivity;
import net.bribenor.app.StandInTest;
import net.bribenor.app.home.HomeActivity;
import net.bribenor.app.myono.detail.MyOnoDetailActivity;
import net.bribenor.resources.views.FieldView;
import net.bribenor.stub.State;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * My profile (opened from the drawer's header and from a model's page) and change password,
 * against the web service stand-in.
 */
public class MyProfileTest extends StandInTest {

    /**
     * The wildcard lets this hold a HomeActivity, MyOnoDetailActivity or ChangePasswordActivity
     * controller. Each test destroys whatever it holds at the end.
     */
    private ActivityController<? extends AppCompatActivity> host;

    /** Opens the profile from the drawer's header, and waits for the stand-in's profile. */
    private AppCompatActivity openFromDrawer() throws Exception {
        logIn(ANNA);
        host = Robolectric.buildActivity(HomeActivity.class).setup();
        host.get().findViewById(R.id.drawer_edit_profile).performClick();
        // The null check comes first because field() casts what findViewById returns, and
        // name_field exists only once the profile is attached. The name "Anna" shows that the
        // server's profile has been filled in.
        waitUntil(() -> host.get().findViewById(R.id.name_field) != null && field(R.id.name_field).getText().equals("Anna"));
        return host.get();
    }

    private FieldView field(int id) {
        return (FieldView) host.get().findViewById(id);
    }

    /**
     * A field counts as marked when its error image is visible.
     */
    private static boolean marked(FieldView field) {
        return field.findViewById(R.id.error_image_view).getVisibility() == View.VISIBLE;
    }

    private static String errorTitle(FieldView field) {
        return ((TextView) field.findViewById(R.id.tooltip_error_text)).getText().toString();
    }

    /** SafariCallback shows a loading dialog for each of these calls as it is made. */
    private static int dialogs() {
        return ShadowDialog.getShownDialogs().size();
    }

    private State.Account anna() {
        synchronized (server.getState()) {
            return server.getState().account(ANNA);
        }
    }

    /** Removes the photo through DeleteDialogBuilder's dialog. */
    private void removePhoto(View profile) {
        profile.findViewById(R.id.remove_photo_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_now_layout).performClick();
        // After the confirmation the avatar must come from the no-photo drawable.
        assertEquals(R.drawable.avatar_no_photo, resourceOf(profile.findViewById(R.id.avatar_image)));
    }

    private static int resourceOf(View image) {
        // ShadowDrawable records the resource id a drawable was loaded from, which lets images be
        // compared by resource.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /**
     * Looks the fragment up by tag in the current host, so it works under both home and the detail
     * activity.
     */
    private View profileView() {
        return host.get().getSupportFragmentManager().findFragmentByTag(MyProfileFragment.TAG).getView();
    }

    @Test
    public void profileFromTheDrawerSavesANewNameWithoutPhoto() throws Exception {
        AppCompatActivity home = openFromDrawer();
        assertEquals("Rossi", field(R.id.surname_field).getText());
        assertEquals("Italy", field(R.id.country_field).getText());
        assertEquals("29", field(R.id.age_field).getText());
        assertEquals(ANNA, field(R.id.email_field).getText());
        // Anna's own model (1.2 MB) and a saved one (2.1 MB) of a 100 MB quota
        assertEquals("Uploads 1 Mb", ((TextView) home.findViewById(R.id.personal_memory_value)).getText().toString());
        assertEquals("Saved 2 Mb", ((TextView) home.findViewById(R.id.other_memory_value)).getText().toString());
        assertEquals("Free 97 Mb", ((TextView) home.findViewById(R.id.free_memory_value)).getText().toString());
        // the header's photo (Picasso hands its pictures on after a delay of the looper's clock)
        ImageView headerAvatar = home.findViewById(R.id.avatar);
        waitUntil(() -> {
            // Each pass moves the main looper's clock on by 100 ms, so the delayed photo is
            // eventually set.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return headerAvatar.getDrawable() != null;
        });

        removePhoto(profileView());
        field(R.id.name_field).setText("Annalisa");
        home.findViewById(R.id.save_button).performClick();
        // Saving from the drawer shows the "Profile updated" toast. The checks that follow cover
        // the server's name and photo, the header avatar and the SplashActivity start.
        waitUntil(() -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Annalisa", anna().name);
        assertFalse(anna().hasPhoto);
        assertEquals(R.drawable.avatar_no_photo, resourceOf(headerAvatar));
        assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        host.pause().stop().destroy();
    }

    @Test
    public void profileFromAModelPageSavesANewAvatar() throws Exception {
        String userId = logIn(ANNA).getId();
        host = Robolectric.buildActivity(MyOnoDetailActivity.class,
                MyOnoDetailActivity.getIntent(RuntimeEnvironment.getApplication(), "m1", userId, "MY ONO")).setup();
        AppCompatActivity detail = host.get();
        // m1 is Anna's own model: the link goes to her profile
        waitUntil(() -> ((TextView) detail.findViewById(R.id.explore_name_text)).getText().toString().equals("My profile"));
        detail.findViewById(R.id.My_Profile_or_Explore_link).performClick();
        waitUntil(() -> detail.findViewById(R.id.name_field) != null && field(R.id.name_field).getText().equals("Anna"));

        // a new avatar from the camera, through the chooser
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        profileView().findViewById(R.id.add_photo_icon).performClick();
        waitUntil(() -> detail.findViewById(R.id.avatar_camera) != null);
        detail.findViewById(R.id.avatar_camera).performClick();
        Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The result carries a 400×300 bitmap under the "data" extra.
        Intent picture = new Intent().putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, picture);
        // scaled to 200 px on its longer side
        Drawable avatar = ((ImageView) profileView().findViewById(R.id.avatar_image)).getDrawable();
        // 400 is the longer side, so the factor is 200 / 400 = 0.5 and the width becomes 200.
        assertEquals(200, ((BitmapDrawable) avatar).getBitmap().getWidth());

        detail.findViewById(R.id.save_button).performClick();
        // Saved from a model's page, the activity finishes instead of only toasting.
        waitUntil(() -> detail.isFinishing());
        byte[] photo = anna().photo;
        assertTrue(photo != null && photo.length > 0);
        assertEquals(SplashActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        host.pause().stop().destroy();
    }

    @Test
    public void profileFieldChecks() throws Exception {
        AppCompatActivity home = openFromDrawer();
        FieldView name = field(R.id.name_field), surname = field(R.id.surname_field),
                age = field(R.id.age_field), country = field(R.id.country_field);
        // Baseline for the dialog count; any call during the invalid saves below would raise it.
        int calls = dialogs();

        // Each of the four values is rejected: one letter, a surname with a digit, age 11 below
        // the minimum of 12, and an empty country.
        name.setText("J");
        surname.setText("R2");
        age.setText("11");
        country.setText("");
        // The save button is disabled, yet performClick still runs the checks and marks every
        // field.
        assertFalse(home.findViewById(R.id.save_button).isEnabled());
        home.findViewById(R.id.save_button).performClick();
        assertTrue(marked(name) && marked(surname) && marked(age) && marked(country));
        assertEquals("Enter an age between 12 and 120", errorTitle(age));

        // Extra spaces are accepted; the saved name comes back as "Jo Ann", trimmed and with the
        // inner run cut to one space.
        name.setText("  Jo   Ann ");
        surname.setText("Li");
        // 121 is one above the allowed maximum, so only age stays marked.
        age.setText("121");
        country.setText("Italy");
        home.findViewById(R.id.save_button).performClick();
        assertFalse(marked(name) || marked(surname) || marked(country));
        assertTrue(marked(age));
        // An 11-digit age is also marked.
        age.setText("12345678901");
        home.findViewById(R.id.save_button).performClick();
        assertTrue(marked(age));
        assertEquals(calls, dialogs());

        // 120, the upper bound, is accepted and reaches the server.
        age.setText("120");
        home.findViewById(R.id.save_button).performClick();
        waitUntil(() -> "120".equals(anna().age));
        assertEquals("Jo Ann", anna().name);
        assertEquals("Li", anna().surname);
        host.pause().stop().destroy();
    }

    @Test
    public void unknownCountryIsKeptOnSave() throws Exception {
        synchronized (server.getState()) {
            server.getState().account(ANNA).country = "IS";
        }
        AppCompatActivity home = openFromDrawer();
        // The unknown code is shown with the "non trovato!" text, but saving writes "IS" back, not
        // that text.
        assertEquals("IS non trovato!", field(R.id.country_field).getText());
        field(R.id.surname_field).setText("Russo");
        home.findViewById(R.id.save_button).performClick();
        waitUntil(() -> "Russo".equals(anna().surname));
        assertEquals("IS", anna().country);
        host.pause().stop().destroy();
    }

    /**
     * Home is destroyed before the password screen is built from its intent. Host is then
     * reassigned so that field() and the final destroy reach the new screen.
     */
    private ActivityController<ChangePasswordActivity> openChangePassword() throws Exception {
        AppCompatActivity home = openFromDrawer();
        home.findViewById(R.id.change_password_layout).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        host.pause().stop().destroy();
        ActivityController<ChangePasswordActivity> c = Robolectric.buildActivity(ChangePasswordActivity.class, next).setup();
        host = c;
        return c;
    }

    @Test
    public void passwordChanges() throws Exception {
        ChangePasswordActivity activity = openChangePassword().get();
        // Save stays disabled until both password fields are filled.
        assertFalse(activity.findViewById(R.id.save_button).isEnabled());
        field(R.id.new_password_field).setText("Newpass12");
        field(R.id.repeat_new_password_field).setText("Newpass12");
        assertTrue(activity.findViewById(R.id.save_button).isEnabled());
        activity.findViewById(R.id.save_button).performClick();
        waitUntil(() -> activity.isFinishing());
        assertEquals("Newpass12", anna().password);
        host.pause().stop().destroy();
    }

    /** The stand-in answers each call once its screen is gone; the answer must not crash the app. */
    @Test
    public void answersAfterLeavingAreDropped() throws Exception {
        AppCompatActivity home = openFromDrawer();
        // The destroy step is passed as the runnable, so the screen is gone when the profile save
        // is answered.
        leaveBeforeTheAnswer(home.findViewById(R.id.save_button), () -> host.pause().stop().destroy());

        ChangePasswordActivity activity = openChangePassword().get();
        field(R.id.new_password_field).setText("Newpass12");
        field(R.id.repeat_new_password_field).setText("Newpass12");
        leaveBeforeTheAnswer(activity.findViewById(R.id.save_button), () -> host.pause().stop().destroy());
        // The change still reaches the server although the screen was destroyed first.
        assertEquals("Newpass12", anna().password);
    }

    @Test
    public void passwordRulesAndMismatch() throws Exception {
        ChangePasswordActivity activity = openChangePassword().get();
        FieldView password = field(R.id.new_password_field), repeat = field(R.id.repeat_new_password_field);
        View save = activity.findViewById(R.id.save_button);
        int calls = dialogs();

        password.setText("Short1");
        repeat.setText("Short1");
        save.performClick();
        assertTrue(marked(password));
        // When the password breaks a rule, only that field is marked, not the repeat.
        assertFalse(marked(repeat));
        assertEquals("The password must be at least 8 characters long", errorTitle(password));

        password.setText("Pass word1");
        repeat.setText("Pass word1");
        save.performClick();
        assertTrue(marked(password));
        assertEquals("The password must not contain spaces", errorTitle(password));

        password.setText("Password12");
        repeat.setText("Password13");
        save.performClick();
        // With a valid password but a different repeat, only the repeat is marked.
        assertFalse(marked(password));
        assertTrue(marked(repeat));
        assertEquals("The passwords do not match", errorTitle(repeat));

        // None of the three rejected saves showed a dialog, so none made a call.
        assertEquals(calls, dialogs());
        assertFalse(activity.isFinishing());
        host.pause().stop().destroy();
    }
}
