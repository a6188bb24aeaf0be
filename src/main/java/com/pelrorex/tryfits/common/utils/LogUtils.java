/*
 * Logs at debug level, joining each part's string form with a space and trimming the trailing
 * space. A null part appears as "null", and a call with no parts logs an empty message.
 */
package com.pelrorex.tryfits.common.utils;

import android.util.Log;

/**
 * Debug log, its parts joined by spaces.
 */
public class LogUtils {

    public static void log(String tag, Object... message) {
        StringBuilder builder = new StringBuilder();
        for (Object part : message) {
            builder.append(part).append(' ');
        }
        Log.d(tag, builder.toString().trim());
    }
}
