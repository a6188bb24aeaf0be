package com.pelrorex.tryfits.common.permission;

/**
 * The answer to a permission request: all granted, or a message naming one that was refused.
 */
public interface PermissionCallback {

    void onGranted();

    void onDenied(String message);
}
