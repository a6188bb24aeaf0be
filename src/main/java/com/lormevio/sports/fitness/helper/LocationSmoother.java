/*
 * Smooths GPS drift with a one-dimensional Kalman filter that keeps one latitude/longitude
 * estimate and its variance across calls. The first point seeds the estimate. Each later point
 * raises the variance by elapsed time and speed, pulls the estimate toward the new fix by a gain,
 * and writes the result back into the passed object. Both smooth overloads share this state, so
 * one instance should see a single track in time order.
 */
package com.lormevio.sports.fitness.helper;

import com.amap.api.location.AMapLocation;
import com.pelrorex.tryfits.common.db.entity.Location;
import com.pelrorex.tryfits.common.db.entity.RunSplitModel;
import com.pelrorex.tryfits.common.db.entity.TraceLocation;
import com.pelrorex.tryfits.common.utils.DensityUtils;

import java.util.List;

/**
 * 位置平滑器，用于平滑gps漂移
 */

public class LocationSmoother {
    /**
     * -1 means the filter is not seeded yet. reset always makes it non-negative, because it stores
     * a square.
     */
    private float variance = -1;// 方差
    private long lastTime;
    private double latitude;
    private double longitude;

    public void reset(double latitude, double longitude, long lastTime, float accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.lastTime = lastTime;

        // For example, an accuracy of 10 gives a variance of 100.
        variance = accuracy * accuracy;
    }

    public AMapLocation smooth(AMapLocation location) {
        float speed = location.getSpeed();
        double lat = location.getLatitude();// 读取新数据点
        double lng = location.getLongitude();
        long time = location.getTime();
        float accuracy = location.getAccuracy();

        if (variance < 0) {
            //第一个点使用初始值填充
            reset(lat, lng, time, accuracy);
        } else {
            long timestampDiff = time - lastTime;

            if (timestampDiff > 0) {
                // Process noise is elapsed ms × speed² / 1000, that is, seconds × speed².
                // Duplicate or older timestamps add no noise and leave lastTime unchanged. Worked
                // example: variance 100, 2000 ms later at speed 3 → 118. With accuracy 10, k =
                // 118/218 ≈ 0.54, so the estimate moves 54% toward the fix and the variance falls
                // to about 54.1.
                variance += timestampDiff * speed * speed / 1000;
                lastTime = time;
            }

            //2 计算卡尔曼增益
            float k = variance / (variance + accuracy * accuracy);
            // 3 使用预测的最佳估计
            latitude += k * (lat - latitude);
            longitude += k * (lng - longitude);
            // 4更新方差
            variance = (1 - k) * variance;

            // The passed object is changed in place and returned. A seeding point is returned
            // untouched.
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setSpeed(speed);
        }

        return location;
    }

    /**
     * Same filter as above, but with a fixed accuracy of 10, so the seed variance and the
     * measurement variance are both always 100.
     */
    public TraceLocation smooth(TraceLocation point) {
        Location location = point.getMLocation();
        float speed = point.getSpeed();

        double lat = location.getLatitude();// 读取新数据点
        double lng = location.getLongitude();
        long time = point.getTime();

        if (variance < 0) {
            //第一个点使用初始值填充
            reset(lat, lng, time, 10);
        } else {
            //时间差有效性
            long timestampDiff = time - lastTime;

            if (timestampDiff > 0) {
                // The 1000f divisor keeps this division in float.
                variance += timestampDiff * speed * speed / 1000f;
                lastTime = time;
            }
            //2 计算卡尔曼增益
            float k = variance / (variance + 100);
            // 3 使用预测的最佳估计
            latitude += k * (lat - latitude);
            longitude += k * (lng - longitude);
            // 4更新方差
            variance = (1 - k) * variance;
            location.setLatitude(latitude);
            location.setLongitude(longitude);

            point.setSpeed(speed);
            point.setLocation(location);
        }

        return point;
    }

    /**
     * A single smoother runs over all splits in order, so the estimate carries across split
     * boundaries. Splits with no trace points are skipped, and points are changed in place.
     */
    public static void smoothSplits(List<RunSplitModel> splits) {
        if (DensityUtils.isEmpty(splits)) {
            return;
        }

        LocationSmoother smoother = new LocationSmoother();

        for (RunSplitModel split : splits) {
            if (!DensityUtils.isEmpty(split.getMTraceLocations())) {
                for (TraceLocation location : split.getMTraceLocations()) {
                    smoother.smooth(location);
                }
            }
        }
    }
}
