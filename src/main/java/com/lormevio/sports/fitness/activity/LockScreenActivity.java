/*
 * Shows the live figures of a run (distance, duration, pace, calories) on a page that can appear
 * over the lock screen and wake the display. Run data reaches the EventBus subscriber
 * onReciverRunData on a background thread and is pushed into a PublishProcessor. That stream is
 * thinned by throttleLast and handled on the main thread, where each item is stored in fields that
 * refreshViews renders. onResume renders the stored fields again, and the pause banner follows
 * RunWorkService.isRunning at each refresh. The back key is ignored; the page closes only after an
 * upward swipe longer than DISMISS_DISTANCE, which fades the root view as it goes.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.data.RuningData;
import com.lormevio.sports.fitness.run.RunWorkService;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockScreenActivity extends AbsMVVMBaseActivity {

    private static final String TAG = "LockScreenActivity";
    @BindView(R.id.rootView)
    View rootView;
    @BindView(R.id.pauseView)
    View pauseView;
    @BindView(R.id.distanceTv)
    TextView distanceTv;
    @BindView(R.id.durationTv)
    TextView durationTv;
    @BindView(R.id.kmTimeTv)
    TextView kmTimeTv;
    @BindView(R.id.caloriesTv)
    TextView caloriesTv;
    /**
     * Body weight passed to the calorie formula; 70 is used until initData reads the saved
     * preference, and also when none is saved.
     */
    private float weight = 70;
    /**
     * Latest run time and total distance from the stream, kept as fields so onResume can redraw
     * them without new data.
     */
    private int durationSec = 0;
    private long distanceMeters = 0;
    private boolean runPaused = false;
    /**
     * Y of the last ACTION_DOWN, the reference point for measuring how far an upward swipe has
     * gone.
     */
    private float touchStartY;
    //上滑超过该距离时关闭页面
    private static final float DISMISS_DISTANCE = 300.0F;
    /**
     * Bridges EventBus callbacks into Rx. A PublishProcessor passes items only to current
     * subscribers, so data posted before initData subscribes is not seen.
     */
    private final PublishProcessor<RuningData> dataSubject = PublishProcessor.create();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The window flags are set before super.onCreate, so they are in place before the base
        // activity's setup runs.
        Window window = getWindow();
        applyWindowFlags(window);
        super.onCreate(savedInstanceState);
    }

    //禁止返回键
    @Override
    public void onBackPressed() {
    }


    @Override
    protected int defaultStatusBarColor() {
        return Color.parseColor("#262a32");
    }

    @Override
    protected void initData() {
        distanceTv.setTypeface(DensityUtils.getTypeface(this));
        durationTv.setTypeface(DensityUtils.getTypeface(this));
        kmTimeTv.setTypeface(DensityUtils.getTypeface(this));
        caloriesTv.setTypeface(DensityUtils.getTypeface(this));
        weight = PreferenceUtils2.getInstance(this).getFloat("USER_WEIGHT_KEY", 70);

        // throttleLast emits only the newest item of each 600 ms window: with data every 100 ms,
        // six items arrive and only the sixth is drawn. observeOn moves handling to the main
        // thread, which the TextViews require.
        addDisposable(runDataStream().throttleLast(600L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RuningData>() {
                    @Override
                    public void accept(RuningData data ) throws Exception {
                        // Values are stored before the refresh check, so even when no redraw
                        // happens here, the next refreshViews call (for example from onResume)
                        // shows them.
                        distanceMeters = data.getTotalDistance();
                        durationSec = data.getRunTime();
                        if(!paused) {
                            refreshViews();
                        }
                    }
                }));
    }

    @Override
    protected BaseViewModel createViewModel() {
        return null;
    }

    /**
     * ASYNC mode runs this on a background thread. Null events are dropped here because the
     * processor does not accept null items.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onReciverRunData(RuningData data){
        if(data != null) {
            dataSubject.onNext(data);
        }
    }

    public Flowable<RuningData> runDataStream() {
        // hide() returns a view of the processor that callers can subscribe to but cannot push
        // items into.
        return dataSubject.hide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws with the last stored values and reads the pause state again, since data may have
        // arrived while the page was not in front.
        refreshViews();
    }

    private void refreshViews() {
        // The run is paused while the work service isn't recording.
        runPaused = !RunWorkService.isRunning;
        distanceTv.setText(DensityUtils.formatDistance(distanceMeters));
        durationTv.setText(DensityUtils.formatDuration(durationSec));
        kmTimeTv.setText(DensityUtils.formatPace(durationSec, distanceMeters));
        caloriesTv.setText(DensityUtils.formatCalories(distanceMeters, durationSec, weight));
        if (runPaused) {
            pauseView.setVisibility(View.VISIBLE);
        } else {
            pauseView.setVisibility(View.GONE);
        }
    }

    private void applyWindowFlags(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        if (Build.VERSION.SDK_INT > 18) {
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        window.setAttributes(params);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // Together these three flags let the page show over the keyguard, dismiss it and turn the
        // screen on when it starts.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    public static void start(Context context) {
        context.startActivity(createIntent(context));
    }

    //上滑时页面渐隐，超过距离后关闭
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Worked example: down at y=800, then a move to y=650 gives distance 150 and alpha
        // 1-150/300=0.5. A move to y=450 gives 350, which is above 300, so the page finishes.
        // Moves below the start point leave alpha unchanged, and ACTION_UP restores full opacity.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float y = event.getY();
            if (touchStartY > y) {
                float distance = touchStartY - y;
                if (distance > DISMISS_DISTANCE) {
                    finish();
                } else {
                    rootView.setAlpha(1-distance/DISMISS_DISTANCE);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            rootView.setAlpha(1);
        }
        // Every touch is consumed, so the activity keeps receiving the MOVE and UP events of the
        // gesture.
        return true;
    }

    @NonNull
    private static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LockScreenActivity.class);
        // NEW_TASK lets start() work from a non-Activity context. EXCLUDE_FROM_RECENTS keeps the
        // page out of the recent-apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        return intent;
    }

    @Override
    protected String getPageTitle() {
        return "跑步锁屏页面";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_screen_main_layout;
    }
}
