package com.pelrorex.tryfits.common.data.eventData;

/**
 * Posted when a notification of a type (a tab of the notification centre) arrives.
 */
public class NotificationAddSuccess {
    private int type;

    public NotificationAddSuccess(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
