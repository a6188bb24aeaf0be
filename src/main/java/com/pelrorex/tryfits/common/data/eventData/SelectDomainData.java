package com.pelrorex.tryfits.common.data.eventData;

/**
 * Posted when the API domain has been chosen.
 */
public class SelectDomainData {
}
