package com.pelrorex.tryfits.common.data.Enum;

/**
 * The follow bit of a user's follow status (other bits are kept as they are; see CheckUtils).
 */
public enum FollowType {
    follow(2);

    private final int value;

    FollowType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
