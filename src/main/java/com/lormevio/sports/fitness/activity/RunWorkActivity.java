/*
 * Drives the run screen: a start view with a location check and a 3-2-1-GO countdown, then a
 * running panel whose distance, duration, pace and calorie texts follow RuningData events received
 * over EventBus. A tap on startBt requests location permissions and checks that GPS is on. It then
 * chains openCircleView's animation, the four countdown steps and zoomCircleView's animation,
 * which ends in startRunning. Pause, resume, lock and unlock taps set targetState and call
 * switchState, which picks view changes from the pair (state, targetState), posts RunStateEvent
 * codes and plays voice prompts. Incoming data passes through runDataSubject, sampled every 600
 * ms, to the main thread, where distance and duration are kept and drawn; ending a run of at least
 * 100 opens RunFinishActivity with the displayed texts and closes this screen.
 */
package com.lormevio.sports.fitness.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.data.RunStateEvent;
import com.lormevio.sports.fitness.data.RuningData;
import com.lormevio.sports.fitness.helper.DialogUtils;
import com.lormevio.sports.fitness.run.RunWorkService;
import com.lormevio.sports.fitness.widget.CircleButtonView;
import com.lormevio.sports.fitness.widget.CircleColorView;
import com.lormevio.sports.fitness.widget.MyWaveView;
import com.lormevio.sports.fitness.widget.RoundView;
import com.lormevio.sports.fitness.widget.SlideUnlockView;
import com.pelrorex.tryfits.common.data.eventData.RunEndData;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.permission.PermissionCallback;
import com.pelrorex.tryfits.common.permission.PermissionHelper;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.LogUtils;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.RunWorkViewModel;
import com.tbruyelle.rxpermissions2.RxPermissions;

