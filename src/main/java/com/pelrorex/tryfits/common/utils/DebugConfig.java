/*
 * Keeps the debug settings in one instance made when the class loads, so getInstance never returns
 * null and needs no locking. Callers set it up by chaining init and the setters, each of which
 * returns that same object. The fields are plain and unsynchronized, so set them on one thread
 * before other threads read them.
 */
package com.pelrorex.tryfits.common.utils;

import android.content.Context;

import java.util.concurrent.TimeUnit;

/**
 * Debug settings the Application sets at start: whether debug mode and request capture are on,
 * how many captured requests are kept and for how long.
 */
public class DebugConfig {

    private static final DebugConfig INSTANCE = new DebugConfig();

    private Context context;
    private boolean debugMode;
    private boolean autoIntercept;
    private int maxCount;
    private boolean detailMode;
    private long expiryMillis;
    private boolean enabled;

    public static DebugConfig getInstance() {
        return INSTANCE;
    }

    public DebugConfig init(Context context) {
        // Keeps the application context rather than the one passed in, so this long-lived instance
        // does not hold an Activity after it is destroyed.
        this.context = context.getApplicationContext();
        return this;
    }

    public DebugConfig setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    public DebugConfig setAutoIntercept(boolean autoIntercept) {
        this.autoIntercept = autoIntercept;
        return this;
    }

    public DebugConfig setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public DebugConfig setDetailMode(boolean detailMode) {
        this.detailMode = detailMode;
        return this;
    }

    public DebugConfig setExpiry(int duration, TimeUnit unit) {
        // Converts to milliseconds when set; for example setExpiry(2, TimeUnit.DAYS) stores
        // 172800000.
        this.expiryMillis = unit.toMillis(duration);
        return this;
    }

    public DebugConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
