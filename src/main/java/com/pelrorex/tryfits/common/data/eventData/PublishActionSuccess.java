package com.pelrorex.tryfits.common.data.eventData;

/**
 * Posted when a moment was published.
 */
public class PublishActionSuccess {
}
