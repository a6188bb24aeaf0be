/*
 * Shows one recorded run. It loads the run detail by id through a RunDetailViewModel and fills the
 * text views with distance, finish time, duration, pace and calories. It also draws the route on
 * an AMap map. The run id comes from the intent extra, or from a "run" deep link, which takes
 * precedence. bindViewModel subscribes to the data, error and loading streams, and a data event
 * runs showRunDetail, which prepares route segments and then calls refreshMap. refreshMap clears
 * and redraws the map on every call, reusing cached bounds and polylines; it also runs when the
 * checkbox toggles protected mode or the location image is tapped.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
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
import com.lormevio.sports.fitness.helper.LocationSmoother;
import com.lormevio.sports.fitness.widget.CommonView;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.RunDetailViewModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.RunDetailModel;
import com.pelrorex.tryfits.common.db.entity.RunSplitModel;
import com.pelrorex.tryfits.common.db.entity.TraceLocation;
import com.pelrorex.tryfits.common.utils.TimeUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.utils.DensityUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RunRecordActivity extends AbsMVVMBaseActivity implements View.OnClickListener {

    @BindView(R.id.distanceTv)
    TextView distanceTv;
    @BindView(R.id.currentTimeTv)
    TextView currentTimeTv;
    @BindView(R.id.kmTimeTv)
    TextView kmTimeTv;
    @BindView(R.id.caloriesTv)
    TextView caloriesTv;
    @BindView(R.id.durationTv)
    TextView durationTv;

    @BindView(R.id.mMap)
    MapView mapView;
    private AMap map;
    @BindView(R.id.mapTypeCB)
    CheckBox mapTypeCB;

    @BindView(R.id.noneGPSImageView)
    ImageView noneGPSImageView;
    @BindView(R.id.locationImageView)
    ImageView locationImageView;

    @BindView(R.id.mCommonView)
    CommonView mCommonView;

    private LatLng startPoint;
    private LatLng endPoint;
    private LatLngBounds routeBounds;
    private List<PolylineOptions> polylineOptionsList;

    /**
     * Raw splits from the detail; segments below holds the merged result that refreshMap draws
     * from.
     */
    private List<RunSplitModel> splits = null;

    private List<RunSplitModel> segments = null;
    /**
     * True hides the route area under a filled polygon and hides map text. The checkbox shows the
     * inverse.
     */
    private boolean isProtected = true;
    /**
     * Set by the location button so the next refreshMap refits the camera, then cleared there.
     */
    private boolean followLocation = false;
    /**
     * True only until the first showRunDetail finishes, so the first draw fits the route.
     */
    private boolean needsFit = true;
    private boolean hasNoRoute = true;

    public static final String RUN_ID_TAG_KEY = "RUN_ID_TAG";
    private String runId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_run_record_main_layout;
    }

    /**
     * Forwards the saved state to the MapView's onCreate, as the AMap MapView requires for its own
     * lifecycle.
     */
    @Override
    protected void handleSavedState(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    /**
     * bindViewModel also calls this and stores the result in viewModel.
     */
    protected RunDetailViewModel newViewModel() {
        return new RunDetailViewModel(this);
    }

    @Override
    protected String getPageTitle() {
        return "跑步记录详情页";
    }

    @Override
    protected void initData() {
        initViewsAndRunId();
        bindViewModel();
        setListeners();
    }

    private void initViewsAndRunId() {
        setTitle("跑步记录");
        runId = getIntent().getStringExtra(RUN_ID_TAG_KEY);

        Uri uri = getIntent().getData();
        // A deep link with host "run" overrides the extra with its "id" query parameter.
        if (uri != null && "run".equals(uri.getHost())) {
            runId = uri.getQueryParameter("id");
        }

        distanceTv.setTypeface(DensityUtils.getNumberTypeface(this));
        currentTimeTv.setTypeface(DensityUtils.getNumberTypeface(this));
        kmTimeTv.setTypeface(DensityUtils.getNumberTypeface(this));
        durationTv.setTypeface(DensityUtils.getNumberTypeface(this));
        caloriesTv.setTypeface(DensityUtils.getNumberTypeface(this));
    }

    /**
     * Always two decimals and at least one integer digit. The rounding mode is set in
     * showRunDetail.
     */
    final DecimalFormat distanceFormat = new DecimalFormat("#####0.00");

    private void showRunDetail(RunDetailModel detail) {
        // Rounding down keeps the shown distance from exceeding the recorded one: 5237 m gives
        // 5.237, shown as "5.23".
        distanceFormat.setRoundingMode(RoundingMode.DOWN);
        splits = detail.getSplits();

        // Smoothing, then colour percentages, then merging. The merged segments feed both the
        // bounds and the polylines in refreshMap.
        LocationSmoother.smoothSplits(splits);
        AppUtils.applyColorPercentage(splits);
        segments = AppUtils.mergeSplits(splits);

        setTitle(detail.getName() + "的跑步记录");
        isProtected = detail.isProtect();
        // segments must already be set here, because a change in checked state runs the checkbox
        // listener, which calls refreshMap.
        mapTypeCB.setChecked(!isProtected);

        float distance = detail.getDistance();
        distanceTv.setText("" + distanceFormat.format((double) distance / 1000));

        currentTimeTv.setText(TimeUtils.formatDateTime(detail.getFinishTime()));

        // Duration is in milliseconds; integer division drops the fraction of a second.
        int sec = detail.getDuration() / 1000;

        String ss = sec % 60 < 10 ? "0" + (sec % 60) : "" + (sec % 60);

        String mm = (sec / 60) % 60 < 10 ? "0" + ((sec / 60) % 60) : "" + ((sec / 60) % 60);

        // Hours are not wrapped. 3725 s gives hh "01", mm "02", ss "05", shown as 01:02:05, and
        // 360000 s shows "100" hours.
        String hh = sec / 3600 < 10 ? "0" + (sec / 3600) : "" + (sec / 3600);

        durationTv.setText(hh + ":" + mm + ":" + ss);

        // seconds per kilometre
        int pace = distance > 0 ? (int) ((detail.getDuration() / 1000f) / (distance / 1000f)) : 0;
        // For 1,800,000 ms over 5000 m, pace is 1800 / 5 = 360 s, shown as 6′00″. Minutes are not
        // padded, and zero distance gives 0′00″.
        String sss = pace % 60 < 10 ? "0" + (pace % 60) : "" + (pace % 60);
        String mmm = "" + (pace / 60);
        kmTimeTv.setText(String.format("%s′%s″", mmm, sss));

        caloriesTv.setText("" + detail.getCalorie());

        refreshMap();
        // Cleared after the first draw, so later redraws from the checkbox keep the current camera
        // unless the location button asks for a refit.
        needsFit = false;
        mCommonView.showContent();
    }

    /**
     * Lazily gets the AMap and applies the style on the first call. It then rebuilds every
     * overlay, because clear() removes them all.
     */
    private void refreshMap() {
        if (map == null) {
            map = mapView.getMap();
            map.setMapType(AMap.MAP_TYPE_NORMAL);
            loadMapStyle(this, map, "style.data");
        }
        map.clear();

        map.getUiSettings().setZoomControlsEnabled(false);//设置地图缩放条
        map.getUiSettings().setLogoBottomMargin(-100);

        if (routeBounds == null) {
            // 绑定地图后第一次定位地图
            routeBounds = AppUtils.computeBounds(segments);
            // With no bounds from the segments, the camera goes to a fixed coordinate, hasNoRoute
            // is cleared, and the method returns before any overlay or the GPS image is touched.
            // routeBounds stays null, so the next call tries again.
            if (routeBounds == null) {
                map.moveCamera(
                        CameraUpdateFactory.newLatLng(new LatLng(23.02345, 113.154303)));
                hasNoRoute = false;
                return;
            }
        }

        // Replaced on each call. Once the map reports loaded, it refits the camera to the route
        // and reapplies the style file.
        map.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                CameraUpdate cameraUpdate = AppUtils.buildCameraUpdate(routeBounds, RunRecordActivity.this, AppUtils.MODE_FULL);
                if (cameraUpdate != null) {
                    map.moveCamera(cameraUpdate);
                }
                loadMapStyle(RunRecordActivity.this, map, "style.data");
            }
        });

        // A null update from buildCameraUpdate leaves the camera where it is.
        if (followLocation || needsFit) {
            CameraUpdate cameraUpdate = AppUtils.buildCameraUpdate(routeBounds, RunRecordActivity.this, AppUtils.MODE_FULL);
            if (cameraUpdate != null) {
                map.moveCamera(cameraUpdate);
            }
            followLocation = false;
        }

        // The polygon covers the route's bounding corners with a flat fill.
        if (isProtected) {
            map.addPolygon(new PolygonOptions()
                    .addAll(AppUtils.getBoundsCorners(routeBounds))
                    .fillColor(Color.parseColor("#EDEFF4")));

            map.showMapText(false);
        } else {
            map.setMapTextZIndex(-100);
            map.showMapText(true);
        }

        // Built only while null, so later redraws reuse the same lines. startPoint and endPoint
        // are assigned only here: the first point of the first segment and the last point of the
        // last segment.
        if (polylineOptionsList == null) {
            polylineOptionsList = new ArrayList<>();
            for (int i = 0; i < segments.size(); i++) {
                PolylineOptions polylineOptions = new PolylineOptions();
                final List<Integer> colorList = new ArrayList<>();
                List<TraceLocation> traceLocationList = segments.get(i).getMTraceLocations();
                for (int j = 0; j < traceLocationList.size(); j++) {
                    TraceLocation traceLocation = traceLocationList.get(j);
                    LatLng latLng = new LatLng(traceLocation.getMLocation().getLatitude(),
                            traceLocation.getMLocation().getLongitude());
                    polylineOptions.add(latLng);
                    // Each point carries its own colour from its colour percentage, and
                    // useGradient blends between neighbours along one polyline per segment.
                    colorList.add(AppUtils.getGradientColor(traceLocation.getColorPercentage()));

                    if (i == 0 && j == 0) {
                        startPoint = latLng;
                    }
                    if ((i + 1) == segments.size() && (j + 1) == traceLocationList.size()) {
                        endPoint = latLng;
                    }
                }
                polylineOptions.colorValues(colorList).useGradient(true).width(DensityUtils.dp2px(this, 9.0f));
                polylineOptionsList.add(polylineOptions);
            }
        }


        for (int i = 0; i < polylineOptionsList.size(); i++) {
            map.addPolyline(polylineOptionsList.get(i));
        }

        // With no segments or no points, both endpoints stay null and no markers are added.
        if (startPoint != null) {
            MarkerOptions startOptions = new MarkerOptions();
            startOptions.position(startPoint);
            startOptions.icon(BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(this.getResources(),
                            R.drawable.start_point_icon)));
            // Centres the icon on the point instead of the default anchor.
            startOptions.anchor(0.5f, 0.5f);
            map.addMarker(startOptions);
        }

        if (endPoint != null) {
            MarkerOptions endOptions = new MarkerOptions().position(endPoint)
                    .icon(BitmapDescriptorFactory
                            .fromBitmap(BitmapFactory.decodeResource(this.getResources(),
                                    R.drawable.end_point_icon)));
            endOptions.anchor(0.5f, 0.5f);
            map.addMarker(endOptions);
        }

        noneGPSImageView.setVisibility(hasNoRoute ? View.GONE : View.VISIBLE);
    }


    /**
     * Runs the file work on the io scheduler and applies the style on the main thread. The
     * subscription is registered with addDisposable. It is called when the map is first obtained
     * and again each time onMapLoaded fires.
     */
    public void loadMapStyle(final Context ctx, final AMap map, final String filepath) {
        // copies the style asset into the files directory and applies it to the map
        addDisposable(Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> sub) throws Exception {
                String filePath = null;
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    inputStream = ctx.getAssets().open(filepath);
                    // The buffer is sized from available() and filled with a single read call.
                    byte[] bytes = new byte[inputStream.available()];
                    inputStream.read(bytes);
                    filePath = ctx.getFilesDir().getAbsolutePath();
                    File file = new File(filePath + "/" + filepath);
                    // Writing to a temp file in the same directory and renaming it means the final
                    // name is only taken by a fully written file.
                    File tmp = File.createTempFile(filepath, ".tmp", ctx.getFilesDir());
                    outputStream = new FileOutputStream(tmp);
                    outputStream.write(bytes);
                    outputStream.close();
                    tmp.renameTo(file);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Emits the files directory, not the full path. The consumer appends the asset
                // name to form the same path used for the file above.
                sub.onNext(filePath);
            }
        }, BackpressureStrategy.ERROR)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String filePath) throws Exception {
                        map.setCustomMapStylePath(filePath + "/" + filepath);
                        map.setMapCustomEnable(true);
                    }
                }));
    }

    /**
     * Subscribes to data, error and loading events on the main thread before requesting the run.
     * Only events of type 0 are acted on.
     */
    private void bindViewModel() {
        viewModel = newViewModel();
        addDisposable(((RunDetailViewModel) viewModel).getDataObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent event) throws Exception {
                if (event.type == 0) {
                    RunDetailModel detail = (RunDetailModel) event.data;
                    showRunDetail(detail);
                }
            }
        }));

        addDisposable(((RunDetailViewModel) viewModel).getErrorObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent event) throws Exception {
                if (event.type == 0) {
                    // Code -2 selects the network error view; any other code shows the generic
                    // error. Both also toast the message.
                    if (-2 == event.code) {
                        mCommonView.showNetError();
                    } else {
                        mCommonView.showError();
                    }
                    ToastUtils.show(RunRecordActivity.this, "" + event.message);
                }
            }
        }));

        addDisposable(((RunDetailViewModel) viewModel).getLoadingObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
            @Override
            public void accept(BaseViewModel.LoadingEvent event) throws Exception {
                if (event.type == 0) {
                    // A loading event with loading false does nothing here; showRunDetail switches
                    // the view to content.
                    if (event.loading) {
                        mCommonView.showLoading();
                    }
                }
            }
        }));

        ((RunDetailViewModel) viewModel).loadRunDetail(runId);
    }

    private void setListeners() {
        // The reload button repeats the same request with the current runId.
        mCommonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((RunDetailViewModel) viewModel).loadRunDetail(runId);
            }
        });

        mapTypeCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked means the map is shown unprotected. Each toggle redraws the whole map.
                isProtected = !b;
                refreshMap();
            }
        });

        locationImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.locationImageView:
                // Forces a camera refit to the route bounds on the next redraw.
                followLocation = true;
                refreshMap();
                break;
        }
    }

    /**
     * This and the following lifecycle methods forward to the MapView, which AMap needs to manage
     * its rendering and resources.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero resources disable the closing animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Launches the page with the run id as an extra. A deep link supplies its id through the URI
     * instead.
     */
    public static void start(Context ctx, String runId) {
        Intent mIntent = new Intent(ctx, RunRecordActivity.class);
        mIntent.putExtra(RUN_ID_TAG_KEY, runId);
        ctx.startActivity(mIntent);
    }
}
