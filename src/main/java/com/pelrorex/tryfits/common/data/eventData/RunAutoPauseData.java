package com.pelrorex.tryfits.common.data.eventData;

/**
 * Posted by the run service when a run pauses (2) or resumes (1) by itself.
 */
public class RunAutoPauseData {
    private int type;

    public RunAutoPauseData(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
