/*
 * Maps each ad kind to the integer code that getValue hands out, article 1 and link 2.
 */
package com.pelrorex.tryfits.common.data.Enum;

/**
 * What an ad opens.
 */
public enum AdType {
    article(1), link(2);

    private final int value;

    AdType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
