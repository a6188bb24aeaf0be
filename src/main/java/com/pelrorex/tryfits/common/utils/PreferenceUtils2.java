/*
 * Wraps the SharedPreferences obtained from SpUtils. getInstance makes a new wrapper on every
 * call, but all wrappers use the same file, so a value put through one is read through any other.
 */
package com.pelrorex.tryfits.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the app's one preference file (see SpUtils).
 */
public class PreferenceUtils2 {

    private final SharedPreferences preferences;

    private PreferenceUtils2(Context context) {
        preferences = SpUtils.getInstance(context).getSharedPreferences();
    }

    public static PreferenceUtils2 getInstance(Context context) {
        return new PreferenceUtils2(context);
    }

    /**
     * Stores a String, Boolean, Integer, Long or Float under its own type.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        // Chooses the store by runtime type. Any other type, such as Double, is stored as its
        // toString text and must be read back with getString.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A null value goes to putString as null, which removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after put already sees the new value.
        editor.apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }
}
