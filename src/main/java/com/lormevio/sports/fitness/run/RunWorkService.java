package com.lormevio.sports.fitness.run;

import android.content.Intent;

/**
 * The keep-alive work service of a run, started through DaemonEnv.
 */
public class RunWorkService extends AbsRunWorkService {

    public static boolean isRunning;

    @Override
    protected void onWork() {
        initAll();
    }

    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        return false;
    }
}
