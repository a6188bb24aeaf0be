package com.lormevio.sports.fitness.data;

/**
 * Tells the run work service what the user did: 1 start or resume, 2 pause, 3 end.
 */
public class RunStateEvent {
    public static final int START = 1;
    public static final int PAUSE = 2;
    public static final int END = 3;

    private int state;

    public RunStateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
