package com.qualaro.robin.database;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.qualaro.utils.MyApplication;

/** The app's saved settings (signed-in customer, app id, flags), kept in shared preferences. */
public final class PrefsHelper {

    private PrefsHelper() {
    }

    private static SharedPreferences prefs() {
        // The application's default preferences file, so every screen reads and writes the same
        // values.
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
    }

    public static String getStringOrEmpty(String key) {
        // An unset key and a key saved as "" both give "".
        return prefs().getString(key, "");
    }

    public static void putString(String key, String value) {
        // apply() writes to disk in the background; reads in this process see the new value at
        // once.
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
