package com.pelrorex.tryfits.common.data.Enum;

/**
 * The team moment type: the one type that the moment feeds' filter (ApiUrls.getMomentTypeParam) leaves out.
 */
public enum MomentType {
    team(4);

    private final int value;

    MomentType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
