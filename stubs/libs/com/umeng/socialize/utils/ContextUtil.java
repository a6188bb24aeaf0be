package com.umeng.socialize.utils;

import android.content.Context;

/**
 * Stand-in for Umeng's holder of the application context. It asks the framework for the running
 * application (ActivityThread.currentApplication, looked up by reflection since it isn't public
 * API), so it needs nothing from the app.
 */
public class ContextUtil {

    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running application", e);
        }
    }
}
