package com.lormevio.sports.fitness.state;

/**
 * The states of the running screen (RuningActivity): -1 not started, 0 running, 1 paused, 2 locked,
 * 3 auto-paused, 4 locked and auto-paused.
 */
public class RunStateUtil {

    /**
     * True while the run is being recorded: running (0) or running behind the lock (2).
     */
    public static boolean isRunning(int state) {
        return state == 0 || state == 2;
    }
}
