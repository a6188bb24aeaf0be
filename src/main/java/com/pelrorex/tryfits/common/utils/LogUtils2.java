package com.pelrorex.tryfits.common.utils;

/**
 * Debug log of the run collection and device message code, under one tag.
 */
public class LogUtils2 {

    public static void log(Object... message) {
        LogUtils.log("LogUtils2", message);
    }
}
