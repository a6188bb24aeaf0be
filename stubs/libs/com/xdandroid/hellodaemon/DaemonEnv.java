package com.xdandroid.hellodaemon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for HelloDaemon's set-up (the library isn't served): it keeps the application context
 * and starts the work service on request. The wake-up interval drove HelloDaemon's keep-alive
 * watchdog, which has no stand-in, so it is not used.
 */
public class DaemonEnv {

    private static Context application;

    public static void initialize(Context context, Class<? extends AbsWorkService> serviceClass, Integer wakeUpInterval) {
        application = context.getApplicationContext();
    }

    /**
     * Starts the service; nothing happens before initialize.
     */
    public static void startServiceMayBind(Class<? extends Service> serviceClass) {
        if (application == null) {
            return;
        }
        application.startService(new Intent(application, serviceClass));
    }
}
