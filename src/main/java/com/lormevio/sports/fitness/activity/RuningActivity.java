/*
 * Runs the live run-tracking screen. Tapping start asks for location permissions and checks that
 * GPS is on, then plays a circle animation and a four-step countdown, and then binds and starts
 * RunService, which reports distance back through a listener. An integer state (running, paused,
 * locked, auto-paused, locked and auto-paused) is changed only through nextState plus
 * applyStateTransition, which swaps layouts and pauses or resumes the service. A once-per-second
 * Handler tick and the lifecycle callbacks share elapsedSeconds, isPaused and pauseStartTime, so
 * that time spent in the background is added back on return. Ending a run of at least 100 m saves
 * its splits, opens RunFinishActivity and closes the screen.
 */
package com.lormevio.sports.fitness.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.state.RunStateUtil;
import com.lormevio.sports.fitness.adapter.RunSplitAdapter;
import com.lormevio.sports.fitness.helper.DialogUtils;
import com.lormevio.sports.fitness.location.LocationHelper;
import com.lormevio.sports.fitness.service.RunService;
import com.lormevio.sports.fitness.widget.CircleButtonView;
import com.lormevio.sports.fitness.widget.CircleColorView;
import com.lormevio.sports.fitness.widget.MyWaveView;
import com.lormevio.sports.fitness.widget.RoundView;
import com.lormevio.sports.fitness.widget.SlideUnlockView;
import com.pelrorex.tryfits.common.presenter.BasePresenter;
import com.pelrorex.tryfits.common.presenter.RunPresenter;
import com.pelrorex.tryfits.common.db.entity.RunSplitModel;
import com.pelrorex.tryfits.common.data.eventData.RunAutoPauseData;
import com.pelrorex.tryfits.common.data.eventData.RunEndData;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main running activity controller.
 * Manages tracking UI for both normal and locked modes.
 */
public class RuningActivity extends AbsMVVMBaseActivity implements View.OnClickListener {

    /**
     * The what-code for timerHandler's self-scheduling tick; releaseService removes pending
     * messages with this code to stop the timer.
     */
    public static final int TIMER_MESSAGE_WHAT = 20001;

    // States: 0 running, 1 paused, 2 locked, 3 auto-paused, 4 locked and auto-paused
    private int currentState = -1;
    /**
     * Target state for applyStateTransition; callers assign it first and then call that method,
     * which copies it into currentState.
     */
    private int nextState;

    @BindView(R.id.titlebar)
    View titlebar;
    @BindView(R.id.rl01)
    View rl01;
    @BindView(R.id.waveBgView)
    View waveBgView;

    /**
     * Cached copies of the stat texts, refreshed by updateStats and the timer, and passed to
     * RunFinishActivity when the run ends.
     */
    private String kmTimeText;
    private String durationText;
    private String distanceText;
    private String caloriesText;
    /**
     * Distance in metres as last reported by RunService; updateStats divides it by 1000 to get
     * kilometres.
     */
    private float totalDistance;
    private int calories;

    @BindView(R.id.leftImgView)
    View leftImgView;
    @BindView(R.id.myWaveView)
    MyWaveView myWaveView;

    @BindView(R.id.tv01)
    TextView tv01;
    @BindView(R.id.tv02)
    TextView tv02;
    @BindView(R.id.tv03)
    TextView tv03;
    @BindView(R.id.tv04)
    TextView tv04;

    @BindView(R.id.numberTv)
    TextView numberTv;

    @BindView(R.id.startBt)
    CircleButtonView startBt;

    @BindView(R.id.lockColoseImageView)
    ImageView lockColoseImageView;

    @BindView(R.id.startRunRootView)
    View startRunRootView;
    @BindView(R.id.runingRootView)
    View runingRootView;
    @BindView(R.id.openCircleView)
    CircleColorView openCircleView;
    @BindView(R.id.zoomCircleView)
    CircleColorView zoomCircleView;

    @BindView(R.id.distanceTv)
    TextView distanceTv;
    @BindView(R.id.kmTimeTv)
    TextView kmTimeTv;
    @BindView(R.id.durationTv)
    TextView durationTv;
    @BindView(R.id.caloriesTv)
    TextView caloriesTv;
    @BindView(R.id.distanceTv02)
    TextView distanceTv02;
    @BindView(R.id.kmTimeTv02)
    TextView kmTimeTv02;
    @BindView(R.id.durationTv02)
    TextView durationTv02;
    @BindView(R.id.caloriesTv02)
    TextView caloriesTv02;

    @BindView(R.id.pauseHeadLL)
    View pauseHeadLL;
    @BindView(R.id.runingHeadLL)
    View runingHeadLL;

    /**
     * Shows the split list loaded by the presenter; observePresenter fills it.
     */
    public RunSplitAdapter splitAdapter;

    private ArrayList<RunSplitModel> splitModels;
    /**
     * Set by the presenter's split-list result; showPauseLayout shows the pause header only when
     * this is true.
     */
    public boolean hasSplitData = false;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    /**
     * Null until onServiceConnected; every method that uses it checks for null first, except the
     * cancel path of the too-short dialog.
     */
    public RunService runService = null;

