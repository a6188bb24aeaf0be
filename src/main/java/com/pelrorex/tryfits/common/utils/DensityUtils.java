/*
 * Static helpers with no shared state: each call reads the system afresh. They cover display
 * metrics and unit conversion, typefaces, connectivity, manifest meta-data, device identity, APK
 * installs and run-figure formatting. dp2px, spToPx and getScreenWidth read the context's current
 * DisplayMetrics, so they follow whatever resetDensity last copied into them.
 */
package com.pelrorex.tryfits.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.File;
import java.util.Collection;
import java.util.Locale;

/**
 * Screen density and sizes, the app's typefaces, device identity and the run figures' formats.
 */
public class DensityUtils {

    /**
     * Puts the activity's display metrics back to the system's.
     */
    public static void resetDensity(Activity activity) {
        // Copies the system metrics into the activity's own DisplayMetrics object in place, so any
        // density change made to those resources is undone for every later lookup on them.
        activity.getResources().getDisplayMetrics().setTo(Resources.getSystem().getDisplayMetrics());
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel; for example 10dp at density 2.75 is 27.5, which becomes 28.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics(context)));
    }

    public static float spToPx(Context context, float sp) {
        // Unlike dp2px, this is not rounded, and it also follows the user's font scale.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getDisplayMetrics(context));
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    /**
     * True for null, an empty text and an empty collection.
     */
    public static boolean isEmpty(Object value) {
        // Text is checked before collections. Any other non-null object counts as non-empty,
        // including empty arrays and maps.
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        return value == null;
    }

    /**
     * The typeface of titles and the brand line.
     */
    public static Typeface getTypeface(Context context) {
        // The context is not used; the face comes from a system family name, so how it looks
        // depends on the device's fonts.
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    /**
     * The typeface of figures: distances, times, counts.
     */
    public static Typeface getNumberTypeface(Context context) {
        return Typeface.create("sans-serif-condensed", Typeface.BOLD);
    }

    /**
     * "WIFI", "MOBILE" or "NONE".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Returns NONE both when there is no active network and when one exists but is not
        // connected.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Any connected type other than Wi-Fi, such as Ethernet, is reported as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    /**
     * The release channel from the manifest's UMENG_CHANNEL meta-data; with withDefault false, ""
     * when there is none.
     */
    public static String getChannel(Context context, boolean withDefault) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Uses get rather than getString, so a purely numeric channel, which the manifest
            // parses as a number, still comes back as text through String.valueOf.
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is only logged, then falls through to the fallback value.
            LogUtils.log("DensityUtils", e);
        }
        return withDefault ? "default" : "";
    }

    public static String getUdid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * This install of the app: its package on this device.
     */
    public static String getAppIdentity(Context context) {
        return context.getPackageName() + ":" + getUdid(context);
    }

    /**
     * The system screen that lets this app install packages.
     */
    public static Intent getInstallPermissionIntent(Context context) {
        // The settings screen for installing from unknown sources, scoped to this app by the
        // package URI.
        return new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));
    }

    public static void installApk(Activity activity, File apk, String appId) {
        // appId must match a FileProvider authority declared in the manifest, and the file must
        // lie in a path that provider exposes; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, appId, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK starts the installer in
        // a task of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // Returns the drawable's own bitmap, not a copy, so changing or recycling it affects
            // the drawable too.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1; clamping to 1 keeps createBitmap from
        // rejecting a zero or negative size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This changes the drawable's bounds, and the change remains after the call.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Minutes and seconds per kilometre, as 5'30".
     */
    public static String formatPace(long durationSec, long distanceMeters) {
        if (distanceMeters <= 0) {
            return "0'00\"";
        }
        // Integer division truncates; for example 1650 s over 5000 m gives 330 s per km, shown as
        // 5'30".
        long secondsPerKm = durationSec * 1000 / distanceMeters;
        return String.format(Locale.US, "%d'%02d\"", secondsPerKm / 60, secondsPerKm % 60);
    }

    public static String formatDuration(long durationSec) {
        return TimeUtils.formatDuration(durationSec);
    }

    /**
     * Kilometres with two decimals.
     */
    public static String formatDistance(long distanceMeters) {
        // For example 5234 m becomes "5.23"; Locale.US keeps the decimal point as a dot.
        return String.format(Locale.US, "%.2f", distanceMeters / 1000f);
    }

    /**
     * Running kilocalories: weight (kg) times distance (km) times 1.036.
     */
    public static String formatCalories(long distanceMeters, long durationSec, float weight) {
        // durationSec is not used. For example, 60 kg over 10000 m gives 60 × 10 × 1.036 = 621.6,
        // rounded to "622".
        return String.valueOf(Math.round(weight * distanceMeters / 1000f * 1.036f));
    }

    /**
     * Kilocalories of a training: its intensity (kcal per minute) times its time in seconds.
     */
    public static int calculateCalorie(int intensity, long trainingTime) {
        // The int times long product is computed as a long, so it cannot overflow an int. For
        // example, intensity 8 for 450 s gives 8 × 450 / 60 = 60 kcal.
        return Math.round(intensity * trainingTime / 60f);
    }
}
