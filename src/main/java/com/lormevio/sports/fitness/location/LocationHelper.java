package com.lormevio.sports.fitness.location;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * The one location client of the run recording: continuous high-accuracy fixes every 2 s to the
 * listener that is set (null stops passing them on).
 */
public class LocationHelper {

    private static LocationHelper instance;
    private AMapLocationClient client;
    private AMapLocationListener listener;

    private LocationHelper(Context context) {
        client = new AMapLocationClient(context.getApplicationContext());
        client.setLocationOption(new AMapLocationClientOption()
                .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
                .setInterval(2000)
                .setOnceLocation(false));
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    public void setLocationListener(AMapLocationListener locationListener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
        listener = locationListener;
        if (locationListener != null) {
            client.setLocationListener(locationListener);
        }
    }

    public void startLocation() {
        client.startLocation();
    }

    /**
     * Stops the client; the next getInstance makes a new one.
     */
    public void destroy() {
        client.stopLocation();
        client.onDestroy();
        listener = null;
        synchronized (LocationHelper.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
