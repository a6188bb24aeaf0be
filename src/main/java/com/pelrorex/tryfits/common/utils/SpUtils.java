package com.pelrorex.tryfits.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference file. PreferenceUtils and PreferenceUtils2 read and write the same
 * file, so a key written through one is read through the others.
 */
public class SpUtils {

    static final String FILE_NAME = "try_preferences";

    /**
     * Set by the first getInstance call, which the Application makes at start.
     */
    public static SpUtils instance;

    private final SharedPreferences preferences;

    private SpUtils(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SpUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SpUtils(context);
        }
        return instance;
    }

    public SharedPreferences getSharedPreferences() {
        return preferences;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
