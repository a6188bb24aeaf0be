package com.pelrorex.tryfits.common.utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Tints the status bar, with dark icons on light colours.
 */
public class StatusBarUtils {

    /**
     * The colour of screens that tint the status bar: the app's dark bar colour.
     */
    public static int getStatusBarColor() {
        return 0xFF1A1A1A;
    }

    public static void apply(Activity activity, int color, boolean lightStatusBar) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (lightStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
