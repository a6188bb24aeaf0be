/*
 * Runs as a keep-alive background service that listens to the step counter, watches screen on and
 * off broadcasts, and plays a chain of timed alert sounds. startWork calls the subclass's onWork;
 * initAll starts this work, and releaseAll stops it, as does onServiceKilled. Sound clips chain
 * through MediaPlayer callbacks. Each finished clip advances completedCount, and the next clip is
 * chosen from segmentDurations or a default of 20000, until stopSound sets released. Accelerometer
 * samples are grouped into batches and pushed to subscribers of getDataStream, once gravity and
 * orientation values are also present.
 */
package com.lormevio.sports.fitness.run;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lormevio.sports.fitness.activity.LockScreenActivity;
import com.pelrorex.tryfits.common.data.objectBox.RunSensorDatas;
import com.pelrorex.tryfits.common.play.SoundResolver;
import com.pelrorex.tryfits.common.utils.LogUtils2;
import com.xdandroid.hellodaemon.AbsWorkService;

import io.reactivex.Flowable;
import io.reactivex.processors.PublishProcessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 监听屏幕唤醒锁屏事件及传感器数据，并播放定时提醒声音
 */
public abstract class AbsRunWorkService extends AbsWorkService implements SensorEventListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    private static final String TAG = "AbsRunWorkService";
    
    /**
     * Returned by isWorkRunning. initAll sets it and releaseAll clears it.
     */
    protected boolean running = false;

    /**
     * Holds the latest step counter reading, a count since device boot. lastHeartRateTime holds
     * the wall-clock millisecond it arrived.
     */
    protected int heartRate;
    protected long lastHeartRateTime;

    private ScreenReceiver screenReceiver;

    private Sensor accelerometer = null;
    private Sensor stepCounter = null;
    private Sensor gravitySensor = null;
    private Sensor orientationSensor = null;
    private SensorManager sensorManager = null;

    /**
     * Each flag turns true on its sensor's first reading and is never reset. So batching starts
     * only after gravity and orientation have each reported at least once.
     */
    private boolean accelReady = false;
    private boolean gravityReady = false;
    private boolean orientationReady = false;

    private float accelX;
    private float accelY;
    private float accelZ;

    private float gravityX;
    private float gravityY;
    private float gravityZ;

    private float orientationX;
    private float orientationY;
    private float orientationZ;

    /**
     * A PublishProcessor delivers only batches emitted after a subscriber joins. Earlier batches
     * are not replayed.
     */
    private final PublishProcessor<List<RunSensorDatas>> dataSubject = PublishProcessor.create();
    private List<RunSensorDatas> pendingDatas = null;
    /**
     * Nanosecond timestamp of the previous recorded accelerometer sample; -1 until the first one.
     */
    private long lastTimestamp = -1;

    private MediaPlayer mediaPlayer = null;
    /**
     * Set by stopSound and cleared by initAll. While it is true, the completion and prepared
     * callbacks do not continue the sound chain.
     */
    private boolean released = false;

    /**
     * Index into segmentDurations of the next clip. It goes up by one each time a clip finishes.
     */
    private int completedCount = 0;//当前已完成次数
    private Integer[] segmentDurations = null;//分段时长数组

    @Override
    public void stopWork(Intent intent, int flags, int startId) {
    }

    @Override
    public void startWork(Intent intent, int flags, int startId) {
        onWork();
    }

    @Override
    protected int onStart(Intent intent, int flags, int startId) {
        LogUtils2.log(TAG + "---- onStart ---- ");
        return super.onStart(intent, flags, startId);
    }

    /**
     * 初始化传感器、屏幕广播及提醒声音
     */
    protected void initAll() {
        LogUtils2.log(TAG + "---- onInitAll ---- ");
        running = true;
        initSensors();
        registerScreenReceiver();
        // released is cleared before playDefaultAlert so that the first clip's callbacks can keep
        // the chain going.
        released = false;
        playDefaultAlert();
    }

    /**
     * 释放相关资源
     */
    protected void releaseAll() {
        LogUtils2.log(TAG + "---- onReleaseAll ---- ");
        running = false;
        // stopSound sets released first, so a completion callback during teardown does not start
        // another clip on a player about to be released.
        stopSound();//防止继续播放声音
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        unregisterScreenReceiver();
    }

    protected abstract void onWork();

    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        return running;
    }

    @Override
    public void onServiceKilled(Intent intent) {
        releaseAll();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent, Void alwaysNull) {
        return null;
    }

    protected void initSensors() {
        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);//加速度传感器
        stepCounter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);//计步传感器
        gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);//重力传感器
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);//方向传感器
        if (stepCounter != null) {//这里只注册计步传感器
            // The last argument is the sampling period in microseconds, so 50000 requests a
            // reading every 50 ms.
            sensorManager.registerListener(this, stepCounter, 50000);
        }
    }

    //传感器数据回调
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelX = event.values[0];
            accelY = event.values[1];
            accelZ = event.values[2];
            accelReady = true;

            if (accelReady && gravityReady && orientationReady) {
                final long timestamp = event.timestamp;

                if (lastTimestamp < 0) {
                    lastTimestamp = timestamp;
                }

                if (pendingDatas == null) {
                    pendingDatas = new ArrayList<>();
                }

                final RunSensorDatas datas = new RunSensorDatas();
                // The offset is the gap in nanoseconds since the previous recorded sample. The
                // first sample gets 0, because lastTimestamp was just set to its own timestamp.
                datas.setTimeOffset(Math.abs(timestamp - lastTimestamp));

                datas.setAccelSensorX(accelX);
                datas.setAccelSensorY(accelY);
                datas.setAccelSensorZ(accelZ);

                datas.setGravitySensorX(gravityX);
                datas.setGravitySensorY(gravityY);
                datas.setGravitySensorZ(gravityZ);

                datas.setOrientationX(orientationX);
                datas.setOrientationY(orientationY);
                datas.setOrientationZ(orientationZ);

                pendingDatas.add(datas);

                // The batch is sent once it holds more than 50 samples, so each emitted list holds
                // 51. A new list then replaces it, so later adds do not change the list
                // subscribers received.
                if (pendingDatas.size() > 50) {
                    dataSubject.onNext(pendingDatas);
                    pendingDatas = new ArrayList<>();
                }

                lastTimestamp = timestamp;
            }
        } else if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
            gravityX = event.values[0];
            gravityY = event.values[1];
            gravityZ = event.values[2];
            gravityReady = true;
        } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            orientationX = event.values[0];
            orientationY = event.values[1];
            orientationZ = event.values[2];
            orientationReady = true;
        } else if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            // The step counter value is stored as heartRate, cut down to an int.
            heartRate = (int) event.values[0];
            lastHeartRateTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public final Flowable<List<RunSensorDatas>> getDataStream() {
        // hide exposes the processor only as a Flowable, so callers can subscribe but cannot push
        // items.
        return dataSubject.hide();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        ++completedCount;
        if (!released) {
            playSound(nextDuration());
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion after an error. That counts the
        // failed clip as done and moves on to the next one.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Only the prepareAsync path in playSound reaches here. After stopSound, the prepared clip
        // stays silent.
        if (!released) {
            mp.start();
        }
    }

    /**
     * 重置
     * 设置默认时长
     */
    protected void playDefaultAlert() {
        // Plays the 20000 clip and drops any segment list, so nextDuration keeps returning 20000
        // after each clip. completedCount is left unchanged.
        playSound(20000);
        segmentDurations = null;
    }

    /**
     * 播放指定时长对应的提示音
     */
    protected void playSound(final int duration) {
        if (mediaPlayer == null) {
            // MediaPlayer.create returns a player that is already prepared, so start is called
            // directly. Later clips reuse this player through reset and prepareAsync, and
            // onPrepared starts them.
            mediaPlayer = MediaPlayer.create(this, SoundResolver.getSoundRes(this, duration));//直接播放包内数据源
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.start();
        } else {
            // reset puts the player back into the idle state so a new data source can be set.
            mediaPlayer.reset();
            AssetFileDescriptor fileDescriptor = getResources().openRawResourceFd(SoundResolver.getSoundRes(this, duration));
            try {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getDeclaredLength());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // setDataSource lets the caller close the descriptor as soon as the call returns,
                // so it is closed right away.
                fileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.prepareAsync();
        }
    }

    /**
     * Example: with durations {30000, 60000}, completedCount 0 gives 30000 and 1 gives 60000,
     * while 2 or more falls back to 20000. A null list always gives 20000.
     */
    private int nextDuration() {
        if (segmentDurations == null) {
            return 20000;
        } else if (completedCount < 0 || completedCount >= segmentDurations.length) {
            return 20000;
        } else {
            return segmentDurations[completedCount];
        }
    }

    /**
     * Restarts the count at the first segment and at once plays durations[0], replacing the
     * current clip.
     */
    public void setSegmentDurations(Integer[] durations) {
        completedCount = 0;
        segmentDurations = durations;
        playSound(nextDuration());
    }

    /**
     * 注册屏幕唤醒锁屏广播监听
     */
    protected void registerScreenReceiver() {
        // Returns early when a receiver is already registered, so calling initAll twice does not
        // register a second one.
        if (screenReceiver != null) {
            return;
        }
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);//锁屏
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);//解锁
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, screenFilter);
    }

    /**
     * 释放广播监听
     */
    private void unregisterScreenReceiver() {
        // Clearing the field after unregistering lets a later registerScreenReceiver call register
        // again.
        if (screenReceiver == null) {
            return;
        }
        unregisterReceiver(screenReceiver);
        screenReceiver = null;
    }

    protected void stopSound() {
        released = true;
        // released is set even when nothing is playing, so a pending prepareAsync does not start
        // playback in onPrepared.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * 屏幕唤醒锁屏广播监听
     */
    private class ScreenReceiver extends BroadcastReceiver {
        public ScreenReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            // Both screen on and screen off open LockScreenActivity.
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                //屏幕点亮
                LockScreenActivity.start(context);
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                //屏幕关闭
                LockScreenActivity.start(context);
            }
        }
    }
}
