package com.lormevio.sports.fitness.state;

/**
 * The states of the running screen: 0 not started, 1 running, 2 paused, 3 ended.
 */
public class RunStateUtil {
    public static final int STATE_NONE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_ENDED = 3;

    /**
     * True while a run has started and not ended, paused or not.
     */
    public static boolean isRunning(int state) {
        return state == STATE_RUNNING || state == STATE_PAUSED;
    }
}
