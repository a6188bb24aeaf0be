package com.lormevio.sports.fitness.run;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.lormevio.sports.fitness.data.RunStateEvent;
import com.lormevio.sports.fitness.data.RuningData;
import com.lormevio.sports.fitness.helper.LocationSmoother;
import com.lormevio.sports.fitness.helper.LocationValidator;
import com.lormevio.sports.fitness.location.LocationHelper;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.db.entity.Location;
import com.pelrorex.tryfits.common.db.entity.RunSplitModel;
import com.pelrorex.tryfits.common.db.entity.StepModel;
import com.pelrorex.tryfits.common.db.entity.TraceLocation;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The keep-alive work service of a run, started through DaemonEnv by RunWorkActivity. It records the
 * run from location fixes: one split per stretch between start/resume and pause/end, each with its
 * smoothed trace points and distance. Every second and on every accepted fix it posts RuningData
 * (run time in s, total distance in m); RunStateEvent 1/2/3 resumes, pauses and ends the run. At the
 * end the splits go to AppDatabase for RunFinishActivity.
 */
public class RunWorkService extends AbsRunWorkService implements AMapLocationListener {

    /**
     * True while a run is recording, false while it is paused or there is none.
     */
    public static boolean isRunning;

    private static final String TRY_KILLED_KEY = "TRY_KILLED_KEY";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<RunSplitModel> splits = new ArrayList<>();
    private RunSplitModel currentSplit;
    private LocationSmoother smoother;
    private AMapLocation lastLocation;
    private DPoint lastPoint;
    private float splitDistance;
    private float totalDistance;
    private int runTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (isRunning) {
                runTime++;
            }
            postRunData();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onWork() {
        initAll();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        splits.clear();
        runTime = 0;
        totalDistance = 0;
        // The splits of an earlier run are gone once a new one starts; the marker tells the app a
        // run is in progress (AppDatabase.getKilledRunId) until it ends.
        AppDatabase.getInstance(this).clearRunSplits();
        PreferenceUtils2.getInstance(this).put(TRY_KILLED_KEY, true);
        LocationHelper.getInstance(this).setLocationListener(this);
        LocationHelper.getInstance(this).startLocation();
        startSplit();
        handler.postDelayed(tick, 1000);
    }

    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        return false;
    }

    @Subscribe
    public void onRunStateEvent(RunStateEvent event) {
        if (!running) {
            return;
        }
        if (event.getState() == RunStateEvent.START) {
            if (!isRunning) {
                startSplit();
            }
        } else if (event.getState() == RunStateEvent.PAUSE) {
            if (isRunning) {
                endSplit();
            }
        } else if (event.getState() == RunStateEvent.END) {
            endRun();
        }
    }

    private void startSplit() {
        currentSplit = new RunSplitModel();
        currentSplit.setStartLongTime(System.currentTimeMillis());
        currentSplit.setMTraceLocations(new ArrayList<TraceLocation>());
        currentSplit.setStepList(new ArrayList<StepModel>());
        splits.add(currentSplit);
        // A resumed run measures nothing across the pause: the next fix starts afresh.
        smoother = new LocationSmoother();
        lastLocation = null;
        lastPoint = null;
        splitDistance = 0;
        isRunning = true;
    }

    private void endSplit() {
        isRunning = false;
        currentSplit.setEndLongTime(System.currentTimeMillis());
        currentSplit.setDistance((int) splitDistance);
        postRunData();
    }

    private void endRun() {
        if (isRunning) {
            endSplit();
        }
        List<RunSplitModel> tracked = new ArrayList<>();
        for (RunSplitModel split : splits) {
            if (!split.getMTraceLocations().isEmpty()) {
                tracked.add(split);
            }
        }
        AppDatabase.getInstance(this).saveRunSplits(tracked);
        PreferenceUtils2.getInstance(this).put(TRY_KILLED_KEY, false);
        stopRecording();
        stopSelf();
    }

    private void stopRecording() {
        isRunning = false;
        handler.removeCallbacks(tick);
        EventBus.getDefault().unregister(this);
        LocationHelper.getInstance(this).destroy();
        releaseAll();
    }

    /**
     * Accepts a fix unless it is null, failed, a first fix less accurate than 50 m, or an
     * unreasonable move from the last accepted fix (LocationValidator); accepted fixes are
     * smoothed, measured from the previous point and added to the trace.
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        if (!isRunning || location == null || location.getErrorCode() != 0
                || (lastLocation == null && location.getAccuracy() > LocationValidator.MAX_ACCURACY)
                || (lastLocation != null && !LocationValidator.isValidMove(location, lastLocation))) {
            return;
        }
        lastLocation = new AMapLocation(location);
        AMapLocation smoothed = smoother.smooth(location);
        DPoint point = new DPoint(smoothed.getLatitude(), smoothed.getLongitude());
        if (lastPoint != null) {
            float distance = CoordinateConverter.calculateLineDistance(lastPoint, point);
            splitDistance += distance;
            totalDistance += distance;
        }
        lastPoint = point;

        TraceLocation trace = new TraceLocation();
        trace.setBearing(smoothed.getBearing());
        trace.setSpeed(smoothed.getSpeed());
        trace.setTime(smoothed.getTime());
        trace.setLocation(new Location(smoothed.getLatitude(), smoothed.getLongitude()));
        trace.setAccuracy(smoothed.getAccuracy());
        trace.setSource(smoothed.getLocationType());
        currentSplit.getMTraceLocations().add(trace);
        postRunData();
    }

    private void postRunData() {
        EventBus.getDefault().post(new RuningData(runTime, (long) totalDistance));
    }

    @Override
    public void onServiceKilled(Intent intent) {
        if (running) {
            stopRecording();
        }
    }
}
