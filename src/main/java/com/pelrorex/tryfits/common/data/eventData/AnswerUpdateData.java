package com.pelrorex.tryfits.common.data.eventData;

/**
 * Posted when an answer was written (0), edited (1) or deleted (2).
 */
public class AnswerUpdateData {
    private int type;

    public AnswerUpdateData(int type) {
        this.type = type;
    }
}
