package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for AMap's location client, which needs AMap's positioning service. It has no position
 * of its own: it delivers the fixes a location source feeds it through {@link #feed(AMapLocation)}
 * (tests and tries feed them) to the listener of every started client, on the main thread.
 */
public class AMapLocationClient {

    private static final List<AMapLocationClient> STARTED = new CopyOnWriteArrayList<>();

    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void startLocation() {
        if (!STARTED.contains(this)) {
            STARTED.add(this);
        }
    }

    public void stopLocation() {
        STARTED.remove(this);
    }

    public boolean isStarted() {
        return STARTED.contains(this);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /**
     * Hands one fix, as a location source would, to every started client; each listener gets its
     * own copy, since listeners may change the fix they get.
     */
    public static void feed(final AMapLocation location) {
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                for (AMapLocationClient client : STARTED) {
                    client.deliver(new AMapLocation(location));
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            new Handler(Looper.getMainLooper()).post(deliver);
        }
    }

    private void deliver(AMapLocation location) {
        if (option.isOnceLocation()) {
            stopLocation();
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
