package com.pelrorex.tryfits.common.data.eventData;

/**
 * Asks the train tab to show its page at index.
 */
public class NewHomeTrainIndexData {
    public final int index;

    public NewHomeTrainIndexData(int index) {
        this.index = index;
    }
}
