package com.lanrafen.studio.anime.wallpaper.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and session values, kept in the "status_app" preferences file that
 * SettingsActivity also edits directly. Absent keys read as "", 0 and false.
 */
public class AppPreferences {

    private final SharedPreferences preferences;

    /**
     * There is no purchase flow, so a first run stores SUBSCRIBED as "FALSE".
     */
    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("status_app", Context.MODE_PRIVATE);
        if (!preferences.contains("SUBSCRIBED")) {
            putString("SUBSCRIBED", "FALSE");
        }
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
