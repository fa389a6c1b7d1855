package net.bribenor.app.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import net.bribenor.app.bus.BusEvents;
import net.bribenor.app.bus.BusProvider;
import net.bribenor.service.API.BasicResponse;
import net.bribenor.service.API.Notifications;
import net.bribenor.service.ApiAdapterBuilder;
import net.bribenor.service.SafariCallback;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Lazy singleton that stores the session user in SharedPreferences and reads the auth token from
 * it.
 */
public class UserSessionManager {

    private static UserSessionManager mInstance = null;
    private static final String TAG = "UserSessionManager";

    private UserSessionManager() {
    }

    /**
     * Lazy initialisation without synchronisation, so it is meant to be called from the main
     * thread only.
     */
    public static UserSessionManager getInstance() {
        if (mInstance == null) {
            mInstance = new UserSessionManager();
        }
        return mInstance;
    }


    /**
     * Function checking notifications for user in all screens
     *
     * @param context Destination activity
     */
    public void checkNotifications(final Context context) {

        // Always gets a "Bearer " prefix, even when no user is stored and the token field is null.
        final String token = UserSessionManager.getInstance().getToken(context);

        Call<BasicResponse<Notifications>> msgService = ApiAdapterBuilder.getApiAdapter().checkNotifications(token);
        msgService.enqueue(new SafariCallback<Notifications>(context, false, false) {
            @Override
            public void onSuccess(Call<BasicResponse<Notifications>> call, Response<BasicResponse<Notifications>> response) {
                // Posts the notifications payload on the bus; body() is dereferenced without a
                // null check.
                BusProvider.getInstance().post(new BusEvents.NotificationEvent(response.body().response));
            }

            // Server-side error replies are ignored, so no event is posted.
            @Override
            public void onResponseKO(Call<BasicResponse<Notifications>> call, Response<BasicResponse<Notifications>> response) {

            }

            // Network failures are ignored as well, so subscribers get no event on failure.
            @Override
            public void onFail(Call<BasicResponse<Notifications>> call, Throwable t) {

            }
        });
    }

    /**
     * Function getting the shared preferences
     *
     * @param context Destination activity
     * @return SharedPreferences
     */
    private SharedPreferences getSharedPref(Context context) {

        return context.getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Function getting the shared preferences applying the editor
     *
     * @param context Destination activity
     * @return SharedPreferences.Editor
     */
    private SharedPreferences.Editor getSharedPrefEditor(Context context) {

        // Each call opens a fresh editor, so each write is applied on its own.
        return context.getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
    }

    /**
     * Function checking if a user is stored in the shared preferences
     *
     * @param context Destination activity
     * @return boolean
     */
    public boolean isLogged(Context context) {

        // An empty string is the marker for "no user stored", so storing an empty JSON string
        // would read as logged out.
        String current = getSharedPref(context).getString(SharedPref.USER, "");
        Log.d(TAG, "Current user stored: " + !current.equals(""));
        return !current.equals("");
    }


    /**
     * Function saving the user in memory
     *
     * @param context Destination activity
     * @param user    User
     */
    public void setUser(Context context, User user) {

        Gson gson = new Gson();
        String newUser = gson.toJson(user);
        // apply() writes asynchronously, but the in-memory value is visible to the next getString
        // at once.
        Log.d(TAG, "New user saved");
        getSharedPrefEditor(context).putString(SharedPref.USER, newUser).apply();
    }

    /**
     * Function getting the user in memory
     *
     * @param context Destination activity
     * @return User
     */
    public User getUser(Context context) {

        Gson gson = new Gson();
        // Falls back to "{}" when nothing is stored, so this returns an empty User object rather
        // than null.
        String json = getSharedPref(context).getString(SharedPref.USER, "{}");
        return gson.fromJson(json, User.class);
    }


    /**
     * Function destroying the user in memory
     *
     * @param context Destination activity
     */
    public void logOut(Context context) {
        // clear() removes every key in this preferences file, not only the user, and commit()
        // writes synchronously.
        getSharedPrefEditor(context).clear().commit();
    }

    /**
     * Function destroying the application data in memory
     *
     * @param context Destination activity
     */
    public void clearApplicationData(Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Wipes all of the app's data, which ends the process.
        am.clearApplicationUserData();
    }


    /**
     * Function getting the user TOKEN
     *
     * @param context Destination activity
     */
    public String getToken(Context context) {
        // Example: a stored token "abc" gives "Bearer abc".
        return "Bearer " + getUser(context).token;
    }

}
