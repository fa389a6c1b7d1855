/*
 * Holds the name of the private preferences file that UserSessionManager opens.
 */
package net.bribenor.app.manager;

public class Constant {

    /* SharedPreferences */
    public static String SHARED_PREFERENCES = "SHAREDPREFERENCES";

}
