package com.pelrorex.tryfits.common.data.Enum;

/**
 * Where an ad may show; a bit each, so one ad's position can hold several.
 */
public enum AdPosition {
    start(1), box(2), momentFeed(4);

    private final int value;

    AdPosition(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
