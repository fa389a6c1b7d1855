/*
 * Request body for changePassword, carrying the password string as its single field.
 */
package net.bribenor.service.API;

public class ChangePasswordCall {
    public String password;

    public ChangePasswordCall(String password) {
        this.password = password;
    }
}
