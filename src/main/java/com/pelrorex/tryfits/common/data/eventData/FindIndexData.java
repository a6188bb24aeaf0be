package com.pelrorex.tryfits.common.data.eventData;

/**
 * Asks the find tab to show its page at index.
 */
public class FindIndexData {
    public final int index;

    public FindIndexData(int index) {
        this.index = index;
    }
}
