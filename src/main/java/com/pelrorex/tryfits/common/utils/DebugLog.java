/*
 * Sends one message to the debug log under the fixed tag "DebugLog", through LogUtils.
 */
package com.pelrorex.tryfits.common.utils;

/**
 * One-line debug prints.
 */
public class DebugLog {

    public static void print(String message) {
        LogUtils.log("DebugLog", message);
    }
}
