/*
 * Keeps a single mail address in the calling activity's private preferences. Because
 * getPreferences is scoped to each activity, a value saved from one activity is only read back
 * from the same activity.
 */
package net.bribenor.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SaveDataUtil {
    public static final  String   MAIL_KEY    = "MAIL_KEY";
    public final static   String   DEFAULT     = "";

    public static void saveMail(Activity act, String mail) {

        SharedPreferences sharedPref = act.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(MAIL_KEY, mail).apply();
        editor.commit();
    }

    public static String getMail(Activity act){
        SharedPreferences sharedPref = act.getPreferences(Context.MODE_PRIVATE);
        // When nothing has been saved, the empty DEFAULT string is returned.
        return sharedPref.getString (MAIL_KEY, DEFAULT);
    }
}
