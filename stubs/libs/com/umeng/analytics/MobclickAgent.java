package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng analytics, which can't be had here: every call is accepted and nothing is sent.
 */
public class MobclickAgent {

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void openActivityDurationTrack(boolean enabled) {
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
    }

    /**
     * The app key and channel analytics would report under.
     */
    public static class UMAnalyticsConfig {

        public UMAnalyticsConfig(Context context, String appKey, String channel) {
        }
    }
}
