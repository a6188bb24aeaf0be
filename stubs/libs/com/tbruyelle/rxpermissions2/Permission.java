package com.tbruyelle.rxpermissions2;

/**
 * Stand-in for RxPermissions' answer for one permission (the library isn't served): its name,
 * whether it is granted, and whether Android asks the app to explain why it wants it.
 */
public class Permission {

    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
