/*
 * Wraps one private SharedPreferences file, "sleepjane", in a singleton built on first use from
 * the application context. Getters return the given default when a key is absent. Each put opens
 * its own editor and applies it, so readers in this process see the value at once while the disk
 * write happens later.
 */
package com.velvabex.sleepjane.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvabex.sleepjane.MyApp;

/**
 * 偏好设置, 存于 SharedPreferences
 */
public class PreferenceUtils {
    private static final String PREFERENCE_NAME = "sleepjane";
    private static PreferenceUtils instance;
    private final SharedPreferences preferences;

    private PreferenceUtils(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceUtils getInstance() {
        if (instance == null) {
            // double lock
            synchronized (PreferenceUtils.class) {
                // The second check inside the lock means two threads that both saw null still
                // build only one instance.
                if (instance == null) {
                    instance = new PreferenceUtils(MyApp.getContext());
                }
            }
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        // If a key was stored under another type, the getter throws ClassCastException rather than
        // returning the default.
        return preferences.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
