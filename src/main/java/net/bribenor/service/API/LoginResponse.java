package net.bribenor.service.API;

/**
 * The /Token answer: the session token and the user's id.
 */
public class LoginResponse {
    public String access_token;
    public String id;
}
