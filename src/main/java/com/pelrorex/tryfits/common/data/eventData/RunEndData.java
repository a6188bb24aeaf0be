package com.pelrorex.tryfits.common.data.eventData;

/**
 * Posted when a run ends.
 */
public class RunEndData {
}
