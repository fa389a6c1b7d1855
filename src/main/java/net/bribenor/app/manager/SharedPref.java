/*
 * Holds the preferences key under which UserSessionManager stores the user as JSON.
 */
package net.bribenor.app.manager;

public class SharedPref {

    public static String USER = "USER";

}
