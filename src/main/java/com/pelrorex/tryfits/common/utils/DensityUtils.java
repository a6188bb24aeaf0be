package com.pelrorex.tryfits.common.utils;

import android.app.Activity;
import android.content.res.Resources;

/**
 * Screen density, sizes and device helpers.
 */
public class DensityUtils {

    /**
     * Puts the activity's display metrics back to the system's.
     */
    public static void resetDensity(Activity activity) {
        activity.getResources().getDisplayMetrics().setTo(Resources.getSystem().getDisplayMetrics());
    }
}
