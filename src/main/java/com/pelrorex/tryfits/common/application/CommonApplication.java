package com.pelrorex.tryfits.common.application;

import android.app.Application;

import com.pelrorex.tryfits.common.utils.SpUtils;

/**
 * Application base of the common library: the preference store is ready before any screen or
 * service reads ApiUrls.
 */
public class CommonApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SpUtils.getInstance(this);
    }
}
