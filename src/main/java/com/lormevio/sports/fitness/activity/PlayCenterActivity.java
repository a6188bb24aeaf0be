/*
 * Runs the workout timer screen and relays between a presenter, a controller view and a view
 * model. handleIntent fills the plan, lesson id, segment index, custom flag and music data from
 * the launching Intent, and initData then passes those fields to the presenter it creates, so they
 * must be set first. The presenter drives playback and calls back through the PlayContract.View
 * methods, which mostly forward to the controller view while it exists. Taps on the controller
 * reach dispatchControlEvent and become presenter calls. View model data, error and loading events
 * are observed on the main thread, and lifecycle methods pause, resume, re-send a pending upload
 * or release the presenter.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.helper.DialogUtils;
import com.lormevio.sports.fitness.play.wedget.IPlayControllerView;
import com.lormevio.sports.fitness.widget.dialog.ConfirmDialog;
import com.pelrorex.tryfits.common.data.RequestDatas.PlanExerciseRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.Plan;
import com.pelrorex.tryfits.common.data.ResponseDatas.TimerSegment;
import com.pelrorex.tryfits.common.data.ResponseDatas.UserShuffleMoment;
import com.pelrorex.tryfits.common.data.commonDatas.MusicVolumeData;
import com.pelrorex.tryfits.common.db.entity.PlanTrains;
import com.pelrorex.tryfits.common.play.control.ControlListener;
import com.pelrorex.tryfits.common.play.control.ControlPlayerView;
import com.pelrorex.tryfits.common.play.control.TextureVideoViewWithIjk;
import com.pelrorex.tryfits.common.play.mvp.PlayContract;
import com.pelrorex.tryfits.common.play.mvp.PlayControllerView;
import com.pelrorex.tryfits.common.play.mvp.PlayPresenterFactory;
import com.pelrorex.tryfits.common.net.NetworkUtils;
import com.pelrorex.tryfits.common.utils.LogUtils;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.PlayCenterViewModel;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class PlayCenterActivity extends AbsMVVMBaseActivity implements PlayContract.View, ControlListener {

    /**
     * Intent extra keys, written by start and read back in handleIntent, so both sides stay in
     * step only through these constants.
     */
    public static final String EXTRA_INDEX = "TIMER_SEGMENT_INDEX";
    public static final String EXTRA_IS_CUSTOM = "TIMER_SEGMENT_ISCUSTOM";
    public static final String EXTRA_PLAN_DATA = "TIMER_SEGMENT_DATA";
    public static final String EXTRA_LESSON_ID = "TIMER_SEGMENT_LESSONID";

    //播放器相关参数
    private static final int MIN_VOLUME = 15;
    /**
     * Paired with MIN_VOLUME as the volume bounds of the MusicVolumeData built in handleIntent.
     */
    private static final int MAX_VOLUME = 40;


    //Intent 意图数据
    private Plan plan;
    private boolean isCustom;
    /**
     * Segment index; -1 when the launcher gave none, because start maps a null index to -1 and
     * handleIntent defaults to -1.
     */
    private int index;
    private String lessonId;
    /**
     * Stays null when the Intent carries no plan, because handleIntent returns before building it.
     */
    private MusicVolumeData musicVolumeData;

    //请求数据
    private boolean isWaitingRetry = false;
    /**
     * Last request given to requestPlanExercise, kept so the retry dialog and onResume can send it
     * again. isWaitingRetry above is set when an upload starts and cleared by a data event or
     * error event of type 0.
     */
    private PlanExerciseRequest pendingRequest;
    /**
     * Set in onPause and cleared in onResume, so onResume only acts on a return from a pause, not
     * on the first resume.
     */
    private boolean isPaused = false;

    /**
     * True while the last state passed to handleStateChange was 5 or 8; onBackPressed then does
     * nothing.
     */
    private boolean isExitBlocked = false;

    //核心控件 播放器
    @BindView(R.id.controlplayerview)
    ControlPlayerView controlplayerview;

    //定时器 Presenter
    PlayContract.Presenter presenter;

    //控制器  View
    private PlayControllerView controllerView;

    //调整音乐
    public static final int REQUEST_CODE_MUSIC_SETTING = 1000;
    private static final String TAG3 = "PlayCenterActivity";

    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    /**
     * createViewModel and subscribeModel both go through this method, and it is protected so a
     * subclass can return its own PlayCenterViewModel.
     */
    protected PlayCenterViewModel newViewModel() {
        return new PlayCenterViewModel(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_play_center_layout;
    }

    @Override
    protected void initData() {
        //监听 Model
        subscribeModel();

        //1.初始化 播放器
        TextureVideoViewWithIjk playerView = controlplayerview.getPlayerView();

        //2.初始化Controller  and controller View
        controllerView = new IPlayControllerView(this);
        // The listener is this activity, so every control tap arrives in dispatchControlEvent.
        controllerView.setControlListener(this);
        controlplayerview.setmIControllerView(controllerView);

        //3. 初始化presenter
        presenter = PlayPresenterFactory.create(getApplicationContext(), this, playerView, lessonId, plan, musicVolumeData, index);

        // presenter stays null until the factory call above, which is why the view model handlers
        // and lifecycle methods check it before use.
        presenter.start();
    }

    private void subscribeModel() {
        // A fresh instance replaces viewModel here, and the observers below, onPause and the
        // upload and lesson calls all use this instance.
        viewModel = newViewModel();

        //数据状态模型 源
        addDisposable(((PlayCenterViewModel) viewModel).getDataObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.DataEvent>() {
                    @Override
                    public void accept(BaseViewModel.DataEvent state) {
                        // Type 0 carries the plan's train list and ends any waiting upload, even
                        // when the data is not a List; type 1 carries a shuffle moment; other
                        // types are ignored.
                        if (state.type == 0) {
                            isWaitingRetry = false;
                            if (state.data instanceof List) {
                                List trains = (List) state.data;
                                if (presenter != null)
                                    presenter.onPlanTrainsLoaded(trains);
                            }
                        } else if (state.type == 1) {
                            if (presenter != null) {
                                presenter.onShuffleMomentLoaded((UserShuffleMoment) state.data);
                            }
                        }
                    }
                }));

//Error 模型源
        addDisposable(((PlayCenterViewModel) viewModel)
                .getErrorObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
                    @Override
                    public void accept(BaseViewModel.ErrorEvent e) {
                        LogUtils.log("PlayCenterActivity", e.toString());

                        // Error type 0 opens the retry dialog and clears isWaitingRetry, so
                        // onResume will not resend on its own; types 2 and 3 show the message as a
                        // toast; any other type is only logged.
                        if (e.type == 0) {
                            showRetryDialog();
                            isWaitingRetry = false;
                        } else if (e.type == 2) {
                            ToastUtils.show(PlayCenterActivity.this, e.message + "");
                        } else if (e.type == 3) {
                            ToastUtils.show(PlayCenterActivity.this, e.message + "");
                        }
                    }
                }));

        addDisposable(((PlayCenterViewModel) viewModel)
                .getLoadingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
                    @Override
                    public void accept(BaseViewModel.LoadingEvent event) {
                        // Only loading events of type 0 toggle the loading indicator; other types
                        // are ignored.
                        if (event.type == 0) {
                            setLoadingVisible(event.loading);
                        }
                    }
                }));

    }

    @Override
    protected void handleIntent(Intent data) {
        plan = data.getParcelableExtra(EXTRA_PLAN_DATA);
        lessonId = data.getStringExtra(EXTRA_LESSON_ID);
        isCustom = data.getBooleanExtra(EXTRA_IS_CUSTOM, false);
        // A missing index extra gives -1, the same value start writes for a null index.
        index = data.getIntExtra(EXTRA_INDEX, -1);

        // Without a plan the method stops here, so musicVolumeData stays null and reaches the
        // presenter as null.
        if (plan == null)
            return;

        //获取音乐
        boolean useLocalMusic = PreferenceUtils2.getInstance(this).getBoolean("PLAY_LOCAL_OTHER_MUSIC", true);
        // The local-music preference defaults to true when it was never stored; the background
        // music and its id come from the plan.
        musicVolumeData = new MusicVolumeData(MIN_VOLUME, MAX_VOLUME,plan.getBgm(),plan.getBgmId(), useLocalMusic);
    }


    @Override
    protected String getPageTitle() {
        return "计时器页";
    }

    @Override
    protected boolean isStatusBarTinted() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on while this window is visible, so a running workout is not cut off by
        // the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The lifecycle path pauses with false, while a controller tap (tag 8) pauses with true.
        if (viewModel != null)
            ((PlayCenterViewModel) viewModel).pause();
        isPaused = true;
        if (presenter != null)
            presenter.pause(false);
    }


    /**
     * A null request is ignored; otherwise the request is marked as waiting and kept for retries
     * before being uploaded. Called from retryExercise, the retry dialog and onResume.
     */
    public void requestPlanExercise(PlanExerciseRequest request) {
        if (request != null) {
            isWaitingRetry = true;
            pendingRequest = request;
            ((PlayCenterViewModel) viewModel).uploadPlanExercise(request);
        }
    }

    private void showRetryDialog() {
        ConfirmDialog mDialog = new ConfirmDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("获取下一阶段训练计划出错，是否重新请求")
                .setNegativeButton("退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }).setPositiveButton("重新获取", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestPlanExercise(pendingRequest);
                    }
                }).build();
        // The dialog cannot be dismissed, so the user must either leave the screen or resend
        // pendingRequest.
        mDialog.setCancelable(false);
        mDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.log("PlayCenterActivity", "onResume");
        // Returning from a pause with no upload waiting resumes the presenter; returning while an
        // upload was waiting resends pendingRequest and leaves the presenter paused. For example,
        // pausing mid-upload and coming back calls requestPlanExercise instead of resume(false).
        if (isPaused && presenter != null && !isWaitingRetry) {
            presenter.resume(false);
        } else if (isPaused && isWaitingRetry) {
            LogUtils.log("PlayCenterActivity", "计时器中途暂停，恢复上传数据。");
            requestPlanExercise(pendingRequest);
        }
        isPaused = false;
    }

    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored during states 5 and 8; otherwise the user must confirm, and confirming
        // lets the presenter's exit decide how the screen closes, while cancel has no action.
        if (isExitBlocked) {
            return;
        }
        DialogUtils.showConfirmDialog(this, "温馨提示", "是否要退出训练",
                "取消", null,
                "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (presenter != null)
                            presenter.exit();
                    }

                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results are handled; the music settings screen returns its MusicVolumeData under
        // "MUSIC_AND_VOLUME_STATE", which the presenter then applies.
        if (resultCode != RESULT_OK)
            return;

        if (requestCode == REQUEST_CODE_MUSIC_SETTING) {
            LogUtils.log("PlayCenterActivity", "onActivityResult");
            if (data == null)
                return;

            MusicVolumeData mvm = data.getParcelableExtra("MUSIC_AND_VOLUME_STATE");
            if (presenter != null)
               presenter.updateMusicVolume(mvm);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtils.log("PlayCenterActivity", "PlayCenterActivity onDestroy");
        // The presenter is released and set to null first, so later view model events and control
        // taps find it null and skip it.
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }

        if (pendingRequest != null)
            pendingRequest = null;

        if (controlplayerview != null)
            controlplayerview = null;

        // With controllerView null, each forwarding method below does nothing, so presenter calls
        // after destroy are dropped.
        if (controllerView != null)
            controllerView = null;

        if (viewModel != null)
            viewModel = null;

        super.onDestroy();
    }

    //-----------------start attach  Adapter for  PlayControllerView--------------

    @Override
    public void setControlsVisibility(boolean showTop, boolean showCenter, boolean showBottomRow1, boolean showBottomRow2) {
        // Each adapter method forwards only while controllerView is non-null.
        if (controllerView != null)
            controllerView.setControlsVisibility(showTop, showCenter, showBottomRow1, showBottomRow2);
    }

    @Override
    public void showPlayLoading() {
        if (controllerView != null)
            controllerView.showPlayLoading();
    }

    @Override
    public void hidePlayLoading() {
        if (controllerView != null)
            controllerView.hidePlayLoading();
    }

    @Override
    public void showTitleAndSubtitle(CharSequence title, CharSequence subtitle) {
        if (controllerView != null)
            controllerView.showTitleAndSubtitle(title, subtitle);
    }

    @Override
    public void setCurrentTitle(CharSequence currentText) {
        if (controllerView != null)
            controllerView.setCurrentTitle(currentText);
    }

    @Override
    public void setProgressHint(CharSequence currentProgressHint) {
        if (controllerView != null)
            controllerView.setProgressHint(currentProgressHint);
    }

    @Override
    public void updateSessionInfo(String exerciseCurrentTime, String exerciseStepCountTime, String exerciseEndTime, String remainCount, String stepCount, String toNextStageStepCount) {

    }

    @Override
    public void updateStatusText(int icon, int color, CharSequence status) {
        if (controllerView != null)
            controllerView.updateStatusText(icon, color, status);
    }

    @Override
    public void updateChartData(int type, List<Float> heartRates) {
        if (controllerView != null)
            controllerView.updateChartData(type, heartRates);
    }

    @Override
    public void handleStateChange(int state) {
        // With no controller view the state is dropped and isExitBlocked keeps its old value.
        if (controllerView == null)
            return;
        controllerView.handleStateChange(state);
        // 状态 5 和 8 时屏蔽返回键
        if (state != 8 && state != 5) {
            isExitBlocked = false;
        } else {
            isExitBlocked = true;
        }
    }

    public void showFragment(PlayContract.Presenter presenter) {

    }

    @Override
    public void showShuffleMoment(UserShuffleMoment m) {
        if (controllerView != null)
            controllerView.showShuffleMoment(m);
    }

    @Override
    public void showFeedbackMessage(String message, boolean nextPlanNeedSimUser) {
        if (controllerView != null)
            controllerView.showFeedbackMessage(message, nextPlanNeedSimUser);
    }

    @Override
    public void refreshProgress() {
        if (controllerView != null)
            controllerView.refreshProgress();
    }

    @Override
    public void retryExercise(PlanExerciseRequest request) {
        // Uploads requested by the presenter take the same path as user retries, so pendingRequest
        // and isWaitingRetry are updated too.
        requestPlanExercise(request);
    }

    @Override
    public void showHint(String animaAndStep) {
        if (controllerView != null)
            controllerView.showHint(animaAndStep);
    }

    @Override
    public void openTrainRecords(ArrayList<TimerSegment> s) {
        TrainRecordsActivity.startWithSegments(this, s);
    }

    @Override
    public void openMusicSettings(MusicVolumeData data) {
        Intent it = MusicAndVolumeControlActivity.createIntent(this, data);
        // The result comes back to onActivityResult under REQUEST_CODE_MUSIC_SETTING.
        startActivityForResult(it, REQUEST_CODE_MUSIC_SETTING);
    }

    @Override
    public void openFeedback(PlanTrains todayPlanDayTrain, int goal, boolean planLastLessonDone) {
        // Without today's train or a plan, the screen just closes with no feedback step.
        if (todayPlanDayTrain == null || plan == null) {
            finish();
        } else {
            // Intensity falls back to 0 when the plan has none.
            int intensityValue = 0;
            if (plan.getIntensityVal() != null)
                intensityValue = plan.getIntensityVal();

            FeedbackPlanActivity.start(this, todayPlanDayTrain, plan.getName(), plan.getFeedbackHint(), plan.getCover(),
                    intensityValue, goal, !isCustom || planLastLessonDone);
            // Finishing right after starting FeedbackPlanActivity leaves the feedback screen in
            // its place.
            finish();
        }
    }

    @Override
    public void exitActivity() {
        finish();
    }

    @Override
    public void loadLesson(String lessonId) {
        ((PlayCenterViewModel) viewModel).loadLesson(lessonId);
    }

    @Override
    public void markLessonDone(String trainId) {
        ((PlayCenterViewModel) viewModel).updateLessonState(trainId, plan.getId(), true);
    }

    @Override
    public void markLessonSkipped(String trainId) {
        ((PlayCenterViewModel) viewModel).updateLessonState(trainId, plan.getId(), false);
    }

    @Override
    public boolean isActivityAlive() {
        // Reports false as soon as finish has been called, even before onDestroy runs.
        return !isFinishing();
    }

    //-----------------end attach presenter Adapt for PlayControllerView-------------------------------

    public static void start(Context context, Plan plan, String lessonId, Integer index, boolean isCustom) {
        Intent startIntent = new Intent();
        startIntent.setClass(context, PlayCenterActivity.class);
        startIntent.putExtra(PlayCenterActivity.EXTRA_PLAN_DATA, plan);
        startIntent.putExtra(PlayCenterActivity.EXTRA_LESSON_ID, lessonId);
        startIntent.putExtra(PlayCenterActivity.EXTRA_IS_CUSTOM, isCustom);
        // A null index is written as -1, the same default handleIntent reads.
        startIntent.putExtra(PlayCenterActivity.EXTRA_INDEX, index == null ? -1 : index);
        context.startActivity(startIntent);
    }

    @Override
    public void dispatchControlEvent(int tag, int value) {
        // Taps arriving after onDestroy, or before the presenter exists, are dropped.
        if (presenter == null)
            return;

        // value is used only by tag 5, where 1 means like, and tag 0, where it is the seek
        // position; unknown tags are ignored.
        switch (tag) {
            case 1:
                presenter.skip();
                break;
            case 8:
                presenter.pause(true);
                break;
            case 3:
                presenter.resume(true);
                break;
            case 5:
                presenter.likeMoment(value == 1);
                break;
            case 2:
                // Back taps from the controller go through onBackPressed, so the same blocking and
                // confirmation apply.
                onBackPressed();
                break;
            case 9:
                presenter.showMusicSettings();
                break;
            case 10:
                presenter.showTrainRecords();
                break;
            case 6:
                presenter.previous();
                break;
            case 4:
                // Without a network connection the submit is not attempted and only a toast is
                // shown.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.show(this, "网络出现问题，请检查你的网络");
                    return;
                }
                presenter.submitOnline();
                break;
            case 7:
                presenter.next();
                break;
            case 0:
                presenter.seekTo(value);
                break;
        }
    }
}
