/*
 * Shows the summary of a finished run: it loads the recorded splits from the local database, fills
 * the stat views from the launch intent, and draws the same route on three maps: the visible one,
 * one used for the saved record image and one used for the share image. The three draw methods
 * share bounds, polyline options and start and end points; the first method to reach each step
 * computes them and the others reuse them. A RunViewModel carries the uploads, and its data, error
 * and loading streams drive what follows: storing the returned run id, confirming exit, and
 * opening the gift, publish or share screens. Screenshots of the record and share maps become the
 * images sent onward. When no server run id arrives, confirming exit stores the run locally
 * instead.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.helper.AppUtils;
import com.lormevio.sports.fitness.helper.DialogUtils;
import com.lormevio.sports.fitness.helper.LocationSmoother;
import com.pelrorex.tryfits.common.data.ResponseDatas.ActivityGiftModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.RunCreateModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.RunRecordResponse;
import com.pelrorex.tryfits.common.data.objectBox.ObjectBoxManager;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.db.entity.RunSplitModel;
import com.pelrorex.tryfits.common.db.entity.TraceLocation;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.ImageUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.RunViewModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RunFinishActivity extends AbsMVVMBaseActivity implements View.OnClickListener {

    /**
     * Byte ceiling for the share images. shareRun and shareMoment keep recompressing the
     * screenshot until its encoded size is at or below this value.
     */
    public static final int MAX_IMAGE_BYTES = 153600;
    /**
     * Extra keys written by launchWithStats and read in initPrimaryInfo. launch sets none of them,
     * so the strings come back null and the total distance falls back to 0.
     */
    public static final String KM_TIME_EXTRA = "kmTime_Tag";
    public static final String DURATION_EXTRA = "duration_Tag";
    public static final String CALORIES_EXTRA = "calories_Tag";
    public static final String TOTAL_DISTANCE_EXTRA = "totalDistance_Tag";
    public static final String DISTANCE_EXTRA = "distance_Tag";

    @BindView(R.id.distanceTv)
    TextView distanceTv;

    @BindView(R.id.currentTimeTv)
    TextView currentTimeTv;

    @BindView(R.id.kmTimeTv)
    TextView kmTimeTv;

    @BindView(R.id.durationTv)
    TextView durationTv;

    @BindView(R.id.caloriesTv)
    TextView caloriesTv;

    @BindView(R.id.mMap)
    MapView mapView;

    @BindView(R.id.mapTypeCB)
    CheckBox mapTypeCB;

    @BindView(R.id.locationImageView)
    ImageView locationImageView;

    @BindView(R.id.noneGPSImageView)
    View noneGPSImageView;

    @BindView(R.id.sendTv)
    View sendTv;

    @BindView(R.id.putRecordBt)
    View putRecordBt;

    @BindView(R.id.gotoLL)
    View gotoLL;

    @BindView(R.id.mScreenshotMapView)
    MapView mScreenshotMapView;

    @BindView(R.id.mShareMapView)
    MapView mShareMapView;

    /**
     * Formatted distance from the intent. It is shown in distanceTv and passed unchanged to the
     * publish and share screens.
     */
    public String distance;
    private String kmTime;
    private String duration;
    private String calories;
    /**
     * First point of the first segment and last point of the last segment. Both are set while the
     * polylines are built and are reused for the markers on every map.
     */
    private LatLng startPoint, endPoint;
    /**
     * Route bounds shared by all three maps. They are computed once from segments and kept, except
     * when computeBounds returns null; each draw call then tries again.
     */
    private LatLngBounds bounds;
    /**
     * Polyline options built once from segments. They are added again to each map on every redraw,
     * because each draw starts with clear().
     */
    private List<PolylineOptions> polylineOptions;

    private AMap shareMap;
    private AMap screenshotMap;

    /**
     * Splits after AppUtils.mergeSplits. The draw methods iterate over these, not over the raw
     * splits.
     */
    private List<RunSplitModel> segments = null;
    /**
     * Integer total distance sent in each RunCreateModel. It is 0 when the extra is missing.
     */
    private int totalDistance = 0;

    /**
     * Gifts from the latest upload response. When a type 5 response carries any, GiftActivity
     * opens instead of the goto button.
     */
    private List<ActivityGiftModel> gifts;
    private AMap mainMap;
    /**
     * Set by the location button so that the next drawMainMap moves the camera to the bounds at
     * once instead of waiting for a map load event. It is cleared after use.
     */
    private boolean recenterPending = false;
    /**
     * Mirrors the map type checkbox. It chooses between the flat polygon backdrop and the normal
     * map labels, and it is also sent with publish requests.
     */
    private boolean mapTypeChecked = false;
    /**
     * Base64 route image produced by saveRecord. confirmExit stores it with a locally saved run,
     * so it is still null if no record screenshot has completed.
     */
    private String traceImage = null;
    /**
     * Smoothed splits as read from the database. The table is cleared right after reading, so this
     * list is the copy that gets saved and uploaded.
     */
    private List<RunSplitModel> splits;

    /**
     * Server run id. It stays null until a type 1 or type 5 data event carries a non-empty list.
     * Publishing and sharing require it, and onBackPressed uses it to choose between uploading and
     * confirming.
     */
    private String runId;
    private String titleImg;
    private String title;
    private String subTitle;
    private byte[] imageBytes;
    /**
     * Only drawMainMap clears this, and only when there are no bounds. The screenshot handlers
     * then swap in fixed no-GPS drawables.
     */
    private boolean hasGpsData = true;

    @Override
    protected void initData() {
        // initPrimaryInfo must run first. observePresenter hands splits to saveRunSplits, and it
        // skips that call while splits is still null.
        initPrimaryInfo();
        observePresenter();
        bindListeners();
    }

    private void initPrimaryInfo() {
        setTitle("跑步完成");
        distanceTv.setTypeface(DensityUtils.getTypeface(this));
        currentTimeTv.setTypeface(DensityUtils.getTypeface(this));
        kmTimeTv.setTypeface(DensityUtils.getTypeface(this));
        durationTv.setTypeface(DensityUtils.getTypeface(this));
        caloriesTv.setTypeface(DensityUtils.getTypeface(this));
        // Read, smooth, then clear. After this the table is empty and the in-memory list is the
        // only copy until observePresenter passes it to the view model.
        splits = AppDatabase.getInstance(this).queryRunSplits();
        LocationSmoother.smoothSplits(splits);
        AppDatabase.getInstance(this).clearRunSplits();
        distance = getIntent().getStringExtra(DISTANCE_EXTRA);
        kmTime = getIntent().getStringExtra(KM_TIME_EXTRA);
        duration = getIntent().getStringExtra(DURATION_EXTRA);
        calories = getIntent().getStringExtra(CALORIES_EXTRA);
        totalDistance = getIntent().getIntExtra(TOTAL_DISTANCE_EXTRA, 0);
        // applyColorPercentage has to run before mergeSplits, because the segments feed the bounds, the
        // polylines and the start and end markers of all three maps.
        AppUtils.applyColorPercentage(splits);
        segments = AppUtils.mergeSplits(splits);
        distanceTv.setText(distance);
        // The time shown is when this page opens, formatted as month/day hour:minute; it does not
        // come from the intent.
        currentTimeTv.setText(new SimpleDateFormat("MM/dd HH:mm").format(new Date(System.currentTimeMillis())) + "");
        kmTimeTv.setText(kmTime);
        durationTv.setText(duration);
        caloriesTv.setText(calories);
        // drawMainMap runs first, so when bounds exist it is the method that computes the bounds,
        // polylines and end points the other two maps reuse.
        drawMainMap();
        drawShareMap();
        drawScreenshotMap();
    }

    private void drawMainMap() {
        // The AMap instance and the style load are set up once. Later calls, from the checkbox or
        // the location button, only redraw the overlays.
        if (mainMap == null) {
            mainMap = mapView.getMap();
            mainMap.setMapType(AMap.MAP_TYPE_NORMAL);
            loadMapStyle(RunFinishActivity.this, mainMap, "style.data");
        }
        // clear() removes the previous polylines, markers and polygon, so a redraw after a
        // checkbox toggle does not stack overlays.
        mainMap.clear();
        mainMap.getUiSettings().setZoomControlsEnabled(false);
        mainMap.getUiSettings().setLogoBottomMargin(-100);
        // With no route bounds the map is only centered on a fixed coordinate and marked as having
        // no GPS data. The load listener, overlays and markers are all skipped.
        if (bounds == null) {
            bounds = AppUtils.computeBounds(segments);
            if (bounds == null) {
                mainMap.moveCamera(CameraUpdateFactory.newLatLng(
                        new LatLng(23.02345, 113.154303)));
                hasGpsData = false;
                return;
            }
        }
        // On map load the camera fits the bounds in full mode and the custom style is requested
        // again. A null update from buildCameraUpdate leaves the camera where it is.
        mainMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                CameraUpdate cameraUpdate = AppUtils.buildCameraUpdate(bounds, RunFinishActivity.this, AppUtils.MODE_FULL);
                if (cameraUpdate != null) {
                    mainMap.moveCamera(cameraUpdate);
                }
                loadMapStyle(RunFinishActivity.this, mainMap, "style.data");
            }
        });
        // The load listener fires only when the map loads, so a recenter requested by the location
        // button is applied here directly.
        if (recenterPending) {
            CameraUpdate cameraUpdate = AppUtils.buildCameraUpdate(bounds, this, AppUtils.MODE_FULL);
            if (cameraUpdate != null) {
                mainMap.moveCamera(cameraUpdate);
            }
            recenterPending = false;
        }
        // When checked, a polygon over the bound corners, filled with a solid color, covers the
        // base map and the labels are hidden. When unchecked, the labels are shown with a text
        // z-index of -100.
        if (mapTypeChecked) {
            mainMap.addPolygon(new PolygonOptions()
                    .addAll(AppUtils.getBoundsCorners(bounds))
                    .fillColor(Color.parseColor("#EDEFF4")));
            mainMap.showMapText(false);
        } else {
            mainMap.setMapTextZIndex(-100);
            mainMap.showMapText(true);
        }
        // Built only once, by whichever draw method reaches this point first, and then shared with
        // the other maps.
        if (polylineOptions == null) {
            polylineOptions = new ArrayList<>();
            // Each merged segment becomes one gradient polyline with one color per point, taken
            // from that point's color percentage. For example, a segment of 3 points yields 3
            // LatLngs and 3 colors.
            for (int i = 0; i < segments.size(); i++) {
                PolylineOptions options = new PolylineOptions();
                List<Integer> colors = new ArrayList<>();
                List<TraceLocation> locations = segments.get(i).getMTraceLocations();
                for (int j = 0; j < locations.size(); j++) {
                    TraceLocation traceLocation = locations.get(j);
                    LatLng latLng = new LatLng(traceLocation.getMLocation().getLatitude(),
                            traceLocation.getMLocation().getLongitude());
                    options.add(latLng);
                    colors.add(AppUtils.getGradientColor(traceLocation.getColorPercentage()));
                    // Index (0, 0) is the first point of the route. The last index of the last
                    // segment gives the end point.
                    if (i == 0 && j == 0) {
                        startPoint = latLng;
                    }
                    if (i + 1 == segments.size() && j + 1 == locations.size()) {
                        endPoint = latLng;
                    }
                }
                options.useGradient(true).colorValues(colors).width(DensityUtils.dp2px(this, 9.0F));
                polylineOptions.add(options);
            }
        }
        for (int i = 0; i < polylineOptions.size(); i++) {
            mainMap.addPolyline(polylineOptions.get(i));
        }
        // Markers are anchored at their center, (0.5, 0.5), so each icon sits on the point itself.
        if (startPoint != null) {
            MarkerOptions startOptions = new MarkerOptions();
            startOptions.position(startPoint);
            startOptions.icon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.start_point_icon)));
            startOptions.anchor(0.5f, 0.5f);
            mainMap.addMarker(startOptions);
        }
        if (endPoint != null) {
            MarkerOptions endOptions = new MarkerOptions();
            endOptions.position(endPoint);
            endOptions.icon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.end_point_icon)));
            endOptions.anchor(0.5f, 0.5f);
            mainMap.addMarker(endOptions);
        }
        noneGPSImageView.setVisibility(hasGpsData ? View.GONE : View.VISIBLE);
    }

    // Copies the style asset into the files directory, then applies it as the custom map style
    public void loadMapStyle(final Context context, final AMap aMap, final String mapStyleName) {
        // Copies the file on the io scheduler and applies the style on the main thread, tracking
        // the subscription with addDisposable. All three maps call this, once at setup and again
        // on each map load.
        addDisposable(Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                InputStream is = null;
                FileOutputStream os = null;
                String externalFilePath = null;
                // Locking on the class serializes the copies, because every call writes the same
                // .tmp file and the same target under the files directory.
                synchronized (RunFinishActivity.class) {
                try {
                    is = context.getAssets().open(mapStyleName);

                    byte[] b = new byte[is.available()];
                    is.read(b);

                    externalFilePath = context.getFilesDir().getAbsolutePath();
                    File file = new File(externalFilePath + "/" + mapStyleName);
                    // Writing to a .tmp file and then renaming it onto the target means the target
                    // name only appears once all the bytes have been written.
                    File tmp = new File(file.getPath() + ".tmp");
                    if (tmp.exists()) {
                        tmp.delete();
                    }
                    tmp.createNewFile();
                    os = new FileOutputStream(tmp);
                    os.write(b);
                    os.close();
                    tmp.renameTo(file);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (is != null)
                            is.close();
                        if (os != null)
                            os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                }
                // Emits the files directory, not the file path. The consumer appends the style
                // name again to form the full path.
                emitter.onNext(externalFilePath);
            }
        }, BackpressureStrategy.ERROR).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String path) throws Exception {
                aMap.setCustomMapStylePath(path + "/" + mapStyleName);
                aMap.setMapCustomEnable(true);
            }
        }));
    }

    /**
     * Same steps as drawMainMap, for the map that saveRecord screenshots, using the compact camera
     * mode. It does not change hasGpsData or the no-GPS image.
     */
    private void drawScreenshotMap() {
        if (screenshotMap == null) {
            screenshotMap = mScreenshotMapView.getMap();
            screenshotMap.setMapType(AMap.MAP_TYPE_NORMAL);
            loadMapStyle(RunFinishActivity.this, screenshotMap, "style.data");
        }
        screenshotMap.clear();
        screenshotMap.getUiSettings().setZoomControlsEnabled(false);
        screenshotMap.getUiSettings().setLogoBottomMargin(-100);
        if (bounds == null) {
            bounds = AppUtils.computeBounds(segments);
            if (bounds == null) {
                screenshotMap.moveCamera(CameraUpdateFactory.newLatLng(
                        new LatLng(23.02345, 113.154303)));
                return;
            }
        }
        screenshotMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // Compact framing for the record image.
                CameraUpdate cameraUpdate = AppUtils.buildCameraUpdate(bounds, RunFinishActivity.this, AppUtils.MODE_COMPACT);
                if (cameraUpdate != null) {
                    screenshotMap.moveCamera(cameraUpdate);
                }
                loadMapStyle(RunFinishActivity.this, screenshotMap, "style.data");
            }
        });
        if (mapTypeChecked) {
            screenshotMap.addPolygon(new PolygonOptions()
                    .addAll(AppUtils.getBoundsCorners(bounds))
                    .fillColor(Color.parseColor("#EDEFF4")));
            screenshotMap.showMapText(false);
        } else {
            screenshotMap.setMapTextZIndex(-100);
            screenshotMap.showMapText(true);
        }
        if (polylineOptions == null) {
            polylineOptions = new ArrayList<>();
            for (int i = 0; i < segments.size(); i++) {
                PolylineOptions options = new PolylineOptions();
                List<Integer> colors = new ArrayList<>();
                List<TraceLocation> locations = segments.get(i).getMTraceLocations();
                for (int j = 0; j < locations.size(); j++) {
                    TraceLocation traceLocation = locations.get(j);
                    LatLng latLng = new LatLng(traceLocation.getMLocation().getLatitude(),
                            traceLocation.getMLocation().getLongitude());
                    options.add(latLng);
                    colors.add(AppUtils.getGradientColor(traceLocation.getColorPercentage()));
                    if (i == 0 && j == 0) {
                        startPoint = latLng;
                    }
                    if (i + 1 == segments.size() && j + 1 == locations.size()) {
                        endPoint = latLng;
                    }
                }
                options.useGradient(true).colorValues(colors).width(DensityUtils.dp2px(this, 9.0F));
                polylineOptions.add(options);
            }
        }
        for (PolylineOptions options : polylineOptions) {
            screenshotMap.addPolyline(options);
        }
        if (startPoint != null) {
            MarkerOptions startOptions = new MarkerOptions();
            startOptions.position(startPoint);
            startOptions.icon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.start_point_icon)));
            startOptions.anchor(0.5f, 0.5f);
            screenshotMap.addMarker(startOptions);
        }
        if (endPoint != null) {
            MarkerOptions endOptions = new MarkerOptions();
            endOptions.position(endPoint);
            endOptions.icon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.end_point_icon)));
            endOptions.anchor(0.5f, 0.5f);
            screenshotMap.addMarker(endOptions);
        }
    }

    /**
     * Same steps, for the map that shareRun and shareMoment screenshot, using the tight camera
     * mode. Its own polyline build uses a 6 dp width, which applies only when it is the first
     * method to build the list.
     */
    private void drawShareMap() {
        if (shareMap == null) {
            shareMap = mShareMapView.getMap();
            shareMap.setMapType(AMap.MAP_TYPE_NORMAL);
            loadMapStyle(RunFinishActivity.this, shareMap, "style.data");
        }
        shareMap.clear();
        shareMap.getUiSettings().setZoomControlsEnabled(false);
        shareMap.getUiSettings().setLogoBottomMargin(-100);

        if (bounds == null) {
            bounds = AppUtils.computeBounds(segments);
            if (bounds == null) {
                shareMap.moveCamera(CameraUpdateFactory.newLatLng(
                        new LatLng(23.02345, 113.154303)));
                return;
            }
        }
        shareMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // Tight framing for the share image.
                CameraUpdate cameraUpdate = AppUtils.buildCameraUpdate(bounds, RunFinishActivity.this, AppUtils.MODE_TIGHT);
                if (cameraUpdate != null) {
                    shareMap.moveCamera(cameraUpdate);
                }
                loadMapStyle(RunFinishActivity.this, shareMap, "style.data");
            }
        });
        if (mapTypeChecked) {
            shareMap.addPolygon(new PolygonOptions()
                    .addAll(AppUtils.getBoundsCorners(bounds))
                    .fillColor(Color.parseColor("#EDEFF4")));
            shareMap.showMapText(false);
        } else {
            shareMap.setMapTextZIndex(-100);
            shareMap.showMapText(true);
        }
        if (polylineOptions == null) {
            polylineOptions = new ArrayList<>();
            for (int i = 0; i < segments.size(); i++) {
                PolylineOptions options = new PolylineOptions();
                List<Integer> colors = new ArrayList<>();
                List<TraceLocation> locations = segments.get(i).getMTraceLocations();
                for (int j = 0; j < locations.size(); j++) {
                    TraceLocation traceLocation = locations.get(j);
                    LatLng latLng = new LatLng(traceLocation.getMLocation().getLatitude(),
                            traceLocation.getMLocation().getLongitude());
                    options.add(latLng);
                    colors.add(AppUtils.getGradientColor(traceLocation.getColorPercentage()));
                    if (i == 0 && j == 0) {
                        startPoint = latLng;
                    }
                    if (i + 1 == segments.size() && j + 1 == locations.size()) {
                        endPoint = latLng;
                    }
                }
                options.useGradient(true).colorValues(colors).width(DensityUtils.dp2px(this, 6.0F));
                polylineOptions.add(options);
            }
        }
        for (PolylineOptions options : polylineOptions) {
            shareMap.addPolyline(options);
        }
        if (startPoint != null) {
            MarkerOptions startOptions = new MarkerOptions();
            startOptions.position(startPoint);
            startOptions.icon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.start_point_icon)));
            startOptions.anchor(0.5f, 0.5f);
            shareMap.addMarker(startOptions);
        }
        if (endPoint != null) {
            MarkerOptions endOptions = new MarkerOptions();
            endOptions.position(endPoint);
            endOptions.icon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.end_point_icon)));
            endOptions.anchor(0.5f, 0.5f);
            shareMap.addMarker(endOptions);
        }
    }

    /**
     * Assigns a fresh RunViewModel to viewModel and subscribes to its three streams on the main
     * thread. All later calls through viewModel go to this instance, and the subscriptions are
     * tracked with addDisposable.
     */
    private void observePresenter() {
        viewModel = newViewModel();
        addDisposable(((RunViewModel) viewModel).getDataObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.DataEvent>() {
                    @Override
                    public void accept(BaseViewModel.DataEvent dataEvent) throws Exception {
                        // Type 1 matches the upload that onBackPressed starts: the run fields are
                        // stored, then the exit dialog opens. A null or empty list leaves runId
                        // null and shows nothing.
                        if (dataEvent.type == 1) {
                            List<RunRecordResponse> list = (List<RunRecordResponse>) dataEvent.data;
                            if (list != null && list.size() > 0) {
                                runId = list.get(0).getId();
                                titleImg = list.get(0).getTitleImg();
                                title = list.get(0).getTitle();
                                subTitle = list.get(0).getSubTitle();
                                gifts = list.get(0).getGifts();
                                confirmExit();
                            }
                        } else if (dataEvent.type == 5) {
                            // Type 5 matches the upload from the record button. After the fields
                            // are stored, any gifts open GiftActivity; otherwise the goto button
                            // replaces the record button.
                            List<RunRecordResponse> list = (List<RunRecordResponse>) dataEvent.data;
                            if (list != null && list.size() > 0) {
                                runId = list.get(0).getId();
                                titleImg = list.get(0).getTitleImg();
                                title = list.get(0).getTitle();
                                subTitle = list.get(0).getSubTitle();
                                gifts = list.get(0).getGifts();
                                if (gifts != null && gifts.size() > 0) {
                                    GiftActivity.start(RunFinishActivity.this, gifts);
                                } else {
                                    showGotoButton();
                                }
                            }
                        } else if (dataEvent.type == 4) {
                            // A type 4 event carries the published moment. Its share image is
                            // taken from the share map.
                            MomentModel moment = (MomentModel) dataEvent.data;
                            shareMoment(moment);
                        } else if (dataEvent.type == 6) {
                            // A type 6 event re-enables the end button and resets it through
                            // setEndButton with an empty string and null, then shows a toast.
                            setEndEnabled(true);
                            setEndButton("", null);
                            ToastUtils.show(RunFinishActivity.this, "训练数据保存成功");
                        }
                    }
                }));

        addDisposable(((RunViewModel) viewModel).getErrorObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
                    @Override
                    public void accept(BaseViewModel.ErrorEvent errorEvent) throws Exception {
                        // A type 1 failure still leads to the exit dialog. With runId still null,
                        // confirming there saves the run locally.
                        if (errorEvent.type == 1) {
                            confirmExit();
                        } else if (errorEvent.type == 4) {
                            ToastUtils.show(RunFinishActivity.this, errorEvent.message + "");
                        } else if (errorEvent.type == 5) {
                            ToastUtils.show(RunFinishActivity.this, "训练记录提交失败!");
                        } else if (errorEvent.type == 6) {
                            ToastUtils.show(RunFinishActivity.this, "训练数据保存失败");
                        }
                    }
                }));
        // The four request types all drive the same loading indicator; any other type is ignored.
        addDisposable(((RunViewModel) viewModel).getLoadingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
                    @Override
                    public void accept(BaseViewModel.LoadingEvent loadingEvent) throws Exception {
                        if (loadingEvent.type == 1) {
                            setLoadingVisible(loadingEvent.loading);
                        } else if (loadingEvent.type == 4) {
                            setLoadingVisible(loadingEvent.loading);
                        } else if (loadingEvent.type == 5) {
                            setLoadingVisible(loadingEvent.loading);
                        } else if (loadingEvent.type == 6) {
                            setLoadingVisible(loadingEvent.loading);
                        }
                    }
                }));

        // Hands the smoothed splits to the view model only after all three subscriptions are in
        // place.
        if (splits != null) {
            ((RunViewModel) viewModel).saveRunSplits(splits);
        }
    }

    private void bindListeners() {
        // A toggle redraws all three maps so their overlays and label settings stay in step. The
        // shared bounds and polylines are reused rather than rebuilt.
        mapTypeCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mapTypeChecked = b;
                drawMainMap();
                drawShareMap();
                drawScreenshotMap();
            }
        });
        locationImageView.setOnClickListener(this);
        gotoLL.setOnClickListener(this);
        sendTv.setOnClickListener(this);
        putRecordBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_end_textview:
                ((RunViewModel) viewModel).saveCollections();
                break;
            case R.id.locationImageView: {
                // The flag makes drawMainMap move the camera to the bounds immediately. The full
                // redraw also rebuilds that map's overlays.
                recenterPending = true;
                drawMainMap();
            }
            break;
            case R.id.sendTv: {
                // Publishing and sharing both need runId, which only arrives with a type 1 or type
                // 5 upload response. Without it, only a toast is shown.
                if (runId != null) {
                    ((RunViewModel) viewModel).publishMoment(null, mapTypeChecked, runId, "");
                } else {
                    ToastUtils.show(this, "RunId为空!");
                }
            }
            break;
            case R.id.gotoLL: {
                if (runId != null) {
                    shareRun();
                } else {
                    ToastUtils.show(this, "RunId为空!");
                }
            }
            break;
            case R.id.putRecordBt: {
                // Uploads with type 5. The type 5 data handler then opens the gifts or shows the
                // goto button.
                saveRecord(5);
            }
            break;
        }
    }

    /**
     * Takes the share map screenshot asynchronously. The callback encodes it, hands the bytes to
     * PublishRunActivity and closes this page. The two-argument callback is left empty.
     */
    private void shareRun() {
        shareMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                byte[] bytes;
                // Without GPS data, the screenshot is replaced by a fixed drawable before
                // encoding.
                if (!hasGpsData) {
                    bitmap = BitmapFactory
                            .decodeResource(RunFinishActivity.this.getResources(), R.drawable.none_gps_share_icon);
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The first pass is lossless PNG, where quality has no effect. Each pass still
                // over MAX_IMAGE_BYTES re-encodes as JPEG at 90, then 80, and so on. For example,
                // a 400000-byte PNG that becomes 200000 bytes at 90 and 140000 at 80 stops at
                // quality 80.
                int currentQuality = 100;
                bitmap.compress(Bitmap.CompressFormat.PNG, currentQuality, baos);
                bytes = baos.toByteArray();
                int lengthThreshold = MAX_IMAGE_BYTES;
                int currentLength = bytes.length;
                while (currentLength > lengthThreshold) {
                    baos.reset();
                    currentQuality -= 10;
                    //每次都减少10
                    bitmap.compress(Bitmap.CompressFormat.JPEG, currentQuality, baos);
                    bytes = baos.toByteArray();
                    currentLength = bytes.length;
                }
                // Same bytes as the final pass. They go to the publish screen together with the
                // stat strings and the map type flag.
                imageBytes = baos.toByteArray();
                PublishRunActivity.start(RunFinishActivity.this, runId, titleImg, title, subTitle, mapTypeChecked, imageBytes, distance, kmTime, duration, calories);
                finish();
            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int i) {

            }
        });
    }

    /**
     * Same screenshot and compression steps as shareRun. Here the bytes and the returned moment go
     * to RunShareActivity with a false flag, and a toast is shown before finishing.
     */
    private void shareMoment(final MomentModel moment) {
        shareMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                byte[] bytes;
                if (!hasGpsData) {
                    bitmap = BitmapFactory
                            .decodeResource(RunFinishActivity.this.getResources(), R.drawable.none_gps_share_icon);
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int currentQuality = 100;
                bitmap.compress(Bitmap.CompressFormat.PNG, currentQuality, baos);
                bytes = baos.toByteArray();
                int lengthThreshold = MAX_IMAGE_BYTES;
                int currentLength = bytes.length;
                while (currentLength > lengthThreshold) {
                    baos.reset();
                    currentQuality -= 10;
                    bitmap.compress(Bitmap.CompressFormat.JPEG, currentQuality, baos);
                    bytes = baos.toByteArray();
                    currentLength = bytes.length;
                }
                imageBytes = baos.toByteArray();
                RunShareActivity.start(RunFinishActivity.this, false, imageBytes,
                        moment, distance, kmTime, duration, calories);
                ToastUtils.show(RunFinishActivity.this, "动态发布成功!");
                finish();
            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int i) {

            }
        });
    }

    /**
     * Swaps the record button for the goto button. Callers are a type 5 response without gifts,
     * the dialog's cancel button and an OK result for request 10001.
     */
    public void showGotoButton() {
        putRecordBt.setVisibility(View.GONE);
        gotoLL.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Without a run id, a back press uploads first with type 1. The exit dialog then follows
        // from either the type 1 data event or the type 1 error event.
        if (runId == null) {
            saveRecord(1);
        } else {
            confirmExit();
        }

    }

    private void confirmExit() {
        // Cancel keeps the page open and shows the goto button. Confirm finishes the page, but if
        // no upload ever set runId it first stores a RunCreateModel with the splits, total
        // distance and latest trace image in the local database.
        DialogUtils.showConfirmDialog(this, "温馨提示", "您还未发布动态，是否确认退出", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGotoButton();
            }
        }, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (runId == null) {
                    RunCreateModel run = new RunCreateModel();
                    run.setTraceImg(traceImage);
                    run.setSplits(splits);
                    run.setDistance(totalDistance);
                    AppDatabase.getInstance(RunFinishActivity.this).saveRunCreate(run);
                    ToastUtils.show(RunFinishActivity.this, "暂无网络连接，跑步数据已保存于本地，待有网络后上传!");
                }
                finish();
            }
        });
    }

    public void saveRecord(final int type) {
        // Screenshots the record map and uploads a list holding one RunCreateModel. type is passed
        // to uploadRunRecords unchanged; the observers branch on types 1 and 5.
        screenshotMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                if (!hasGpsData) {
                    bitmap = BitmapFactory
                            .decodeResource(RunFinishActivity.this.getResources(), R.drawable.none_gps_record_icon);
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Encoded as PNG at full quality with no size ceiling, unlike the share images.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                List<RunCreateModel> runCreateModels = new ArrayList<>();
                RunCreateModel run = new RunCreateModel();
                // Also kept in the field, so confirmExit can store the same image if the upload
                // yields no run id.
                traceImage = ImageUtils.toBase64(baos.toByteArray(), 0);
                run.setTraceImg(traceImage);
                run.setSplits(splits);
                run.setDistance(totalDistance);
                runCreateModels.add(run);
                ((RunViewModel) viewModel).uploadRunRecords(runCreateModels, type);
                // The bitmap is recycled only after its bytes have been encoded and the upload
                // call has been made.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int i) {


            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each MapView must receive the activity lifecycle calls. The null checks skip any view
        // that is not bound.
        if (mapView != null)
            mapView.onResume();
        if (mScreenshotMapView != null)
            mScreenshotMapView.onResume();
        if (mShareMapView != null)
            mShareMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null)
            mapView.onPause();
        if (mScreenshotMapView != null)
            mScreenshotMapView.onPause();
        if (mShareMapView != null)
            mShareMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null)
            mapView.onSaveInstanceState(outState);
        if (mScreenshotMapView != null)
            mScreenshotMapView.onSaveInstanceState(outState);
        if (mShareMapView != null)
            mShareMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Clears the ObjectBox store before the base teardown runs and the map views are
        // destroyed.
        ObjectBoxManager.newInstance(this).removeAll();
        super.onDestroy();
        if (mapView != null)
            mapView.onDestroy();
        if (mScreenshotMapView != null)
            mScreenshotMapView.onDestroy();
        if (mShareMapView != null)
            mShareMapView.onDestroy();
    }

    /**
     * Puts the display strings and the integer total distance under the keys that initPrimaryInfo
     * reads.
     */
    public static void launchWithStats(Context context, String distance, String kmTime, String duration, String calories, int totalDistance) {
        Intent intent = new Intent(context, RunFinishActivity.class);
        intent.putExtra(DISTANCE_EXTRA, distance);
        intent.putExtra(KM_TIME_EXTRA, kmTime);
        intent.putExtra(DURATION_EXTRA, duration);
        intent.putExtra(CALORIES_EXTRA, calories);
        intent.putExtra(TOTAL_DISTANCE_EXTRA, totalDistance);
        context.startActivity(intent);
    }

    /**
     * Opens the page without extras, so the stat strings are null and totalDistance is 0.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, RunFinishActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations turns off the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 10001 is acted on; all other results are ignored.
        if (resultCode != RunFinishActivity.RESULT_OK)
            return;
        switch (requestCode) {
            case 10001: {
                showGotoButton();
            }
            break;
        }
    }

    @Override
    protected BaseViewModel createViewModel() {
        // Builds the same RunViewModel type that observePresenter later assigns to viewModel.
        return newViewModel();
    }

    @Override
    protected void handleSavedState(Bundle savedInstanceState) {
        // Forwards the saved state into each MapView's onCreate, which the map views need before
        // they are used.
        mapView.onCreate(savedInstanceState);
        mScreenshotMapView.onCreate(savedInstanceState);
        mShareMapView.onCreate(savedInstanceState);
    }

    protected RunViewModel newViewModel() {
        return new RunViewModel(this);
    }

    @Override
    protected String getPageTitle() {
        return "跑步完成页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_run_finish_main_layout;
    }
}
