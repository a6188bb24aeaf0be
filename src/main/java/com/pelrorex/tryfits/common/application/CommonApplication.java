package com.pelrorex.tryfits.common.application;

import android.app.Application;

import com.pelrorex.tryfits.common.data.objectBox.MyObjectBox;
import com.pelrorex.tryfits.common.utils.LogUtils;
import com.pelrorex.tryfits.common.utils.SpUtils;

import io.objectbox.BoxStore;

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

    // [run part] ObjectBox store of ObjectBoxManager, opened on first use only.
    private BoxStore boxStore;

    /**
     * The ObjectBox store, opened on first use; null where its native library can't load (it is
     * served for x86-64 only), so nothing but the run data collection depends on it.
     */
    public synchronized BoxStore getBoxStore() {
        if (boxStore == null) {
            try {
                boxStore = MyObjectBox.builder().directory(new java.io.File(getFilesDir(), "objectbox")).build();
            } catch (LinkageError | RuntimeException e) {
                LogUtils.log("CommonApplication", "ObjectBox unavailable: " + e);
            }
        }
        return boxStore;
    }
}
