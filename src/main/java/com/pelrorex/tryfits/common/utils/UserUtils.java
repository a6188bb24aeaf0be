package com.pelrorex.tryfits.common.utils;

import android.content.Context;

/**
 * The signed-in user's name, kept in the app's preference file once it has been loaded.
 */
public class UserUtils {

    private static final String USER_NAME_KEY = "USER_NAME_KEY";

    /** The stored name, or null when none has been loaded yet. */
    public static String getUserName(Context context) {
        return PreferenceUtils2.getInstance(context).getString(USER_NAME_KEY, null);
    }

    public static void saveUserName(Context context, String name) {
        PreferenceUtils2.getInstance(context).put(USER_NAME_KEY, name);
    }
}