    @BindView(R.id.bottomViewGroup)
    View bottomViewGroup;
    /**
     * Width of the bottom bar in pixels, read after layout; it stays 0 until the posted Runnable
     * in initBottomViews runs. The pause animations scale it to size pauseRL.
     */
    private int bottomViewWidth;
    /**
     * Smallest width pauseRL is given, 95dp in pixels; the pause animations clamp to it and use it
     * to decide when runingRL is shown or hidden.
     */
    private int minPauseWidth = 0;

    /**
     * Body weight used in the calories formula; it is read from preferences and falls back to 70
     * there too.
     */
    private float userWeight = 70;
    /**
     * Run time in whole seconds. The timer adds one per tick while in the foreground; background
     * time is added from pauseStartTime; finishRun replaces it with the summed split durations.
     */
    private long elapsedSeconds = 0L;
    /**
     * Wall-clock millis when the activity went to the background during a run, or -1 when no
     * background time is pending.
     */
    private long pauseStartTime = -1;
    /**
     * True while the activity is between onPause and onResume; this is the Android lifecycle
     * pause, not the run's paused state.
     */
    private boolean isPaused = false;

    private RxPermissions rxPermissions = null;

    /**
     * Guards unbindService so a second releaseService call, from finishRun followed by onDestroy,
     * does not unbind twice.
     */
    private boolean isServiceBound = false;

    /**
     * Next whole kilometre to announce. updateStats compares distance against it and advances it
     * by one each time it is passed.
     */
    private int kmCount = 1;

    /**
     * Shown in order by runCountdown; the entry at each index goes with the sound code at the same
     * index in countdownSoundIds.
     */
    String[] countdownLabels = new String[]{"3", "2", "1", "GO"};
    @BindView(R.id.endRV)
    RoundView endRV;

    /**
     * Centre of the start button in openCircleView's coordinates. It is computed when permissions
     * pass, and the zoom circle reuses it after the countdown.
     */
    private float circleCenterX, circleCenterY;

    @BindView(R.id.puaseBV)
    CircleButtonView puaseBV;
    @BindView(R.id.restartBV)
    CircleButtonView restartBV;

    @BindView(R.id.lockRL)
    RelativeLayout lockRL;

    @BindView(R.id.slideUnlockView)
    SlideUnlockView slideUnlockView;
    @BindView(R.id.pauseRL)
    RelativeLayout pauseRL;
    @BindView(R.id.runingRL)
    RelativeLayout runingRL;
    @BindView(R.id.lockPause)
    TextView lockPause;

    // Sound codes played with each countdown label
    Integer[] countdownSoundIds = new Integer[]{10003, 10002, 10001, 10004};

    /**
     * Held so the openCircleView end listener can tell whether a countdown is already running and
     * not start a second one.
     */
    private AnimatorSet countdownAnimSet;

    /**
     * When the service binds, this stores it, registers the distance listener that feeds
     * totalDistance into updateStats, and starts tracking.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isServiceBound = true;
            RunService.RunBinder runBinder = (RunService.RunBinder) service;
            runService = runBinder.getService();
            runService.setDistanceListener(new RunService.DistanceListener() {
                @Override
                public void onDistanceChanged(float distance) {
                    totalDistance = distance;
                    updateStats();
                }
            });
            // The listener is registered before startRun, so distance updates from the first fix
            // reach the activity.
            runService.startRun();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected BasePresenter createViewModel() {
        return createRunPresenter();
    }

    @Override
    protected String getPageTitle() {
        return "跑步中页面";
    }

    /**
     * Builds the presenter used both by createViewModel and by observePresenter.
     */
    protected RunPresenter createRunPresenter() {
        return new RunPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_runing_main_layout;
    }

    @Override
    protected void initData() {
        initComponents();
    }

    /**
     * Order of setup: views, then the bottom bar and list adapter that the presenter's split
     * results need, then the subscriptions, then the control listeners.
     */
    private void initComponents() {
        initTopViews();
        initBottomViews();
        observePresenter();
        bindControlListeners();
    }

