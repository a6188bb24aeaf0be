package com.pelrorex.tryfits.common.data.eventData;

/**
 * Posted with the path of a picture saved with its stickers.
 */
public class StikerAddSuccess {
    public final String successPath;

    public StikerAddSuccess(String successPath) {
        this.successPath = successPath;
    }
}
