/*
 * Records runs as a bound foreground service: clients get the instance from RunBinder, call
 * startRun to open a split, then finishRun, getSplits or terminate. Location fixes from
 * LocationHelper are screened, smoothed by LocationSmoother and summed into distance, and each
 * accepted fix is stored as a TraceLocation in the current split. During a stretch of rejected
 * fixes, the difference in the hardware step counter, scaled to distance, is added instead.
 * Separately, accelerometer samples and a once-a-second handler decide auto-pause and resume,
 * announced on EventBus as RunAutoPauseData. A DistanceListener, if set, receives the running
 * total after each increase.
 */
package com.lormevio.sports.fitness.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.RuningActivity;
import com.lormevio.sports.fitness.application.Fitness;
import com.lormevio.sports.fitness.helper.LocationSmoother;
import com.lormevio.sports.fitness.helper.LocationValidator;
import com.lormevio.sports.fitness.location.LocationHelper;
import com.pelrorex.tryfits.common.db.entity.Location;
import com.pelrorex.tryfits.common.db.entity.RunSplitModel;
import com.pelrorex.tryfits.common.db.entity.StepModel;
import com.pelrorex.tryfits.common.db.entity.TraceLocation;
import com.pelrorex.tryfits.common.data.eventData.RunAutoPauseData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RunService extends Service implements SensorEventListener {
    /**
     * Holds one RunSplitModel per startRun call; entries stay until terminate clears them, and
     * getSplits returns a filtered copy.
     */
    private ArrayList<RunSplitModel> splits = new ArrayList<>();
    private List<TraceLocation> traceLocations = new ArrayList<>();

    /**
     * Gates the location callback so fixes arriving after finishRun or terminate change nothing.
     */
    private boolean running = false;

    public LocationHelper locationManager;

    private DistanceListener distanceListener = null;

    private AMapLocation lastLocation;

    private Sensor accelSensor = null;
    private Sensor stepSensor = null;

    private boolean paused = false;
    /**
     * False once sensor events have stopped for over 5 s; while false the auto-pause loop does
     * nothing, and the next accelerometer event sets it true.
     */
    private boolean motionActive = true;

    private SensorManager sensorManager = null;
    /**
     * Time of the last one-second window whose average accelerometer deviation exceeded 2;
     * auto-pause triggers when this is over 10 s old.
     */
    private long lastMotionTime;
    private long lastSensorTime = 0;
    private long lastSampleTime = 0;
    private double accelSum = 0;
    /**
     * Counts accelerometer samples in the current window and serves as the divisor for accelSum;
     * it does not hold steps.
     */
    private int stepCount;
    /**
     * Not reset by startRun, so it carries the distance of earlier runs in this service instance,
     * while distance holds only the current run.
     */
    private float totalDistance = 0;

    /**
     * Latest cumulative step counter reading; outage estimates use the difference between two
     * readings.
     */
    private int stepTotal;

    public static final int NOTIFY_ID_BASE = 10000;
    public static final int NOTIFY_ID = NOTIFY_ID_BASE + 1;

    private DPoint currentPoint = null;
    private DPoint lastPoint = null;

    private StepModel currentStep = null;
    private StepModel newStep = null;

    private RunSplitModel currentSplit;

    private AMapLocation previousLocation;

    private float distance = 0;

    /**
     * Consecutive rejected fixes; the step counter only feeds distance once this has reached
     * maxBadFixCount.
     */
    private int badFixCount = 0;
    private int maxBadFixCount = 5;

    private LocationSmoother locationFilter;

    public void setDistanceListener(DistanceListener listener) {
        this.distanceListener = listener;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new RunBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initSensors();
    }


    private void initSensors() {

        sensorManager = (SensorManager) Fitness.appContext.getSystemService(Context.SENSOR_SERVICE);
        accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);

        if (accelSensor != null) {
            lastSensorTime = System.currentTimeMillis();
            // The int is a sampling period in microseconds, so 20000 asks for about 50 events per
            // second. The auto-pause loop starts only when an accelerometer exists.
            sensorManager.registerListener(this, accelSensor,
                    20000);
            lastMotionTime = System.currentTimeMillis();
            autoPauseHandler.sendEmptyMessageDelayed(0, 1 * 1000);
        }

        if (stepSensor != null) {

            sensorManager.registerListener(this, stepSensor,
                    20000);
        }
    }

    private Handler autoPauseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Rescheduling first keeps the one-second loop running whichever branch follows; only
            // removeMessages in onDestroy stops it.
            autoPauseHandler.sendEmptyMessageDelayed(0, 1 * 1000);

            if (motionActive) {
                long nowTime = System.currentTimeMillis();

                // If no sensor event arrives for 5 s, motionActive goes false until the next
                // accelerometer event. RunAutoPauseData 1 means pause and 2 means resume.
                if ((nowTime - lastSensorTime) > 5 * 1000) {
                    motionActive = false;

                    if (paused) {
                        paused = false;
                        EventBus.getDefault().post(new RunAutoPauseData(2));
                    }
                } else {
                    // Sensor events are arriving but no recent window showed motion. With
                    // lastMotionTime 12 s ago the run pauses once, and a later active window makes
                    // this false and resumes it.
                    if ((nowTime - lastMotionTime) > 10 * 1000) {

                        if (!paused) {
                            paused = true;
                            EventBus.getDefault().post(new RunAutoPauseData(1));
                        }
                    } else {
                        if (paused) {
                            paused = false;
                            EventBus.getDefault().post(new RunAutoPauseData(2));
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // Deviation of the acceleration magnitude from 9.6: a device at rest reading (0, 0,
            // 9.8) gives 0.2.
            double curSum = Math.abs(Math.sqrt(x * x + y * y + z * z) - 9.6);

            stepCount++;
            lastSensorTime = System.currentTimeMillis();
            motionActive = true;

            accelSum += curSum;

            // A window closes on the first sample more than 1 s after the previous close. For
            // example, 50 samples summing 120 average 2.4, above 2, so the window counts as
            // motion.
            if ((lastSensorTime - lastSampleTime) > 1 * 1000) {
                accelSum = accelSum / stepCount;

                if (accelSum > 2) {

                    lastMotionTime = System.currentTimeMillis();
                }
                accelSum = 0;
                stepCount = 0;
                lastSampleTime = lastSensorTime;
            }
        } else if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {

            // Only the raw cumulative count is kept; it is read when GPS fixes are rejected.
            stepTotal = (int) event.values[0];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Every start command rebuilds the notification and calls startForeground; tapping the
        // notification opens RuningActivity.
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        Intent notificationIntent = new Intent(this, RuningActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        builder.setContentIntent(contentIntent)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.logo))
                .setContentTitle("Try")
                .setSmallIcon(R.drawable.logo)
                .setContentText("Try正在记录你的运动")
                .setWhen(System.currentTimeMillis());
        Notification notification = builder.build();
        notification.defaults = Notification.DEFAULT_SOUND;
        startForeground(NOTIFY_ID, notification);

        return super.onStartCommand(intent, flags, startId);
    }

    public class RunBinder extends Binder {

        public RunService getService() {

            return RunService.this;
        }
    }

    /**
     * Resets per-run state and opens a fresh split before subscribing, so the callback never sees
     * a null currentSplit. Auto-pause timing restarts from now, while totalDistance and earlier
     * splits are left as they are.
     */
    public void startRun() {

        //初始化自动暂停
        paused = false;
        lastMotionTime = System.currentTimeMillis();

        locationFilter = new LocationSmoother();

        running = true;

        badFixCount = 0;

        distance = 0;

        lastLocation = null;
        previousLocation = null;

        currentPoint = null;
        currentStep = null;
        newStep = null;

        currentSplit = new RunSplitModel();
        traceLocations = new ArrayList<>();
        currentSplit.setStartLongTime(System.currentTimeMillis());
        currentSplit.setMTraceLocations(traceLocations);
        currentSplit.setStepList(new ArrayList<>());

        splits.add(currentSplit);

        locationManager = LocationHelper.getInstance(this);
        locationManager.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (running) {

                    // A fix is rejected when it is null, carries an error code, or is the run's
                    // first fix with accuracy above 50. It is also rejected when it fails
                    // LocationValidator.isValidMove against the last accepted fix.
                    if (location == null || location.getErrorCode() != 0 ||
                            (lastLocation == null && location.getAccuracy() > 50) ||
                            (lastLocation != null && !LocationValidator.isValidMove(location, lastLocation))) {

                        // The first bad fix of a run snapshots the step counter as the baseline
                        // for estimating the outage, and a later bad fix retakes it while the
                        // baseline still holds no steps.
                        if (badFixCount == 0 || (currentStep != null && currentStep.getCount() == 0)) {

                            //记录从这个LOCATION开始进入GPS不工作时的状态
                            newStep = new StepModel();
                            newStep.setCount(stepTotal);
                            // Steps become distance by multiplying by 0.876 and truncating, e.g.
                            // 1000 steps give 876.
                            newStep.setDistance((int) (stepTotal * 0.876f));
                            newStep.setTime(System.currentTimeMillis());

                            currentStep = newStep;
                        }

                        // The first five bad fixes only count. From the sixth on, each bad fix
                        // with a nonzero step reading adds step-based distance.
                        if (badFixCount < maxBadFixCount) {

                            badFixCount++;

                        } else if (stepTotal > 0) {

                            // Clearing the last fix and point makes the next good fix start a new
                            // segment, so the gap is not also measured as a straight GPS line.
                            lastLocation = null;
                            currentPoint = null;

                            currentSplit.getStepList().add(currentStep);

                            //记录当前的STEP值

                            newStep = new StepModel();
                            newStep.setCount(stepTotal);
                            newStep.setDistance((int) (stepTotal * 0.876f));
                            newStep.setTime(System.currentTimeMillis());

                            // Subtracting and re-adding distance keeps totalDistance equal to its
                            // value at run start plus this run's distance. With a baseline of 1000
                            // steps and 1200 now, distance grows by 1051 - 876 = 175.
                            totalDistance -= distance;

                            distance = distance + newStep.getDistance() - currentStep.getDistance();

                            totalDistance += distance;

                            if (distanceListener != null) {

                                distanceListener.onDistanceChanged(totalDistance);

                            }

                            // Both the baseline and the new reading are stored in the split, and
                            // the new reading becomes the baseline for the next bad fix.
                            currentSplit.getStepList().add(newStep);

                            currentStep = newStep;
                        }

                    } else {

                        // A good fix ends any outage: the step baseline is dropped and the next
                        // outage waits through five bad fixes again.
                        currentStep = null;
                        badFixCount = 0;

                        // Either branch leaves lastLocation holding this fix, so the next fix is
                        // validated against it.
                        if (lastLocation == null) {
                            lastLocation = location;
                        } else {
                            previousLocation = location;

                            //更新这次的位置，将这次的位置赋值为上次位置，以便下次调用
                            lastLocation = previousLocation;
                        }

                        //滤波处理,调用过滤算法
                        AMapLocation locationf = locationFilter.smooth(location);

                        // Distance comes from the smoothed coordinates, not the raw fix. The first
                        // point after run start or an outage only seeds currentPoint and adds
                        // nothing.
                        if (currentPoint == null) {
                            currentPoint = new DPoint(locationf.getLatitude(), locationf.getLongitude());
                        } else {
                            lastPoint = currentPoint;

                            currentPoint = new DPoint(locationf.getLatitude(), locationf.getLongitude());

                            totalDistance -= distance;

                            distance += CoordinateConverter.calculateLineDistance(currentPoint, lastPoint);

                            totalDistance += distance;

                            if (distanceListener != null) {

                                distanceListener.onDistanceChanged(totalDistance);

                            }
                        }


                        // Each accepted fix is stored with its smoothed values and local clock
                        // time, which getSplits later uses to fill missing split times.
                        TraceLocation loc = new TraceLocation();
                        loc.setBearing(locationf.getBearing());
                        loc.setSpeed(locationf.getSpeed());
                        loc.setTime(System.currentTimeMillis());
                        loc.setLocation(new Location(locationf.getLatitude(), locationf.getLongitude()));
                        loc.setAccuracy(locationf.getAccuracy());
                        loc.setSource(locationf.getLocationType());

                        currentSplit.getMTraceLocations().add(loc);

                    }
                }

            }
        });
        locationManager.startLocation();
    }

    /**
     * Stamps the end time and truncated distance on the current split and detaches the callback.
     * It must follow startRun, which sets currentSplit and locationManager.
     */
    public void finishRun() {

        running = false;

        currentSplit.setEndLongTime(System.currentTimeMillis());
        currentSplit.setDistance((int) distance);

        locationManager.setLocationListener(null);
    }

    /**
     * Keeps only splits with at least one trace point or step entry, returning a new list of the
     * same split objects, which are patched in place.
     */
    public ArrayList<RunSplitModel> getSplits() {

        if (splits == null) {

            return null;

        } else {

            ArrayList<RunSplitModel> resultSplits = new ArrayList<>();

            for (RunSplitModel split : splits) {

                //有轨迹点或者步频点才保存
                if (((split.getMTraceLocations() != null) && (split.getMTraceLocations().size() > 0))
                        || ((split.getStepList() != null) && (split.getStepList().size() > 0))) {

                    resultSplits.add(split);

                    // Missing times, below 1, are taken from the first and last trace points, but
                    // only when a split has two or more of them.
                    if ((split.getMTraceLocations().size() >= 2) && ((split.getEndLongTime() < 1) || (split.getStartLongTime() < 1))) {

                        //终点时间的补充
                        if (split.getEndLongTime() < 1) {

                            List<TraceLocation> traces = split.getMTraceLocations();
                            split.setEndLongTime(traces.get(traces.size() - 1).getTime());
                        }

                        //起点时间的补充

                        if (split.getStartLongTime() < 1) {

                            split.setStartLongTime((split.getMTraceLocations().get(0).getTime()));
                        }
                    }

                    // A split without a distance gets the current run's distance, the same value
                    // for every such split.
                    if (split.getDistance() < 1) {

                        split.setDistance((int) distance);

                    }
                }
            }

            return resultSplits;
        }
    }

    /**
     * Unlike finishRun, this discards every recorded split and stops the service, which leads to
     * onDestroy once no client is bound.
     */
    public void terminate() {

        running = false;

        locationManager.setLocationListener(null);

        splits.clear();

        stopSelf();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {

        // Removing pending messages ends the auto-pause loop, which otherwise keeps rescheduling
        // itself.
        autoPauseHandler.removeMessages(0);

        if (locationManager != null) {
            locationManager.destroy();
        }

        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }

        // Passing true also removes the notification posted in onStartCommand.
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Receives totalDistance after each GPS or step-based increase; setDistanceListener may set it
     * to null, in which case no call is made.
     */
    public interface DistanceListener {

        void onDistanceChanged(float distance);
    }

}
