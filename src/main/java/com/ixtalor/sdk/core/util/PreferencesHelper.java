/*
 * One process-wide wrapper over a single private SharedPreferences file, created lazily from the
 * application context on the first getDefault call; setters write in the background with apply,
 * and getters fall back to false or an empty string.
 */
package com.ixtalor.sdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;

/**
 * SDK的SharedPreferences
 */
public class PreferencesHelper {

    private static final String NAME = "xian_tu_sdk";

    /**
     * volatile lets the double-checked lock in getDefault hand other threads a fully built
     * instance.
     */
    private static volatile PreferencesHelper helper;

    private final SharedPreferences preferences;

    private PreferencesHelper(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static PreferencesHelper getDefault() {
        // ApplicationWrapper must already hold a context when this first runs, because the
        // instance keeps that context's preferences for the rest of the process.
        if (helper == null) {
            synchronized (PreferencesHelper.class) {
                if (helper == null) {
                    helper = new PreferencesHelper(ApplicationWrapper.context());
                }
            }
        }
        return helper;
    }

    public void put(String key, boolean value) {
        // apply updates memory at once and writes the file in the background, so a get that
        // follows already sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
