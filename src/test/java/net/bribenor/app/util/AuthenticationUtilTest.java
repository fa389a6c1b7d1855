/*
 * Checks AuthenticationUtil's e-mail and password rules against text set on a real FieldView,
 * inflated from the sign-up layout under Robolectric. Before each test, inflateForm builds a fresh
 * field, and after it the activity is torn down. The rules helper folds the three password checks
 * into one string, so each case takes a single assertion.
 */
package net.bribenor.app.util;

import static org.junit.Assert.assertEquals;

import android.view.View;

import net.bribenor.app.R;
import net.bribenor.app.login.LoginActivity;
import net.bribenor.resources.views.FieldView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The e-mail and password rules, on a FieldView of the sign-up form as SignUpFragment uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationUtilTest {

    private ActivityController<LoginActivity> controller;
    private FieldView field;

    @Before
    public void inflateForm() {
        // setup() takes the activity through create, start and resume, so its context can inflate
        // the layout and tearDown can later pause, stop and destroy it.
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        View form = View.inflate(controller.get(), R.layout.fragment_sign_up, null);
        // The e-mail tests use this password field too, since the rules read only the field's
        // text.
        field = (FieldView) form.findViewById(R.id.password_field);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Overwrites the shared field's text, so each check sees only the last value set.
     */
    private FieldView field(String text) {
        field.setText(text);
        return field;
    }

    /** long, space, both rules: "" means the rule holds. */
    private String rules(String password) {
        FieldView f = field(password);
        // Example: "Passwo1" has seven characters, so the first term gives "long ", the space term
        // gives "", and the result is "long invalid".
        return (AuthenticationUtil.isPasswordValidLong(f) ? "" : "long ")
                + (AuthenticationUtil.isPasswordValidSpace(f) ? "" : "space ")
                + (AuthenticationUtil.isPasswordValid(f) ? "valid" : "invalid");
    }

    @Test
    public void passwordNeedsEightCharactersAndNoSpace() {
        assertEquals("valid", rules("Passwor1"));
        assertEquals("long invalid", rules("Passwo1"));
        assertEquals("space invalid", rules("Pass word1"));
        assertEquals("space invalid", rules("Password1 "));
        // A tab fails the space rule just as a blank does.
        assertEquals("space invalid", rules("Pass\tword1"));
        assertEquals("long space invalid", rules("a b"));
        // An empty password fails only the length rule, since it holds no whitespace.
        assertEquals("long invalid", rules(""));
    }

    @Test
    public void emailMustBeAnAddress() {
        assertEquals(true, AuthenticationUtil.isEmailValid(field("anna@example.com")));
        assertEquals(false, AuthenticationUtil.isEmailValid(field("anna.example.com")));
        assertEquals(false, AuthenticationUtil.isEmailValid(field("anna@example")));
        assertEquals(false, AuthenticationUtil.isEmailValid(field("an na@example.com")));
        assertEquals(false, AuthenticationUtil.isEmailValid(field("")));
    }

    /** A FieldView declared without the optional icon attribute is built and takes its states. */
    @Test
    public void fieldWithoutIconTakesItsStates() {
        // buildAttributeSet().build() gives an empty attribute set, so the view is built without
        // any optional attribute.
        FieldView plain = new FieldView(controller.get(), Robolectric.buildAttributeSet().build());
        plain.setStatusEnabled(true);
        plain.setStatusError(true);
        // The test never set this field's text, so the e-mail rule fails.
        assertEquals(false, AuthenticationUtil.isEmailValid(plain));
    }
}
