/*
 * Pairs each rank span with the integer code that getValue returns: week is 0 and total is 1.
 */
package com.pelrorex.tryfits.common.data.Enum;

/**
 * The span a rank covers.
 */
public enum RankType {
    week(0), total(1);

    private final int value;

    RankType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
