/*
 * Looks up the platform's own status bar and navigation bar height resources by name and returns
 * them in pixels, or 0 when the system defines no such resource.
 */
package com.pelrorex.tryfits.common.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Heights of the system bars.
 */
public class ScreenUtils {

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    private static int getSystemDimen(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 for a name unknown in the "android" package, so a missing
        // resource gives a height of 0 instead of a lookup exception.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
