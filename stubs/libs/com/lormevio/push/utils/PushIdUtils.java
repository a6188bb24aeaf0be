package com.lormevio.push.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

/**
 * Stand-in for the push client's id lookup. Each id is made once per installation and kept. The
 * Huawei and Xiaomi ids exist only on those makers' phones, as their push services run only there;
 * elsewhere they are null.
 */
public class PushIdUtils {

    private static final String PREFS = "lormevio_push_stand_in";

    public static String getClientId(Context context) {
        return id(context, "client_id");
    }

    public static String getHuaweiId(Context context) {
        return isMaker("huawei", "honor") ? id(context, "huawei_id") : null;
    }

    public static String getMiId(Context context) {
        return isMaker("xiaomi", "redmi") ? id(context, "mi_id") : null;
    }

    private static boolean isMaker(String... makers) {
        for (String maker : makers) {
            if (maker.equalsIgnoreCase(Build.MANUFACTURER) || maker.equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }
        return false;
    }

    private static synchronized String id(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = preferences.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(key, id).apply();
        }
        return id;
    }
}
