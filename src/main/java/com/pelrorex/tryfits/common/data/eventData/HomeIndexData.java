package com.pelrorex.tryfits.common.data.eventData;

/**
 * Asks the home screen to show its tab at index (0 train, 1 social, 2 course, 3 me).
 */
public class HomeIndexData {
    public final int index;

    public HomeIndexData(int index) {
        this.index = index;
    }
}
