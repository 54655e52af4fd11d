/*
 * Stores strings in one private SharedPreferences file. Every instance opened with any context
 * reads and writes the same named file, so values persist across instances and launches.
 */
package com.ixtalor.paysdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 本地配置
 */
public class ConfigUtils {
    private static final String NAME = "xt_sdk_config";
    private SharedPreferences sp;

    public ConfigUtils(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void put(String key, String value) {
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // getString right after put already sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
