/*
 * Pairs each ranked activity with the integer code that getValue returns: run 0, sport 1, fitness
 * 2.
 */
package com.pelrorex.tryfits.common.data.Enum;

/**
 * What a rank counts.
 */
public enum SubRankType {
    run(0), sport(1), fitness(2);

    private final int value;

    SubRankType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
