package com.pelrorex.tryfits.common.data.eventData;

/**
 * Posted when the user logs out, or when the server was switched and the session must end.
 */
public class LogOutData {
    public boolean serverChanged;

    public LogOutData() {
    }

    public LogOutData(boolean serverChanged) {
        this.serverChanged = serverChanged;
    }
}