    private void initTopViews() {
        // Created here because requestLocationPermissions runs only after the start button is
        // tapped.
        rxPermissions = new RxPermissions(this);

        tv01.setTypeface(DensityUtils.getNumberTypeface(this));
        tv02.setTypeface(DensityUtils.getNumberTypeface(this));
        tv03.setTypeface(DensityUtils.getNumberTypeface(this));
        tv04.setTypeface(DensityUtils.getNumberTypeface(this));
        numberTv.setTypeface(DensityUtils.getNumberTypeface(this));

        // The start button only begins the permission chain; the countdown starts later, when the
        // circle animation ends.
        startBt.setBtClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLocationPermissions();
            }
        });
        openCircleView.setOnAnimEndListener(new CircleColorView.OnAnimEndListener() {
            @Override
            public void onAnimEnd() {
                // Starts the countdown at index 0 only if none has been created or the last one is
                // neither started nor running, so a repeated circle animation does not overlap two
                // countdowns.
                if (countdownAnimSet == null || (!countdownAnimSet.isRunning() && !countdownAnimSet.isStarted())) {
                    runCountdown(0);
                }
            }
        });
        leftImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initBottomViews() {
        // Weight comes from preferences with a default of 70, used for calories in updateStats.
        userWeight = PreferenceUtils2.getInstance(this).getFloat("USER_WEIGHT_KEY", 70.0f);
        distanceTv.setTypeface(DensityUtils.getNumberTypeface(this));
        kmTimeTv.setTypeface(DensityUtils.getNumberTypeface(this));
        durationTv.setTypeface(DensityUtils.getNumberTypeface(this));
        caloriesTv.setTypeface(DensityUtils.getNumberTypeface(this));
        distanceTv02.setTypeface(DensityUtils.getNumberTypeface(this));
        kmTimeTv02.setTypeface(DensityUtils.getNumberTypeface(this));
        durationTv02.setTypeface(DensityUtils.getNumberTypeface(this));
        caloriesTv02.setTypeface(DensityUtils.getNumberTypeface(this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        splitAdapter = new RunSplitAdapter(this);
        mRecyclerView.setAdapter(splitAdapter);
        // Posted so the width is read after the first layout pass; a direct call here would return
        // 0.
        bottomViewGroup.post(new Runnable() {
            @Override
            public void run() {
                bottomViewWidth = bottomViewGroup.getMeasuredWidth();
                minPauseWidth = DensityUtils.dp2px(RuningActivity.this, 95f);
            }
        });
    }

    /**
     * Asks for coarse, then fine, then extra-command location permission, one at a time; each
     * request is made only if the one before was granted, and a denial shows a toast and stops the
     * chain. When all three pass and GPS is on, the circle animation starts; if GPS is off, the
     * settings dialog is shown instead.
     */
    private void requestLocationPermissions() {
        addDisposable(rxPermissions.requestEach(Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission aPermission) {
                        if (aPermission.granted) {
                            addDisposable(rxPermissions.requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                                    .subscribe(new Consumer<Permission>() {
                                        @Override
                                        public void accept(Permission finePermission) {
                                            if (finePermission.granted) {
                                                addDisposable(rxPermissions.requestEach(Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS)
                                                        .subscribe(new Consumer<Permission>() {
                                                            @Override
                                                            public void accept(Permission ePermission) {
                                                                if (ePermission.granted) {
                                                                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                                                                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                                                        // The x centre uses integer division before
                                                                        // widening, e.g. left 300 and right 601 give 450.
                                                                        // The y value is moved from the content area into
                                                                        // openCircleView's frame by adding rl01's top and
                                                                        // subtracting the title bar's top.
                                                                        circleCenterX = (startBt.getLeft() + startBt.getRight()) / 2;
                                                                        circleCenterY = rl01.getTop() + startBt.getTop() + startBt.getHeight() / 2 - titlebar.getTop();
                                                                        openCircleView.setCenter(circleCenterX, circleCenterY);
                                                                        openCircleView.startAnim();
                                                                    } else {
                                                                        showGpsDialog();
                                                                    }
                                                                } else {
                                                                    ToastUtils.show(RuningActivity.this, "没有定位权限!");
                                                                }
                                                            }
                                                        }));
                                            } else {
                                                ToastUtils.show(RuningActivity.this, "没有GPS定位权限!");
                                            }
                                        }
                                    }));
                        } else {
                            ToastUtils.show(RuningActivity.this, "没有网络定位权限！");
                        }
                    }
                }));
    }

    /**
     * Confirm dialog whose positive button opens the system location-source settings; the negative
     * button has no listener.
     */
    private void showGpsDialog() {
        DialogUtils.showConfirmDialog(this, "温馨提示", "需要开启GPS定位方式才可以绘制轨迹。", "取消", null, "去设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
    }

    /**
     * Recursive countdown: each index animates numberTv for 800 ms, and the end of each animation
     * calls the next index. With four labels, indices 0 to 3 animate and index 4 starts the run.
     */
    private void runCountdown(final int index) {
        // Reached with index 4 for the four labels; this is where tracking actually begins.
        if (index > countdownLabels.length - 1) {
            startRunRootView.setVisibility(View.GONE);

            zoomCircleView.setCenter(circleCenterX, circleCenterY);
            zoomCircleView.startAnim();

            myWaveView.startWave();
            slideUnlockView.reset();

            // Set to running before binding, so the timer's first tick already counts and onResume
            // and onPause treat the run as started.
            currentState = 0;

            Intent serviceIntent = new Intent(this, RunService.class);
            // Bound for the binder callbacks and also started, so the service is not tied only to
            // this binding; releaseService later both unbinds it and stops it.
            bindService(serviceIntent, serviceConnection, Service.BIND_AUTO_CREATE);
            startService(serviceIntent);
            // First tick; handleMessage then schedules each next tick one second later.
            timerHandler.sendEmptyMessage(TIMER_MESSAGE_WHAT);

            // Covers a countdown that ends while the activity is in the background, so the time
            // until onResume is still added.
            if (RunStateUtil.isRunning(currentState) && isPaused) {
                pauseStartTime = System.currentTimeMillis();
            }

            // Set to true while a run is in progress and set back to false on both normal exits,
            // the finished run and the confirmed too-short dialog.
            PreferenceUtils2.getInstance(this).put("TRY_KILLED_KEY", true);

        } else {
            countdownAnimSet = new AnimatorSet();
            // Each label grows from 30% to full size and then shrinks to 60%, with deceleration,
            // over the 800 ms duration.
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(numberTv, "scaleX", 0.3f, 1, 0.6f);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(numberTv, "scaleY", 0.3f, 1, 0.6f);
            countdownAnimSet.setDuration(800);
            countdownAnimSet.setInterpolator(new DecelerateInterpolator());
            countdownAnimSet.play(scaleXAnim).with(scaleYAnim);
            countdownAnimSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The label and its sound code are set when the animation starts, so text and
                    // sound change together.
                    numberTv.setText(countdownLabels[index]);
                    playSequence(countdownSoundIds[index]);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Stops the recursion once the activity is finishing, so the run is not
                    // started on a closing screen.
                    if (!isFinishing()) {
                        runCountdown(index + 1);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            countdownAnimSet.start();
        }
    }

    /**
     * Subscribes to the presenter's streams on the main thread and then triggers loadData. Only
     * the split-list result changes state here; the status and record results are only filtered by
     * request code.
     */
    private void observePresenter() {
        viewModel = createRunPresenter();

        addDisposable(((RunPresenter) viewModel).getSplitListObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BasePresenter.SplitListResult>() {
            @Override
            public void accept(BasePresenter.SplitListResult value) throws Exception {
                // Results for other request codes are ignored.
                if (value.requestCode == RunPresenter.REQUEST_CODE) {
                    List<RunSplitModel> list = (List<RunSplitModel>) value.data;
                    // A null or empty list leaves the adapter unchanged and only clears
                    // hasSplitData.
                    if (list != null && list.size() > 0) {
                        splitAdapter.setData(list);
                        hasSplitData = true;
                    } else {
                        hasSplitData = false;
                    }
                }
            }
        }));
        addDisposable(((RunPresenter) viewModel).getStatusObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BasePresenter.StatusResult>() {
            @Override
            public void accept(BasePresenter.StatusResult value) throws Exception {
                if (value.requestCode == RunPresenter.REQUEST_CODE) {
                }
            }
        }));
        addDisposable(((RunPresenter) viewModel).getRecordObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BasePresenter.RecordResult>() {
            @Override
            public void accept(BasePresenter.RecordResult value) throws Exception {
                if (value.requestCode == RunPresenter.REQUEST_CODE) {
                }
            }
        }));

        ((RunPresenter) viewModel).loadData();
    }

    /**
     * Only the state pairs listed here change views, tracking or voice. Pausing (0 to 1 or 3) and
     * locked auto-pause (2 to 4) stop the service and play the pause voice; resuming (1 or 3 to 0,
     * 4 to 2) restarts it and plays the resume voice; lock and unlock (0 and 2) only swap layouts.
     */
    public void applyStateTransition() {
        if (currentState == 0 && nextState == 3) {
            showPauseLayout();
            pauseTracking();
            playPauseVoice();
        } else if (currentState == 3 && nextState == 0) {
            showRunningLayout();
            resumeTracking();
            playResumeVoice();
        } else if (currentState == 0 && nextState == 1) {
            showPauseLayout();
            pauseTracking();
            playPauseVoice();
        } else if (currentState == 1 && nextState == 0) {
            showRunningLayout();
            resumeTracking();
            playResumeVoice();
        } else if (currentState == 0 && nextState == 2) {
            showLockLayout();
        } else if (currentState == 2 && nextState == 0) {
            showRunningWithPause();
        } else if (currentState == 4 && nextState == 2) {
            showLockedAfterPause();
            resumeTracking();
            playResumeVoice();
        } else if (currentState == 2 && nextState == 4) {
            showLockPausedLayout();
            pauseTracking();
            playPauseVoice();
        } else if (currentState == 4 && nextState == 3) {
            showPauseLayout();
        }
        // Stored even when no branch matched, so any pair not listed changes currentState without
        // touching views or the service.
        currentState = nextState;
    }

    /**
     * Handles auto-pause events from the bus on the main thread: type 1 pauses (0 to 3, or locked
     * 2 to 4) and type 2 resumes (3 to 0, or 4 to 2). Other types and other states are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAutoPause(RunAutoPauseData data) {
        if (data.getType() == 1) {
            // If the auto-pause arrives while in the background, the background time so far is
            // counted and pauseStartTime is cleared, so the auto-paused span that follows is not
            // counted.
            if (isPaused) {
                if (pauseStartTime != -1) {
                    long pauseSeconds = (System.currentTimeMillis() - pauseStartTime) / 1000;
                    if (pauseSeconds > 0) {
                        elapsedSeconds = elapsedSeconds + pauseSeconds;
                    } else {
                        elapsedSeconds = elapsedSeconds + 0;
                    }
                    updateStats();
                    pauseStartTime = -1;
                }
            }

            // Only running or locked states can auto-pause; a manual pause (state 1) is left as it
            // is.
            if (currentState == 0) {
                nextState = 3;
                applyStateTransition();
            } else if (currentState == 2) {
                nextState = 4;
                applyStateTransition();
            }

        } else if (data.getType() == 2) {
            // When auto-resume arrives in the background, background counting restarts from now,
            // so onResume adds only the time after this point.
            if (isPaused) {
                pauseStartTime = System.currentTimeMillis();
            }

            if (currentState == 3) {
                nextState = 0;
                applyStateTransition();
            } else if (currentState == 4) {
                nextState = 2;
                applyStateTransition();
            }
        }
    }

    /**
     * Running layout: header, wave and bottom bar go back to running. In the foreground the pause
     * panel shrinks with an animation; in the background it is set straight to its minimum width,
     * because an animation would not be seen.
     */
    private void showRunningLayout() {
        pauseHeadLL.setVisibility(View.GONE);
        runingHeadLL.setVisibility(View.VISIBLE);
        lockRL.setVisibility(View.GONE);
        waveBgView.setVisibility(View.VISIBLE);
        lockPause.setVisibility(View.GONE);

        // isPaused here means the activity is in the background, not that the run is paused.
        if (!isPaused) {
            collapsePauseLayout();
        } else {
            ViewGroup.LayoutParams layoutParams = pauseRL.getLayoutParams();
            layoutParams.width = minPauseWidth;
            pauseRL.setLayoutParams(layoutParams);

            runingRL.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pause layout: the split header replaces the running header only when splits exist. The pause
     * panel grows to the full bottom width, animated in the foreground and set at once in the
     * background, and the running controls are hidden.
     */
    private void showPauseLayout() {
        // Without split data the running header stays visible even while paused.
        if (hasSplitData) {
            pauseHeadLL.setVisibility(View.VISIBLE);
            runingHeadLL.setVisibility(View.GONE);
        } else {
            pauseHeadLL.setVisibility(View.GONE);
            runingHeadLL.setVisibility(View.VISIBLE);
        }

        lockRL.setVisibility(View.GONE);
        waveBgView.setVisibility(View.GONE);
        lockPause.setVisibility(View.GONE);

        pauseRL.setVisibility(View.VISIBLE);
        runingRL.setVisibility(View.VISIBLE);

        // In the background, the panel is set straight to bottomViewWidth and the running row is
        // hidden without animation.
        if (!isPaused) {
            expandPauseLayout();
        } else {
            ViewGroup.LayoutParams vp = pauseRL.getLayoutParams();
            vp.width = bottomViewWidth;
            pauseRL.setLayoutParams(vp);

            runingRL.setVisibility(View.GONE);
        }
    }

    /**
     * Animates a 0 to 1 fraction over 500 ms and sets pauseRL's width to fraction times
     * bottomViewWidth, never below minPauseWidth.
     */
    public void expandPauseLayout() {
        ObjectAnimator expandAnim = ObjectAnimator.ofFloat(pauseRL, "value", 0f, 1f).setDuration(500);
        expandAnim.start();
        expandAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = pauseRL.getLayoutParams();
                int currentWidth = (int) (fraction * bottomViewWidth);
                // Example with a 1080 px bar and a 285 px minimum: fraction 0.2 gives 216, clamped
                // to 285; fraction 0.5 gives 540, above the minimum, so runingRL is also hidden.
                layoutParams.width = currentWidth < minPauseWidth ? minPauseWidth : currentWidth;
                if (currentWidth > minPauseWidth) {
                    runingRL.setVisibility(View.GONE);
                }
                pauseRL.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * The reverse of expandPauseLayout: the fraction runs from 1 to 0 over 500 ms, the width still
     * clamps at minPauseWidth, and the running row reappears once the computed width drops below
     * it.
     */
    public void collapsePauseLayout() {
        ObjectAnimator collapseAnim = ObjectAnimator.ofFloat(pauseRL, "value", 1f, 0f).setDuration(500);
        collapseAnim.start();
        collapseAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = pauseRL.getLayoutParams();
                int currentWidth = (int) (fraction * bottomViewWidth);
                layoutParams.width = currentWidth < minPauseWidth ? minPauseWidth : currentWidth;
                pauseRL.setLayoutParams(layoutParams);
                // Reached only in the last part of the animation, e.g. below 0.26 of a 1080 px bar
                // with a 285 px minimum.
                if (currentWidth < minPauseWidth) {
                    runingRL.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Lock overlay over the running header and wave; both bottom panels are hidden so they cannot
     * be tapped while locked.
     */
    private void showLockLayout() {
        pauseHeadLL.setVisibility(View.GONE);
        runingHeadLL.setVisibility(View.VISIBLE);
        lockRL.setVisibility(View.VISIBLE);
        waveBgView.setVisibility(View.VISIBLE);
        lockPause.setVisibility(View.GONE);

        runingRL.setVisibility(View.GONE);
        pauseRL.setVisibility(View.GONE);
    }

    /**
     * Layout after unlocking from state 2: running and pause panels are both shown, and the pause
     * panel is left at its current width.
     */
    private void showRunningWithPause() {
        pauseHeadLL.setVisibility(View.GONE);
        runingHeadLL.setVisibility(View.VISIBLE);
        lockRL.setVisibility(View.GONE);
        waveBgView.setVisibility(View.VISIBLE);
        lockPause.setVisibility(View.GONE);

        runingRL.setVisibility(View.VISIBLE);
        pauseRL.setVisibility(View.VISIBLE);
    }

    private void showLockedAfterPause() {
        showLockLayout();
    }

    /**
     * Same as the lock layout, plus the paused label for the locked and auto-paused state 4.
     */
    private void showLockPausedLayout() {
        showLockLayout();
        lockPause.setVisibility(View.VISIBLE);
    }

    /**
     * Wires the controls into applyStateTransition: the lock image requests 2 (through onClick),
     * pause requests 1, restart requests 0, the slide unlock requests 0 or 3, and the end button
     * calls finishRun.
     */
    private void bindControlListeners() {
        lockColoseImageView.setOnClickListener(this);
        puaseBV.setBtClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextState = 1;
                applyStateTransition();
            }
        });
        restartBV.setBtClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextState = 0;
                applyStateTransition();
            }
        });
        // Unlocking from 2 returns to running and unlocking from 4 returns to auto-paused. In any
        // other state nextState keeps its last value and is applied as it is.
        slideUnlockView.setOnUnLockListener(new SlideUnlockView.OnUnLockListener() {
            @Override
            public void onUnLock(boolean aBoolean) {
                if (aBoolean) {
                    if (currentState == 2) {
                        nextState = 0;
                    } else if (currentState == 4) {
                        nextState = 3;
                    }
                    // The slider is reset before the transition so it is back in its start
                    // position the next time the lock layout appears.
                    slideUnlockView.reset();
                    applyStateTransition();
                }
            }
        });
        // The end control's callback is the only path from this screen to finishRun.
        endRV.setListener(new RoundView.Listener() {
            @Override
            public void onEnd() {
                finishRun();
            }
        });
    }

    /**
     * Updates the duration, distance, pace and calories texts from elapsedSeconds, totalDistance
     * and userWeight, and refreshes the cached strings. The kilometre check runs first, so
     * announcements still happen while in the background, where the text updates are skipped.
     */
    private void updateStats() {
        double distanceKm = ((double) totalDistance) / 1000.0D;

        // Example: with kmCount 2 and 2100 m, 2.1 is above 2, so kmCount becomes 3 and one
        // announcement plays. A jump over several kilometres in one update announces only once.
        if (distanceKm > kmCount) {
            kmCount++;
            playKmAnnouncement();
        }

        // No text updates while in the background; onResume calls this again after adding the
        // background time.
        if (isPaused) {
            return;
        }

        // Truncates instead of rounding, e.g. 2.349 km shows as 2.34, so the shown distance never
        // runs ahead of the measured one.
        distanceFormat.setRoundingMode(RoundingMode.DOWN);

        String seconds;
        // Zero-padded HH:MM:SS, e.g. 3725 s gives seconds 05, minutes 62 % 60 = 02 and hours 01,
        // shown as 01:02:05. Hours can go past two digits.
        if (elapsedSeconds % 60 < 10) {
            seconds = "0" + elapsedSeconds % 60;
        } else {
            seconds = "" + elapsedSeconds % 60;
        }
        String minutes;
        if (elapsedSeconds / 60 % 60 < 10) {
            minutes = "0" + elapsedSeconds / 60 % 60;
        } else {
            minutes = "" + elapsedSeconds / 60 % 60;
        }
        String hours;
        if (elapsedSeconds / 3600 < 10) {
            hours = "0" + elapsedSeconds / 3600;
        } else {
            hours = "" + elapsedSeconds / 3600;
        }
        durationTv.setText(hours + ":" + minutes + ":" + seconds);
        durationTv02.setText(hours + ":" + minutes + ":" + seconds);
        durationText = durationTv.getText().toString();

        // Distance, pace and calories are shown only after more than 10 m, which keeps the pace
        // division from using a near-zero distance.
        if (totalDistance > 10) {
            distanceTv.setText("" + distanceFormat.format(distanceKm));
            distanceTv02.setText("" + distanceFormat.format(distanceKm));
        }

        if (totalDistance > 10) {
            // This value is seconds per kilometre despite its name, e.g. 600 s over 2.0 km gives
            // 300, shown as 5′00″.
            int paceMinutes = (int) (elapsedSeconds / distanceKm);
            String paceSeconds;
            if (paceMinutes % 60 < 10) {
                paceSeconds = "0" + paceMinutes % 60;
            } else {
                paceSeconds = "" + paceMinutes % 60;
            }
            String paceMinutesStr = paceMinutes / 60 + "";
            kmTimeTv.setText(String.format("%s′%s″", paceMinutesStr, paceSeconds));
            kmTimeTv02.setText(String.format("%s′%s″", paceMinutesStr, paceSeconds));

            float elapsedMinutes = ((float) elapsedSeconds) / 60;
            // Example: 2000 m in 600 s is 200 m per minute, so this gives 0.2 * 200 + 3.5 = 43.5;
            // with 70 kg, 43.5 * 70 * 10 / 200 = 152.25, stored as 152 calories.
            float pace = 0.2f * (totalDistance / elapsedMinutes) + 3.5f;
            float caloriesBurned = (pace * userWeight) * (elapsedSeconds / 60.0f) / 200.0f;

            calories = (int) caloriesBurned;
            caloriesTv.setText("" + calories);
            caloriesTv02.setText("" + calories);
        }

        // Read back from the views, so these hold the last shown values even when the distance
        // branch was skipped.
        distanceText = distanceTv.getText().toString();
        caloriesText = caloriesTv.getText().toString();
        kmTimeText = kmTimeTv.getText().toString();
    }

    /**
     * At least one integer digit and exactly two decimals; updateStats sets its rounding mode to
     * DOWN before use.
     */
    final DecimalFormat distanceFormat = new DecimalFormat("#####0.00");

    /**
     * Restarts tracking in the service; this does nothing before the service has bound.
     */
    public void resumeTracking() {
        if (runService != null) {
            runService.startRun();
        }
    }

    /**
     * Pausing stops tracking through the service's finishRun; the service stays bound and can be
     * restarted with resumeTracking.
     */
    public void pauseTracking() {
        if (runService != null) {
            runService.finishRun();
        }
    }

    /**
     * Ends the run. Under 100 m it stops tracking and asks the user; otherwise it recomputes the
     * time from the splits, stops and releases the service, saves the splits and opens
     * RunFinishActivity. Without a bound service it only shows a toast.
     */
    public void finishRun() {
        if (runService != null) {
            splitModels = new ArrayList<>();
            splitModels.addAll(runService.getSplits());

            // Under 100 m no record is made. Tracking is stopped, and the dialog either leaves the
            // page or, on cancel, restarts tracking unless the run is paused.
            if (totalDistance < 100) {
                updateStats();
                runService.finishRun();
                showTooShortDialog();
            } else {
                // Final time is the sum of split spans in millis, truncated to seconds, e.g.
                // 300000 + 150500 ms gives 450500, then 450 s.
                elapsedSeconds = 0L;
                for (RunSplitModel item : splitModels) {
                    long segmentDuration = item.getEndLongTime() - item.getStartLongTime();
                    elapsedSeconds += segmentDuration;
                }
                elapsedSeconds /= 1000L;

                // Refreshes the cached texts from the recomputed time before they are passed on.
                updateStats();
                runService.terminate();
                releaseService();

                // RunFinish reads the splits of this run from AppDatabase.
                AppDatabase.getInstance(this).clearRunSplits();
                AppDatabase.getInstance(this).saveRunSplits(splitModels);
                // The distance is passed as whole metres, truncated from the float.
                RunFinishActivity.launchWithStats(this, distanceText, kmTimeText, durationText, caloriesText, (int) totalDistance);

                // Cleared because the run ended normally.
                PreferenceUtils2.getInstance(this).put("TRY_KILLED_KEY", false);

                // Lets other screens on the event bus react to the finished run before this one
                // closes.
                EventBus.getDefault().post(new RunEndData());
                finish();
            }
        } else {
            ToastUtils.show(this, "跑步异常!");
        }
    }

    /**
     * Cancel restarts tracking only when the state is running (0) or locked (2), so paused runs
     * stay paused; confirm clears the in-progress flag and closes the screen without saving.
     */
    private void showTooShortDialog() {
        final View.OnClickListener confirmListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferenceUtils2.getInstance(RuningActivity.this).put("TRY_KILLED_KEY", false);
                        finish();
                    }
                };
        DialogUtils.showConfirmDialog(this, "温馨提示",
                "跑步距离过短，无法生成记录",
                "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tracking was stopped in finishRun before this dialog opened, so it is
                        // started again here.
                        if (currentState == 0 || currentState == 2) {
                            runService.startRun();
                        }
                    }
                }, "确定", confirmListener);
    }

    /**
     * Empty on purpose, so back does nothing; the screen closes only through the title-bar back
     * image, a finished run, or the too-short dialog's confirm.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Once-per-second tick that reschedules itself until releaseService removes it. It adds a
     * second and redraws the duration only while the state counts as running and the activity is
     * in the foreground.
     */
    Handler timerHandler = new Handler() {
        public void handleMessage(Message message) {
            if (message.what == TIMER_MESSAGE_WHAT) {
                String seconds;
                String minutes;
                String hours;
                // Background seconds are not counted here; onResume adds them back from
                // pauseStartTime.
                if (RunStateUtil.isRunning(currentState) && !isPaused) {
                    elapsedSeconds++;

                    if (elapsedSeconds % 60 < 10) {
                        seconds = "0" + elapsedSeconds % 60;
                    } else {
                        seconds = "" + elapsedSeconds % 60;
                    }
                    if (elapsedSeconds / 60 % 60 < 10) {
                        minutes = "0" + elapsedSeconds / 60 % 60;
                    } else {
                        minutes = "" + elapsedSeconds / 60 % 60;
                    }
                    if (elapsedSeconds / 3600 < 10) {
                        hours = "0" + elapsedSeconds / 3600;
                    } else {
                        hours = "" + elapsedSeconds / 3600;
                    }
                    durationTv.setText(hours + ":" + minutes + ":" + seconds);
                    durationTv02.setText(hours + ":" + minutes + ":" + seconds);

                    durationText = durationTv.getText().toString();
                }

                // Rescheduled in every state, so the tick keeps going while paused and counting
                // picks up again without a new start.
                timerHandler.sendEmptyMessageDelayed(TIMER_MESSAGE_WHAT, 1000);
            }
        }
    };

    /**
     * Once a run has started, restarts the wave, adds the whole seconds spent in the background,
     * and redraws the stats. Before the countdown ends the state is -1 and nothing is added.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        if (currentState != -1) {
            myWaveView.startWave();
            // Example: 42.7 s in the background adds 42 s; under 1 s adds nothing.
            if (pauseStartTime != -1) {
                long pauseSeconds = (System.currentTimeMillis() - pauseStartTime) / 1000;
                if (pauseSeconds > 0) {
                    elapsedSeconds = elapsedSeconds + pauseSeconds;
                } else {
                    elapsedSeconds = elapsedSeconds + 0;
                }
                pauseStartTime = -1;
            }
            updateStats();
        }
    }

    /**
     * Stops the wave, hides the zoom circle and notes when the background period began, but only
     * if the run counts as running; otherwise no background time will be added.
     */
    @Override
    protected void onPause() {
        super.onPause();
        myWaveView.stopWave();
        zoomCircleView.setVisibility(View.GONE);
        isPaused = true;
        // A -1 here means onResume adds nothing for this background period.
        if (RunStateUtil.isRunning(currentState)) {
            pauseStartTime = System.currentTimeMillis();
        } else {
            pauseStartTime = -1;
        }
    }

    /**
     * Only the lock image is routed here; it requests the locked state 2.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lockColoseImageView:
                nextState = 2;
                applyStateTransition();
                break;
        }
    }

    /**
     * Builds a list of sound codes that holds the whole kilometres and the average minutes and
     * seconds per kilometre, and passes it to playSequence. If called in the background, the time
     * so far is first added and counting restarts from now.
     */
    private void playKmAnnouncement() {
        if (isPaused) {
            // pauseStartTime is moved to now instead of cleared, so onResume adds only the time
            // after this point.
            if (RunStateUtil.isRunning(currentState) && pauseStartTime != -1) {
                long pauseSeconds = (System.currentTimeMillis() - pauseStartTime) / 1000;
                if (pauseSeconds > 0) {
                    elapsedSeconds = elapsedSeconds + pauseSeconds;
                } else {
                    elapsedSeconds = elapsedSeconds + 0;
                }
                pauseStartTime = System.currentTimeMillis();
            }
        }

        // At least 1, because updateStats calls this only once distance is above 1 km, e.g. 2100 m
        // gives 2; with 660 s, the pace is 5 minutes and 330 % 60 = 30 seconds.
        int kilometers = (int) (totalDistance / 1000);
        int minutesPerKm = (int) (elapsedSeconds / kilometers / 60);
        int secondsPerKm = (int) (elapsedSeconds / kilometers) % 60;

        // Nothing is announced when the kilometres or the minutes per kilometre are above 250.
        if (kilometers <= 250 && minutesPerKm <= 250) {
            List<Integer> soundList = new ArrayList<>();
            // Fixed sound codes alternate with the numbers, in this order: kilometres, minutes,
            // seconds.
            soundList.add(10009);

            soundList.add(kilometers);

            soundList.add(10006);
            soundList.add(10007);

            soundList.add(minutesPerKm);

            soundList.add(10005);
            soundList.add(secondsPerKm);
            soundList.add(10008);

            Integer[] ids = new Integer[soundList.size()];
            for (int i = 0; i < soundList.size(); i++) {
                ids[i] = soundList.get(i);
            }

            playSequence(ids);
        }
    }

    /**
     * Releases the service before the base class tears down; releaseService is guarded, so calling
     * it again after finishRun does not unbind twice.
     */
    @Override
    protected void onDestroy() {
        releaseService();
        super.onDestroy();
    }

    /**
     * Unbinds if still bound, stops the wave, stops the started service, destroys the location
     * helper and removes pending timer ticks, so the run and the tick both stop.
     */
    public void releaseService() {
        // The flag is cleared before unbinding, so the second call, from onDestroy after
        // finishRun, skips unbindService.
        if (isServiceBound) {
            isServiceBound = false;
            unbindService(serviceConnection);
        }
        myWaveView.stopWave();
        stopService(new Intent(this, RunService.class));
        LocationHelper.getInstance(this).destroy();
        timerHandler.removeMessages(TIMER_MESSAGE_WHAT);
    }

    private void playResumeVoice() {
        playSequence(10010);
    }

    private void playPauseVoice() {
        playSequence(10012);
    }

    /**
     * Entry point for other screens to open this activity.
     */
    public static void launch(Context ctx) {
        ctx.startActivity(new Intent(ctx, RuningActivity.class));
    }
}
