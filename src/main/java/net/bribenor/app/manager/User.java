package net.bribenor.app.manager;

/**
 * The logged-in user that UserSessionManager stores: the session token and the user's id.
 */
public class User {
    public String token;
    public String id;

    public User(String token, String id) {
        this.token = token;
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
