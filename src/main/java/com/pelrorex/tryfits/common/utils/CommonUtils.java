package com.pelrorex.tryfits.common.utils;

import android.text.TextUtils;

/**
 * Text checks.
 */
public class CommonUtils {

    /**
     * True when the text has something besides blanks.
     */
    public static boolean hasText(String text) {
        return !TextUtils.isEmpty(text) && text.trim().length() > 0;
    }
}
