/*
 * Request body for forgotPassword, carrying the account email as its single field.
 */
package net.bribenor.service.API;

public class ForgotPasswordCall {
    public String email;

    public ForgotPasswordCall(String email) {
        this.email = email;
    }
}
