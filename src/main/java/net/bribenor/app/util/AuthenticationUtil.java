package net.bribenor.app.util;

import android.util.Patterns;

import net.bribenor.resources.views.FieldView;

/**
 * Checks the text of a form field. Nothing here marks the field: each caller sets its error
 * state and title from the answer.
 */
public class AuthenticationUtil {

    /**
     * Shortest password accepted.
     */
    private static final int PASSWORD_MIN_LENGTH = 8;

    public static boolean isEmailValid(FieldView field) {
        return Patterns.EMAIL_ADDRESS.matcher(field.getText()).matches();
    }

    /**
     * Both password rules: long enough and without spaces.
     */
    public static boolean isPasswordValid(FieldView field) {
        return isPasswordValidLong(field) && isPasswordValidSpace(field);
    }

    public static boolean isPasswordValidLong(FieldView field) {
        return field.getText().length() >= PASSWORD_MIN_LENGTH;
    }

    public static boolean isPasswordValidSpace(FieldView field) {
        return !field.getText().matches(".*\\s.*");
    }
}
