/*
 * Screens GPS fixes. A move counts only if the speed derived from distance and time agrees with
 * the reported speed, both speeds lie strictly inside the speed bounds, the distance exceeds
 * MIN_DISTANCE, and the new fix is accurate enough.
 */
package com.lormevio.sports.fitness.helper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;

/**
 * 位置合法性校验
 */

public class LocationValidator {
    public static final boolean DEBUG = false;

    //距离大于0.5米，则已移动
    public static final float MIN_DISTANCE = 0.5f;
    //gps速度范围
    public static final float MAX_SPEED = 20f;
    public static final float MIN_SPEED = 0.2f;
    public static final float MAX_DISTANCE_ERROR = 50f;
    //gps速度与计算的速度在10米以内
    public static final float MAX_SPEED_DELTA = 10f;
    //gps精度在50米以内
    public static final float MAX_ACCURACY = 50f;

    /**
     * 速度和位置精度都合法
     */
    public static boolean isValidMove(AMapLocation newLocation, AMapLocation oldLocation) {
        return isSpeedConsistent(newLocation, oldLocation) && isAccurate(newLocation);
    }

    /**
     * 速度和比例相符
     */
    public static boolean isSpeedConsistent(AMapLocation newLocation, AMapLocation oldLocation) {
        DPoint newPoint = new DPoint(newLocation.getLatitude(), newLocation.getLongitude());
        DPoint oldPoint = new DPoint(oldLocation.getLatitude(), oldLocation.getLongitude());
        //计算出的距离
        float distance = CoordinateConverter.calculateLineDistance(newPoint, oldPoint);
        // Speed is distance divided by |Δt| in seconds. For example, 30 m over 5000 ms gives 6
        // m/s; with a reported 5 m/s the check passes (delta 1, both speeds between 0.2 and 20,
        // distance over 0.5). Equal timestamps divide by zero, giving infinity or NaN, which fail
        // the bounds, so the result is false.
        float calcSpeed = distance / ((float) Math.abs((newLocation.getTime() - oldLocation.getTime())) / 1000f);

        //误差
        if (Math.abs(calcSpeed - newLocation.getSpeed()) < MAX_SPEED_DELTA //
                && calcSpeed < MAX_SPEED && calcSpeed > MIN_SPEED //
                && newLocation.getSpeed() < MAX_SPEED && newLocation.getSpeed() > MIN_SPEED //
                && distance > MIN_DISTANCE //
                ) { //
            return true;
        }

        return false;
    }

    /**
     * 位置精确
     */
    public static boolean isAccurate(AMapLocation location) {
        // The comparison is strict, so an accuracy of exactly 50 fails.
        if (location.getAccuracy() < MAX_ACCURACY) {
            return true;
        }

        return false;
    }
}
