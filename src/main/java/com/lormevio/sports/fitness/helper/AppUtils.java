/*
 * Static helpers for the fitness screens: drawable lookup by name, a speed color gradient for
 * route drawing, map bounds and camera framing for recorded runs, merging of run splits, device
 * identity collection, link routing with feedback reporting, and image file reading. The route
 * helpers fit together: computeBounds yields the box that buildCameraUpdate frames and
 * getBoundsCorners widens, while applyColorPercentage writes a 0 to 1 fraction onto each trace
 * point, and getGradientColor maps such a fraction onto a color. No method keeps state between
 * calls; applyColorPercentage changes the points passed to it in place.
 */
package com.lormevio.sports.fitness.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.lormevio.push.utils.PushIdUtils;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.BindOtherAccountActivity;
import com.lormevio.sports.fitness.activity.PhoneActivity;
import com.pelrorex.tryfits.common.data.RequestDatas.DeviceData;
import com.pelrorex.tryfits.common.db.entity.Location;
import com.pelrorex.tryfits.common.db.entity.RunSplitModel;
import com.pelrorex.tryfits.common.db.entity.TraceLocation;
import com.pelrorex.tryfits.common.utils.CreateImageItemUtils;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.FileUtils;
import com.pelrorex.tryfits.common.utils.NotificationHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    /**
     * Reads R.drawable's static int field by reflection, so name must match a drawable resource
     * name exactly; an unknown name is logged and yields 0, which Android treats as no resource.
     */
    public static int getDrawableId(String name) {
        int resId = 0;

        try {
            // The field is static, so the instance handed to getInt is ignored.
            resId = R.drawable.class.getField(name).getInt(new R.drawable());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return resId;
    }

    public static int getGradientColor(float fraction) {
        // Fraction 0 gives the start color and 1 the end color; values outside that range are
        // clamped by blendColors.
        int start = Color.parseColor("#409FF3");
        int end = Color.parseColor("#68F3FF");
        return blendColors(start, end, fraction);
    }

    /**
     * Interpolates each RGB channel linearly and rounds by adding 0.5 before truncating; the
     * result is always fully opaque and the inputs' alpha is dropped. Example: red 100 to 200 at
     * ratio 0.25 gives 100 + (25 + 0.5) = 125.5, truncated to 125.
     */
    public static int blendColors(int color1, int color2, float ratio) {
        int red1 = Color.red(color1);
        int blue1 = Color.blue(color1);
        int green1 = Color.green(color1);
        int red2 = Color.red(color2);
        int blue2 = Color.blue(color2);
        int green2 = Color.green(color2);
        // Clamping keeps every channel between the two input values, so it stays within 0 to 255
        // for any ratio.
        if (ratio < 0f) {
            ratio = 0f;
        }
        if (ratio > 1f) {
            ratio = 1f;
        }
        return Color.argb(255, (int) (red1 + ((red2 - red1) * ratio + 0.5)), (int) (green1 + ((green2 - green1) * ratio + 0.5)), (int) (blue1 + ((blue2 - blue1) * ratio + 0.5)));
    }

    /**
     * The first pass finds the lowest and highest speed over every point of every split, using -1
     * as not yet set, so it relies on speeds never being negative. The second pass stores each
     * point's position within that range. Example: speeds 2, 4 and 6 give 0, just under 0.5 and
     * just under 1.
     */
    public static void applyColorPercentage(List<RunSplitModel> runSplitModels) {
        float max = -1;
        float min = -1;
        for (RunSplitModel model : runSplitModels) {
            for (TraceLocation location : model.getMTraceLocations()) {
                if (min < 0) {
                    min = location.getSpeed();
                }
                if (max < 0) {
                    max = location.getSpeed();
                }
                if (min > location.getSpeed()) {
                    min = location.getSpeed();
                }
                if (max < location.getSpeed()) {
                    max = location.getSpeed();
                }
            }
        }
        // The small addend keeps the divisor above zero when all speeds are equal, in which case
        // every point gets 0.
        float range = max - min + 0.0001f;
        for (RunSplitModel model : runSplitModels) {
            for (TraceLocation location : model.getMTraceLocations()) {
                location.setColorPercentage((location.getSpeed() - min) / range);
            }
        }

    }

    /**
     * Padding presets chosen by buildCameraUpdate.
     */
    public static int MODE_FULL = 0;
    public static int MODE_COMPACT = 1;
    public static int MODE_TIGHT = 2;

    /**
     * Frames the bounds with paddings given in dp and converted to pixels: MODE_FULL uses 70, 70,
     * 15 and 225, MODE_TIGHT 8 on all four, MODE_COMPACT 60 on all four, and any other mode fits
     * the bounds with no padding.
     */
    public static CameraUpdate buildCameraUpdate(LatLngBounds bounds, Context context, int mode) {
        if (mode == MODE_FULL) {
            return CameraUpdateFactory.newLatLngBoundsRect(bounds, DensityUtils.dp2px(context, 70), DensityUtils.dp2px(context, 70), DensityUtils.dp2px(context, 15), DensityUtils.dp2px(context, 195 + 30));
        } else if (mode == MODE_TIGHT) {
            return CameraUpdateFactory.newLatLngBoundsRect(bounds, DensityUtils.dp2px(context, 8), DensityUtils.dp2px(context, 8), DensityUtils.dp2px(context, 8), DensityUtils.dp2px(context, 8));
        } else if (mode == MODE_COMPACT) {
            return CameraUpdateFactory.newLatLngBoundsRect(bounds, DensityUtils.dp2px(context, 60), DensityUtils.dp2px(context, 60), DensityUtils.dp2px(context, 60), DensityUtils.dp2px(context, 60));
        } else {
            return CameraUpdateFactory.newLatLngBoundsRect(bounds, 0, 0, 0, 0);
        }
    }

    /**
     * Boxed Doubles use null as not yet seen. Returns null when the splits hold no points at all,
     * so callers must check before passing the result to buildCameraUpdate or getBoundsCorners.
     */
    public static LatLngBounds computeBounds(List<RunSplitModel> runSplitModels) {
        Double minLat = null;
        Double minLon = null;
        Double maxLat = null;
        Double maxLon = null;
        for (RunSplitModel model : runSplitModels) {
            for (TraceLocation traceLocation : model.getMTraceLocations()) {
                Location location = traceLocation.getMLocation();
                if (minLat == null || minLat > location.getLatitude()) {
                    minLat = location.getLatitude();
                }
                if (minLon == null || minLon > location.getLongitude()) {
                    minLon = location.getLongitude();
                }
                if (maxLat == null || maxLat < location.getLatitude()) {
                    maxLat = location.getLatitude();
                }
                if (maxLon == null || maxLon < location.getLongitude()) {
                    maxLon = location.getLongitude();
                }
            }
        }

        if (minLat != null && minLon != null && maxLat != null && maxLon != null) {
            LatLng latlngSouthWest = new LatLng(minLat, minLon);
            LatLng latlngNorthEast = new LatLng(maxLat, maxLon);
            return new LatLngBounds(latlngSouthWest, latlngNorthEast);
        } else {
            return null;
        }

    }

    /**
     * Returns the corners of the bounds widened by one degree on every side, ordered south-west,
     * north-west, north-east, south-east. Example: a box from (30.0, 120.0) to (30.1, 120.1) gives
     * corners from (29.0, 119.0) to (31.1, 121.1).
     */
    public static List<LatLng> getBoundsCorners(LatLngBounds latLngBounds) {
        Double minLat = latLngBounds.southwest.latitude - 1;
        Double minLon = latLngBounds.southwest.longitude - 1;
        Double maxLat = latLngBounds.northeast.latitude + 1;
        Double maxLon = latLngBounds.northeast.longitude + 1;
        List<LatLng> list = new ArrayList<>();
        list.add(new LatLng(minLat, minLon));
        list.add(new LatLng(maxLat, minLon));
        list.add(new LatLng(maxLat, maxLon));
        list.add(new LatLng(minLat, maxLon));
        return list;
    }

    /**
     * Compares the straight-line distance between the two points with 100 metres; a distance of
     * exactly 100 counts as close.
     */
    public static boolean isFarApart(TraceLocation traceLocation1, TraceLocation traceLocation2) {
        float distance = CoordinateConverter.calculateLineDistance(new DPoint(traceLocation1.getMLocation().getLatitude(), traceLocation1.getMLocation().getLongitude()), new DPoint(traceLocation2.getMLocation().getLatitude(), traceLocation2.getMLocation().getLongitude()));
        if (distance > 100) {
            return true;
        } else {
            return false;
        }
    }

    // Clones the splits and joins each one onto the previous split unless their boundary points are more than 100 m apart
    public static List<RunSplitModel> mergeSplits(List<RunSplitModel> models) {
        List<RunSplitModel> resultSplits = new ArrayList<>();
        for (RunSplitModel model : models) {
            RunSplitModel clonedModel = null;
            // Cloning the split and each point keeps the caller's splits unchanged when points are
            // later appended to a merged split; null points are dropped. If any clone fails, the
            // input list is returned as it is and the partly built result is thrown away.
            try {
                clonedModel = model.clone();
                if (clonedModel == null) continue;
                List<TraceLocation> traceLocationList = new ArrayList<>();
                for (TraceLocation traceLocation : model.getMTraceLocations()) {
                    if (traceLocation == null) continue;
                    traceLocationList.add(traceLocation.clone());
                }
                clonedModel.setMTraceLocations(traceLocationList);
            } catch (CloneNotSupportedException e) {
                // fall back to the original list
                return models;
            }

            // A split that starts within 100 m of the last kept split's final point is appended to
            // it, which takes over its end time; an empty split that follows a split with points
            // is dropped. Example: B starting 30 m from A's end and C 150 m from B's end yield two
            // splits, A+B and C.
            if (resultSplits.size() > 0) {
                RunSplitModel latestSplit = resultSplits.get(resultSplits.size() - 1);
                int index = latestSplit.getMTraceLocations().size() - 1;
                if (index >= 0) {
                    TraceLocation lastLocation = latestSplit.getMTraceLocations().get(index);
                    if (clonedModel.getMTraceLocations().size() > 0) {
                        if (isFarApart(lastLocation, clonedModel.getMTraceLocations().get(0))) {
                            resultSplits.add(clonedModel);
                            continue;
                        } else {
                            latestSplit.getMTraceLocations().addAll(clonedModel.getMTraceLocations());
                            latestSplit.setEndLongTime(clonedModel.getEndLongTime());
                            continue;
                        }
                    } else {
                        continue;
                    }
                } else {
                    resultSplits.add(clonedModel);
                }
            } else {
                resultSplits.add(clonedModel);
            }
        }

        return resultSplits;
    }

    /**
     * Gathers OS release, model and manufacturer from Build plus the device id and push client ids
     * into one DeviceData, passing each value through as returned, with no null checks.
     */
    public static DeviceData getDeviceData(Context context) {
        DeviceData deviceData = new DeviceData();
        String os = Build.VERSION.RELEASE;
        String series = Build.MODEL;
        String name = Build.MANUFACTURER;
        String UDID = DensityUtils.getUdid(context);
        String CID = PushIdUtils.getClientId(context);
        String huaweiId = PushIdUtils.getHuaweiId(context);
        String miId = PushIdUtils.getMiId(context);


        deviceData.setOs(os);
        deviceData.setSeries(series);
        deviceData.setName(name);
        deviceData.setUDID(UDID);
        deviceData.setCID(CID);
        deviceData.setHuaweiId(huaweiId);
        deviceData.setMiId(miId);

        return deviceData;
    }

    /**
     * For links containing eventId, the text after the last '=' is reported before routing, so the
     * id must be the final value. Example: ...?eventId=42 reports 42, but ...?eventId=42&x=1
     * reports 1.
     */
    public static void handleLink(Context context, String link) {
        if (TextUtils.isEmpty(link)) {
            return;
        }

        if (link.contains("eventId")) {
            int index = link.lastIndexOf("=");
            String eventIDStr = link.substring(index + 1, link.length());
            if (!TextUtils.isEmpty(eventIDStr)) {
                NotificationHelper.reportEventFeedback(new WeakReference<Context>(context), eventIDStr);
            }
        }
        routeUri(context, link);
    }

    /**
     * The bind alert link opens a two-button dialog leading to account binding or phone
     * registration; any other link is opened with ACTION_VIEW.
     */
    private static void routeUri(Context context, @NonNull String link) {
        if (link.equals("try://bindAlert")) {
            DialogUtils.showConfirmDialog(context, "注册并开始定制之旅", "为了更安全的存储您的方案和数据，请先完成账号绑定。（若注册新账号将不保留当前信息）", "绑定账号", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BindOtherAccountActivity.start(context, new ArrayList<Integer>());
                }
            }, "注册新账号", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhoneActivity.start(context, false);
                }
            });
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            PackageManager manager = context.getPackageManager();
            List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
            // Without this check, startActivity throws ActivityNotFoundException when no activity
            // can handle the link.
            if (!infos.isEmpty()) {//不能再去打开空的intent
                context.startActivity(intent);
            }
        }
    }

    /**
     * Ad variant: reports the click when an ad id is given, and unlike the other overload does not
     * look for an event id in the link.
     */
    public static void handleLink(Context context, String link, String adID) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        if (!TextUtils.isEmpty(adID)) {
            NotificationHelper.reportAdClick(new WeakReference<Context>(context), adID);
        }
        routeUri(context, link);
    }

    /**
     * Reads each image file fully into memory in list order. Files that fail to read are left out,
     * so positions may not match the input list. Returns null for an empty input or when no file
     * could be read.
     */
    public static ArrayList<byte[]> readImageBytes(@NonNull List<CreateImageItemUtils.ImageItem> imageItems) {
        if (imageItems.size() < 1) {
            return null;
        }

        ArrayList<byte[]> bytes = new ArrayList<>();
        for (CreateImageItemUtils.ImageItem item : imageItems) {
            String path = item.getPath();
            try {
                FileInputStream is = new FileInputStream(new File(path));
                byte[] readBytes = FileUtils.toByteArray(is);
                bytes.add(readBytes);

            } catch (IOException e) {
                // unreadable images are skipped
            }
        }
        if (bytes.size() > 0) {
            return bytes;
        }
        return null;
    }

    /**
     * Reports whether the user allows notifications for this app, queried through the application
     * context.
     */
    public static boolean areNotificationsEnabled(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context.getApplicationContext());
        return manager.areNotificationsEnabled();
    }

    /**
     * Adds 15 dp to 305/690 of the screen width minus 20 dp; multiplying before dividing keeps the
     * integer fraction from truncating to 0. Example: a 1080 px screen at density 3 gives 45 +
     * 1020 × 305 / 690 = 45 + 450 = 495 px.
     */
    public static int getProgressWidth(Context context) {
        int screenWidth = DensityUtils.getScreenWidth(context);
        return DensityUtils.dp2px(context, 15) + (screenWidth - DensityUtils.dp2px(context, 20)) * 305 / 690;
    }

}
