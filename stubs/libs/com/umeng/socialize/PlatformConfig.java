package com.umeng.socialize;

/**
 * Stand-in for Umeng's per-platform app keys. No platform is reached from here, so the keys are
 * accepted and not used.
 */
public class PlatformConfig {

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }
}