import com.xdandroid.hellodaemon.DaemonEnv;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RunWorkActivity extends AbsMVVMBaseActivity {
    /**
     * Intent key read in handleIntent; launch does not set it, so that read falls back to -1.
     */
    public static final String EXTRA_STATE_TAG = "STATE_TAG";

    @BindView(R.id.restartBV)
    CircleButtonView restartBV;
    @BindView(R.id.distanceTv)
    TextView distanceTv;
    @BindView(R.id.kmTimeTv)
    TextView kmTimeTv;
    @BindView(R.id.durationTv)
    TextView durationTv;
    @BindView(R.id.caloriesTv)
    TextView caloriesTv;
    @BindView(R.id.startBt)
    CircleButtonView startBt;
    @BindView(R.id.endRV)
    RoundView endRV;
    @BindView(R.id.lockColoseImageView)
    ImageView lockColoseImageView;
    @BindView(R.id.slideUnlockView)
    SlideUnlockView slideUnlockView;
    @BindView(R.id.zoomCircleView)
    CircleColorView zoomCircleView;
    // current UI state; targetState is the state requested by the user
    private int state = -1;
    /**
     * Measured width of bottomViewGroup, taken once 1000 ms after initData; it is the full width
     * the pause panel grows to. Until then this and minPauseWidth stay 0.
     */
    private int bottomWidth = 0;
    /**
     * Narrowest width of pauseRL, 95 dp in pixels; the pause animations never set a width below
     * it.
     */
    private int minPauseWidth = 0;
    /**
     * Weight fed to the calorie formula; 70 is used until handleIntent reads the stored value,
     * which also defaults to 70.
     */
    private float userWeight = 70f;
    /**
     * Last run time and total distance taken from the sampled RuningData stream; updateStats
     * renders them and the endRV handler checks distance against 100.
     */
    private int duration = 0;
    private long distance = 0;
    /**
     * Created in setupListeners and passed to PermissionHelper on each start tap.
     */
    private RxPermissions permissions = null;

    /**
     * Countdown steps, one per 800 ms animation; the code at the same index in countdownCodes goes
     * to playSequence as the step starts, so both arrays need the same length.
     */
    String[] countdownTexts = {"3", "2", "1", "GO"};
    Integer[] countdownCodes = {10003, 10002, 10001, 10004};

    @BindView(R.id.openCircleView)
    CircleColorView openCircleView;
    @BindView(R.id.puaseBV)
    CircleButtonView puaseBV;
    @BindView(R.id.lockRL)
    View lockRL;
    @BindView(R.id.leftImgView)
    View leftImgView;


    @BindView(R.id.bottomViewGroup)
    View bottomViewGroup;
    @BindView(R.id.lockPause)
    TextView lockPause;
    @BindView(R.id.runingRL)
    View runingRL;
    @BindView(R.id.pauseRL)
    View pauseRL;
    @BindView(R.id.numberTv)
    TextView numberTv;
    @BindView(R.id.myWaveView)
    MyWaveView myWaveView;
    @BindView(R.id.startRunRootView)
    View startRunRootView;
    @BindView(R.id.waveBgView)
    View waveBgView;

    /**
     * Bridges EventBus deliveries to an Rx stream; a PublishProcessor does not replay, so data
     * posted before setupListeners subscribes is lost.
     */
    private final PublishProcessor<RuningData> runDataSubject = PublishProcessor.create();
    /**
     * Holds the countdown step now running; each step replaces it with a new set.
     */
    private AnimatorSet animatorSet;
    /**
     * When true, onBackPressed does nothing. It is set at the end of the countdown and by
     * stopRunService, and nothing in this class sets it back to false.
     */
    private boolean mBackBlocked = false;

    /**
     * Builds the view model handed to the base class through createViewModel.
     */
    protected RunWorkViewModel newViewModel() {
        return new RunWorkViewModel(this);
    }
    @Override
    protected int defaultStatusBarColor() {
        return Color.parseColor("#262a32");
    }
    @Override
    protected void handleIntent(Intent intent) {
        // The weight read here is used in every calorie figure that updateStats computes.
        userWeight = PreferenceUtils2.getInstance(RunWorkActivity.this).getFloat("USER_WEIGHT_KEY", 70f);
        state = getIntent().getIntExtra(EXTRA_STATE_TAG, -1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws stats from the kept distance and duration; the data subscriber stores values
        // even when it skips drawing because paused is set.
        updateStats();
        // Paired with stopWave in onPause.
        myWaveView.startWave();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_run_work_main_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {

        return newViewModel();
    }

    @Override
    protected void initData() {
        // With a run in progress (its marker in AppDatabase) the screen skips the start view and
        // countdown and opens straight in state 0. Otherwise it opens in -1. This overrides any
        // value read from the intent in handleIntent.
        if (!DensityUtils.isEmpty(AppDatabase.getInstance(RunWorkActivity.this).getKilledRunId())) {
            state = 0;
        } else {
            state = -1;
        }
        // Deferred by a second so bottomViewGroup has been laid out and reports its measured
        // width; pause panel animations run before then work with widths of 0.
        bottomViewGroup.postDelayed(new Runnable() {
            @Override
            public void run() {
                bottomWidth = bottomViewGroup.getMeasuredWidth();
                minPauseWidth = DensityUtils.dp2px(RunWorkActivity.this, 95f);
            }
        }, 1000);

        distanceTv.setTypeface(DensityUtils.getTypeface(this));
        kmTimeTv.setTypeface(DensityUtils.getTypeface(this));
        durationTv.setTypeface(DensityUtils.getTypeface(this));
        caloriesTv.setTypeface(DensityUtils.getTypeface(this));
        numberTv.setTypeface(DensityUtils.getTypeface(this));
        // State -1 shows only the start view. State 0 shows the running panel and, like
        // startRunning, calls stopRunService; it also plays the start prompt.
        if (state == -1) {
            startRunRootView.setVisibility(View.VISIBLE);
            waveBgView.setVisibility(View.GONE);
            lockPause.setVisibility(View.GONE);
            pauseRL.setVisibility(View.GONE);
            runingRL.setVisibility(View.GONE);
            lockRL.setVisibility(View.GONE);

        } else if (state == 0) {
            startRunRootView.setVisibility(View.GONE);
            leftImgView.setVisibility(View.GONE);
            waveBgView.setVisibility(View.VISIBLE);
            lockPause.setVisibility(View.GONE);
            pauseRL.setVisibility(View.GONE);
            runingRL.setVisibility(View.VISIBLE);
            lockRL.setVisibility(View.GONE);

            stopRunService();
            playStartVoice();
        }

        // Runs for both states, so the data subscription and button handlers exist whether the
        // screen opens on the start view or mid-run.
        setupListeners();
    }


    private void setupListeners() {
        permissions = new RxPermissions(RunWorkActivity.this);

        startBt.setBtClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The circle is shown before the permission result arrives; its animation starts
                // only when permissions are granted and GPS is on.
                openCircleView.setVisibility(View.VISIBLE);
                addDisposable(PermissionHelper.request(permissions, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Permission alone is not enough: the GPS provider must be enabled,
                        // otherwise the settings dialog is offered and no countdown starts.
                        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        boolean gpsGranted = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        if (gpsGranted) {
                            // Posted so the button's bounds are read after layout; the center is
                            // the midpoint, e.g. left 100 and right 300 give centerX 200.
                            startBt.post(new Runnable() {
                                @Override
                                public void run() {
                                    float centerX = startBt.getLeft() + (startBt.getRight() - startBt.getLeft()) / 2f;
                                    float centerY = startBt.getTop() + (startBt.getBottom() - startBt.getTop()) / 2f;
                                    openCircleView.setCenter(centerX, centerY);
                                    openCircleView.startAnim();
                                    // zoomCircleView gets the same center now; its animation is
                                    // started later, when the countdown ends.
                                    zoomCircleView.setCenter(centerX, centerY);
                                }
                            });
                        } else {
                            showGpsDialog();
                        }
                    }

                    @Override
                    public void onDenied(String message) {
                        ToastUtils.show(RunWorkActivity.this, message);
                    }
                }, Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS));
            }
        });

        // A lock tap always requests state 2; switchState acts on it only from state 0 or 4, but
        // stores 2 in every case.
        lockColoseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                targetState = 2;
                switchState();
            }
        });

        slideUnlockView.setOnUnLockListener(new SlideUnlockView.OnUnLockListener() {
            @Override
            public void onUnLock(boolean isDone) {
                // Only a completed slide counts. From any state other than 2 or 4, targetState
                // keeps its previous value, so switchState runs with whatever was last requested.
                if (!isDone) {
                    return;
                }
                if (state == 2) {
                    targetState = 0;
                } else if (state == 4) {
                    targetState = 3;
                }
                // The slider is reset before the transition so it is back at its start if the lock
                // overlay is shown again.
                slideUnlockView.reset();
                switchState();
            }
        });
        // Pause request; switchState handles it only from state 0.
        puaseBV.setBtClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                targetState = 1;
                switchState();
            }
        });

        // Resume request; switchState handles it from states 1, 2 and 3.
        restartBV.setBtClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                targetState = 0;
                switchState();
            }
        });

        endRV.setListener(new RoundView.Listener() {
            @Override
            public void onEnd() {
                // A run shorter than 100 m is not recorded. Confirming the dialog ends and drops
                // the run and closes the screen.
                if (distance < 100f) {
                    showDistanceTooShortDialog();
                    return;
                }
                // Code 3 is posted before RunEndData and before the finish screen opens; the
                // short-run dialog posts the same code.
                EventBus.getDefault().post(new RunStateEvent(3));

                EventBus.getDefault().post(new RunEndData());

                // 启动界面
                RunFinishActivity.launchWithStats(RunWorkActivity.this, distanceTv.getText().toString(), kmTimeTv.getText().toString(), durationTv.getText().toString(), caloriesTv.getText().toString(),(int) distance);

                // Closes with no transition animation, through the finish override.
                finish();
            }
        });

        // 接收数据
        addDisposable(getRunDataObservable()
                .sample(600, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RuningData>() {
                    @Override
                    public void accept(RuningData event) throws Exception {
                        // sample keeps only the latest event in each 600 ms window, e.g. five
                        // events 100 ms apart leave only the fifth applied; values are stored even
                        // when paused skips drawing.
                        distance = event.getTotalDistance();
                        duration = event.getRunTime();
                        if (!paused) {
                            updateStats();
                        }
                    }
                }));

        // The end of the open-circle animation starts the countdown at step 0; from there
        // startCountdown chains itself.
        openCircleView.setOnAnimEndListener(new CircleColorView.OnAnimEndListener() {
            @Override
            public void onAnimEnd() {
                numberTv.setVisibility(View.VISIBLE);
                startCountdown(0);
                LogUtils.log("---- onEnd startPropertyAnim(0) ----");
            }
        });
        // The end of the zoom animation is the usual way into startRunning; onPause and a
        // countdown that ends while paused is set reach it directly.
        zoomCircleView.setOnAnimEndListener(new CircleColorView.OnAnimEndListener() {
            @Override
            public void onAnimEnd() {
                startRunning();
            }
        });
        // These empty listeners make the overlay views clickable, so taps during the opening
        // animations are consumed instead of passing to views beneath.
        zoomCircleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        openCircleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        numberTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Sets state 0 and swaps the countdown overlay for the running panel, then starts the run
     * through stopRunService. Unlike the state 0 branch of initData, it plays no start prompt.
     */
    private void startRunning() {
        state = 0;
        // 更换主界面
        zoomCircleView.setVisibility(View.GONE);

        startRunRootView.setVisibility(View.GONE);


        numberTv.setVisibility(View.GONE);

        waveBgView.setVisibility(View.VISIBLE);
        lockPause.setVisibility(View.GONE);
        pauseRL.setVisibility(View.GONE);
        runingRL.setVisibility(View.VISIBLE);
        lockRL.setVisibility(View.GONE);

        stopRunService();
    }

    /**
     * Plays countdown step index, then recurses from onAnimationEnd; four steps of 800 ms take
     * about 3.2 s before index 4 takes the exit branch.
     */
    private void startCountdown(final int index) {
        // Past the last step, back is blocked and the zoom circle replaces the countdown. While
        // paused is set, the zoom animation is skipped and the run starts at once.
        if (index > countdownTexts.length - 1) {
            leftImgView.setVisibility(View.GONE);

            mBackBlocked = true;
            zoomCircleView.setVisibility(View.VISIBLE);
            openCircleView.setVisibility(View.GONE);
            numberTv.setVisibility(View.GONE);
            if (!paused) {
                zoomCircleView.startAnim();
            } else {
                startRunning();
            }
            return;
        }
        animatorSet = new AnimatorSet();
        // Both axes scale from 0.3 to 1 and back to 0.6 over the 800 ms, so each number pops and
        // then shrinks.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(numberTv, "scaleX", 0.3f, 1f, 0.6f);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(numberTv, "scaleY", 0.3f, 1f, 0.6f);
        animatorSet.setDuration(800);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(anim1).with(anim2);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Text and code are set at animation start, so the value shown and the value
                // played change together.
                numberTv.setText(countdownTexts[index]);
                playSequence(countdownCodes[index]);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Stops the chain once the activity is finishing, so no further step or run start
                // follows it.
                if (!isFinishing()) {
                    startCountdown(index + 1);
                    LogUtils.log("---- onEnd onAnimationEnd ----" + index);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    private void showGpsDialog(){
        // The cancel button has no listener; the other button opens the system location source
        // settings.
        DialogUtils.showConfirmDialog(this, "温馨提示", "需要开启GPS定位方式才可以绘制轨迹。", "取消", null,
                "去设置", new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Intent intent=new Intent();
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                        startActivity(intent);
                    }
                });
    }

    private void showDistanceTooShortDialog() {
        // Offered when endRV ends a run under 100; cancel has no listener, so it neither ends nor
        // records the run.
        DialogUtils.showConfirmDialog(this, "温馨提示", "跑步距离过短，无法生成记录", "取消", null,
                "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Ending the run clears its marker, so initData opens in state -1 the next
                        // time this screen starts; the splits the service stored are dropped.
                        EventBus.getDefault().post(new RunStateEvent(3));
                        AppDatabase.getInstance(v.getContext()).clearRunSplits();
                        finish();
                    }
                });
    }

    /**
     * Set by the click and unlock listeners just before switchState. States 1 and 3 show the pause
     * panel, 2 the lock overlay, 4 the lock overlay with the lockPause text, and 0 the running
     * panel alone.
     */
    private int targetState;

    // moves the UI from state to targetState
    public void switchState() {
        // Pairs 0 to 1 and 0 to 3 take the same steps: show the pause panel and pause the run.
        // Pairs 1 to 0 and 3 to 0 match each other too: collapse the panel, start the service and
        // play the start prompt.
        if (state == 0 && targetState == 3) {
            unlockToRunning();
            pauseRunning();
        } else if (state == 3 && targetState == 0) {
            unlockToPaused();
            stopRunService();
            playStartVoice();
        } else if (state == 0 && targetState == 1) {
            showRunningView();
            pauseRunning();
        } else if (state == 1 && targetState == 0) {
            showPausedView();
            stopRunService();
            playStartVoice();
        } else if (state == 0 && targetState == 2) {
            showLockScreen();
        } else if (state == 2 && targetState == 0) {
            showUnlockedRunning();
        } else if (state == 4 && targetState == 2) {
            showLockedPaused();
            stopRunService();
            playStartVoice();
        } else if (state == 2 && targetState == 4) {
            showLockedPauseText();
            pauseRunning();
        } else if (state == 4 && targetState == 3) {
            showRunningFromLockPause();
        }
        // Assigned even when no pair matched, so an unmatched request changes state without
        // changing any view.
        state = targetState;
    }

    private void updateStats() {
        // Pace needs both duration and distance, and calories also need userWeight, so all four
        // texts are rebuilt together from the same two values.
        distanceTv.setText(DensityUtils.formatDistance(distance));
        durationTv.setText(DensityUtils.formatDuration(duration));
        kmTimeTv.setText(DensityUtils.formatPace(duration, distance));
        caloriesTv.setText(DensityUtils.formatCalories(distance, duration, userWeight));
    }

    private void stopRunService() {
        // Besides posting code 1 and starting RunWorkService through DaemonEnv, it clears the
        // service's static isRunning flag and blocks the back key.
        mBackBlocked = true;
        RunWorkService.isRunning = false;
        EventBus.getDefault().post(new RunStateEvent(1));
        DaemonEnv.startServiceMayBind(RunWorkService.class);
    }

    private void pauseRunning() {
        // Code 2 is the pause signal used by every pausing branch of switchState; the pause prompt
        // plays after it.
        EventBus.getDefault().post(new RunStateEvent(2));
        playPauseVoice();
    }

    private void playStartVoice() {
        playSequence(10010);
    }

    private void playPauseVoice() {
        playSequence(10012);
    }

    private void unlockToRunning() {
        showRunningView();
    }

    private void unlockToPaused() {
        showPausedView();
    }

    /**
     * Used for pause transitions: the pause panel is shown and then widened. When paused is set,
     * the animation is skipped and its end state applied at once: full width with runingRL hidden.
     */
    private void showRunningView() {
        waveBgView.setVisibility(View.GONE);
        lockRL.setVisibility(View.GONE);
        runingRL.setVisibility(View.VISIBLE);
        pauseRL.setVisibility(View.VISIBLE);
        if (!paused) {
            expandPauseView();
        } else {
            ViewGroup.LayoutParams layoutParams = pauseRL.getLayoutParams();
            layoutParams.width = bottomWidth;
            pauseRL.setLayoutParams(layoutParams);
            runingRL.setVisibility(View.GONE);
        }
    }

    /**
     * Reverse of showRunningView; when paused is set it jumps to the collapsed end state of
     * minPauseWidth with runingRL shown.
     */
    private void showPausedView() {
        waveBgView.setVisibility(View.VISIBLE);
        lockRL.setVisibility(View.GONE);
        runingRL.setVisibility(View.GONE);
        pauseRL.setVisibility(View.VISIBLE);
        if (!paused) {
            collapsePauseView();
        } else {
            ViewGroup.LayoutParams layoutParams = pauseRL.getLayoutParams();
            layoutParams.width = minPauseWidth;
            pauseRL.setLayoutParams(layoutParams);
            runingRL.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Lock overlay over the wave background; lockPause keeps whatever visibility it had.
     */
    private void showLockScreen() {
        waveBgView.setVisibility(View.VISIBLE);
        lockRL.setVisibility(View.VISIBLE);
        runingRL.setVisibility(View.GONE);
        pauseRL.setVisibility(View.GONE);
    }

    private void showUnlockedRunning() {
        waveBgView.setVisibility(View.VISIBLE);
        lockRL.setVisibility(View.GONE);
        runingRL.setVisibility(View.VISIBLE);
        pauseRL.setVisibility(View.GONE);
    }

    /**
     * Same as showLockScreen but also hides lockPause; used when resuming inside the lock overlay.
     */
    private void showLockedPaused() {
        waveBgView.setVisibility(View.VISIBLE);
        lockRL.setVisibility(View.VISIBLE);
        runingRL.setVisibility(View.GONE);
        pauseRL.setVisibility(View.GONE);
        lockPause.setVisibility(View.GONE);
    }

    private void showLockedPauseText() {
        waveBgView.setVisibility(View.VISIBLE);
        lockRL.setVisibility(View.VISIBLE);
        runingRL.setVisibility(View.GONE);
        pauseRL.setVisibility(View.GONE);
        lockPause.setVisibility(View.VISIBLE);
    }

    /**
     * Same as showRunningView, plus hiding lockPause when leaving the locked pause.
     */
    private void showRunningFromLockPause() {
        waveBgView.setVisibility(View.GONE);
        lockRL.setVisibility(View.GONE);
        runingRL.setVisibility(View.VISIBLE);
        pauseRL.setVisibility(View.VISIBLE);
        lockPause.setVisibility(View.GONE);
        if (!paused) {
            expandPauseView();
        } else {
            ViewGroup.LayoutParams layoutParams = pauseRL.getLayoutParams();
            layoutParams.width = bottomWidth;
            pauseRL.setLayoutParams(layoutParams);
            runingRL.setVisibility(View.GONE);
        }
    }

    /**
     * Turns a 0-to-1 fraction over 500 ms into pauseRL's width, clamped below at minPauseWidth.
     * With bottomWidth 1000 and minPauseWidth 285, a fraction of 0.2 gives 200, clamped to 285; at
     * 0.3 the width is 300 and runingRL is hidden.
     */
    public void expandPauseView() {
        ObjectAnimator pauseAnim = ObjectAnimator.ofFloat(pauseRL, "value", 0f, 1f).setDuration(500);
        pauseAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = pauseRL.getLayoutParams();
                int endWidth = (int) (value * bottomWidth);
                layoutParams.width = endWidth < minPauseWidth ? minPauseWidth : endWidth;
                if (endWidth > minPauseWidth) {
                    runingRL.setVisibility(View.GONE);
                }
                pauseRL.setLayoutParams(layoutParams);
            }
        });
        pauseAnim.start();
    }

    /**
     * Mirror of expandPauseView, running from 1 to 0. runingRL reappears once the raw width falls
     * under minPauseWidth, e.g. 280 against 285, while the applied width stays at 285.
     */
    public void collapsePauseView() {
        ObjectAnimator pauseAnim = ObjectAnimator.ofFloat(pauseRL, "value", 1f, 0f).setDuration(500);
        pauseAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = pauseRL.getLayoutParams();
                int endWeight = (int) (value * bottomWidth);
                layoutParams.width = endWeight < minPauseWidth ? minPauseWidth : endWeight;
                pauseRL.setLayoutParams(layoutParams);
                if (endWeight < minPauseWidth) {
                    runingRL.setVisibility(View.VISIBLE);
                }
            }
        });
        pauseAnim.start();
    }

    /**
     * ASYNC mode calls this on background threads, possibly several at once. onNext is
     * synchronized because a processor's signals must not overlap, and null events are dropped.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onReciverRunData(RuningData event) {
        if (event != null) {
            synchronized (runDataSubject) {
                runDataSubject.onNext(event);
            }
        }
    }

    public Flowable<RuningData> getRunDataObservable() {
        // hide exposes only the Flowable side, so subscribers cannot cast it back and push items.
        return runDataSubject.hide();
    }

    @Override
    protected void onPause() {
        super.onPause();
        myWaveView.stopWave();
        // If the zoom animation is still on screen when the activity pauses, the running view is
        // shown at once instead of waiting for the animation to end.
        if (zoomCircleView.getVisibility() == View.VISIBLE) {
            startRunning();
        }
    }

    /**
     * Starts the screen without EXTRA_STATE_TAG; initData picks the state from the stored run
     * marker.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, RunWorkActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero resources turn off the closing transition for every finish call.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        if (mBackBlocked) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected String getPageTitle() {
        return "跑步中页面";
    }
}
