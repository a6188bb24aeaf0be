/*
 * Static helpers for screen code: whether a connection is up, showing and hiding the soft
 * keyboard, blank-field and phone-number checks, screen size, the last segment of a URL and
 * rounding bytes to megabytes. None of them keeps state, so they can be called in any order.
 */
package com.pelrorex.tryfits.common.net;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Network state, the soft keyboard and input checks.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both count as offline, and a
        // network that exists but is still connecting also gives false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a view there is no window token to close the keyboard from, so the call is
        // skipped.
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        // The field takes focus before the keyboard is asked for, since the keyboard serves the
        // focused input; SHOW_IMPLICIT asks for it without forcing it.
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * True when the field holds nothing but blanks.
     */
    public static boolean isEmpty(EditText editText) {
        // Trimming first makes a field of only spaces or newlines count as empty.
        return editText.getText().toString().trim().isEmpty();
    }

    /**
     * {width, height} of the screen in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * The last path segment of a URL.
     */
    public static String getFileName(String url) {
        return url == null ? null : Uri.parse(url).getLastPathSegment();
    }

    /**
     * Bytes as megabytes, one decimal.
     */
    public static float toMegabytes(float bytes) {
        // Divides by 1024 twice, then rounds to tenths: 1,000,000 bytes is 0.9537 MB, times 10 is
        // 9.537, rounded to 10, so 1.0.
        return Math.round(bytes / 1024f / 1024f * 10f) / 10f;
    }

    /**
     * An 11-digit mainland mobile number.
     */
    public static boolean isPhoneNumber(String phone) {
        // matches needs the whole string to fit: a 1 then exactly ten digits, so "12345678901"
        // passes while a 12-digit string or a leading "+" fails.
        return !TextUtils.isEmpty(phone) && phone.matches("1\\d{10}");
    }

    /**
     * A login account: a phone number.
     */
    public static boolean isValidAccount(String account) {
        return isPhoneNumber(account);
    }
}
