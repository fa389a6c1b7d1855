/*
 * Checks device settings that matter to the app and opens the system screen where the user can
 * change each one. Most checks pair with an open method: airplane mode, Wi-Fi, Bluetooth,
 * brightness and volume. Each check reads the current value at call time and keeps no state. Each
 * open method starts a new task, so any Context works, not only an Activity.
 */
package net.bribenor.app.util;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

public class SettingsUtil {
    private static final String TAG = SettingsUtil.class.getSimpleName();

    public static boolean isAirplaneModeOn(ContentResolver resolver) {
        // A missing setting reads as 0, so it counts as off.
        return Settings.System.getInt(resolver, Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static void openAirplaneModeSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        // The new-task flag is required when the context is not an Activity; without it,
        // startActivity throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isWifiOff(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return !wifiManager.isWifiEnabled();
    }

    public static void openWifiSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isBluetoothOff(Context context) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth, and that is reported as off.
        return bluetoothAdapter == null || !bluetoothAdapter.isEnabled();
    }

    public static void openBluetoothSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isBrightnessMax(Context context){
        int curBrightnessValue = android.provider.Settings.System.getInt(
                context.getContentResolver(),
                android.provider.Settings.System.SCREEN_BRIGHTNESS, 0);

        Log.d(TAG, "isBrightnessMax: " + curBrightnessValue);

        // Screen brightness runs from 0 to 255, so only the very top of the scale counts as
        // maximum.
        return curBrightnessValue == 255;
    }

    public static boolean isBrightnessAutoOFF(Context context){
        int curAutoBrightnessValue = Settings.System.getInt(
                context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

        Log.d(TAG, "isBrightnessAutoDisabled: " + curAutoBrightnessValue);

        // True means automatic brightness is disabled.
        return curAutoBrightnessValue == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
    }

    public static void openBrightnessSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isVolumeMax(Context context){
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volumeLevel = am.getStreamVolume(AudioManager.STREAM_MUSIC);

        // The percentage is computed in integer arithmetic before it becomes a float. For example,
        // level 14 of 15 gives 1400 / 15 = 93, which counts as maximum, while 13 of 15 gives 86,
        // which does not.
        float volumePercent = volumeLevel*100 / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        Log.d(TAG, "isVolumeMax: " + volumePercent + "% - " + String.valueOf(volumePercent > 90));

        return volumePercent > 90;
    }

    public static void openVolumeSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_SOUND_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openAppSettings(Context context) {
        // This opens the list of installed applications, not this app's own detail page.
        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }



    public static boolean isAppNotificationOff(Context context){
        return true;
    }
}
