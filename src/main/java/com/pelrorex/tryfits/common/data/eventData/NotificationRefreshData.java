package com.pelrorex.tryfits.common.data.eventData;

/**
 * Posted when the notifications of tab index were read.
 */
public class NotificationRefreshData {
    public final int index;

    public NotificationRefreshData(int index) {
        this.index = index;
    }
}
