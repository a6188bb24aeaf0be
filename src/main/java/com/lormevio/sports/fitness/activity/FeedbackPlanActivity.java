/*
 * Shows the feedback page after a training-plan session: it adds the session's time, a count of 1
 * and its calories to local progress, lets the user rate the difficulty with one of five mood
 * faces, and posts the plan record with that rating through FeedbackViewModel. handleIntent reads
 * the extras, and initData then builds the mood data, sets up the views and subscribes to the view
 * model's loading, data and error streams. Type 0 events belong to posting the training and type 3
 * events to publishing a moment. A successful post deletes the local plan record and opens either
 * the gift page or a share panel inflated from a ViewStub. A failed post gets at most one
 * automatic resend before an error panel with retry and later-upload buttons appears.
 */
package com.lormevio.sports.fitness.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.helper.DialogUtils;
import com.lormevio.sports.fitness.listener.Counter;
import com.lormevio.sports.fitness.widget.MoodFaceView;
import com.lormevio.sports.fitness.widget.RollNumberSwitcher;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel.DataEvent;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel.ErrorEvent;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel.LoadingEvent;
import com.pelrorex.tryfits.common.viewmodel.FeedbackViewModel;
import com.pelrorex.tryfits.common.data.RequestDatas.PlanTrainingRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.LessonPlanPostBodyModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentModel;
import com.pelrorex.tryfits.common.data.commonDatas.MoodFaceData;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.db.entity.PlanTrains;
import com.pelrorex.tryfits.common.db.entity.ProgressData;
import com.pelrorex.tryfits.common.utils.TimeUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.LogUtils;
import com.pelrorex.tryfits.common.utils.RxSchedulers;
import com.pelrorex.tryfits.common.net.NetworkUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the click listener for the mood faces and for the share-panel children. The submit,
 * retry and later buttons go through the ButterKnife-bound knifeOnClick instead.
 */
public class FeedbackPlanActivity extends AbsMVVMBaseActivity implements View.OnClickListener {

    private static final String TAG = "FeedbackPlanActivity";
    /**
     * Holds five difficulty texts in the same order as the mood faces, indexed by selectedIndex
     * when a face is picked.
     */
    private static String[] FEEDBACK_TEXTS = {"太轻松，求加大难度", "还凑合，可以再稍微狠点儿", "正好，差不多是我的极限", "较吃力，可以再稍微简单点儿", "没法儿玩，实在做不下来"};

    /**
     * Animation lengths in milliseconds. The two MEDIUM values are both 200.
     */
    private static final int DURATION_ANIM_SHORT = 500;
    private static final int DURATION_ANIM_MEDIUM_2 = 200;
    private static final int DURATION_ANIM_MEDIUM = 200;
    private static final int DURATION_ANIM_LONG = 400;


    /**
     * Intent key for the parcelable PlanTrains record; start() writes it and handleIntent reads
     * it.
     */
    public static final String PLAN_DATA_EXTRA = "FEEDBACK_PLAN_DATA";
    public static final int ONE_MINUTE_MS = 60 * 1000;


    @BindView(R.id.feedback_plan_title) TextView mTitle;
    @BindView(R.id.button_feedback_submit) Button mSubmit;
    @BindView(R.id.item_moodface_view_1) MoodFaceView mMoodFace1;
    @BindView(R.id.item_moodface_view_2) MoodFaceView mMoodFace2;
    @BindView(R.id.item_moodface_view_3) MoodFaceView mMoodFace3;
    @BindView(R.id.item_moodface_view_4) MoodFaceView mMoodFace4;
    @BindView(R.id.item_moodface_view_5) MoodFaceView mMoodFace5;
    @BindView(R.id.feedback_plan_tips) TextView mTips;
    @BindView(R.id.feedback_plan_user_time_add) TextView mUserTimeAdd;
    @BindView(R.id.feedback_plan_user_time) RollNumberSwitcher mUserTimeRoll;
    @BindView(R.id.feedback_plan_user_count_add) TextView mUserCountAdd;
    @BindView(R.id.feedback_plan_user_count) RollNumberSwitcher mUserCountRoll;
    @BindView(R.id.feedback_plan_user_calorie_add) TextView mUserCalorieAdd;
    @BindView(R.id.feedback_plan_user_calorie) RollNumberSwitcher mUserCalorieRoll;

    @BindView(R.id.button_feedback_retry) Button buttonFeedbackRetry;
    @BindView(R.id.button_feedback_later) Button buttonFeedbackLater;
    @BindView(R.id.feedback_plan_net_error) TextView netErrorText;
    @BindView(R.id.feedback_plan_error_submit_container) View errorNetContainer;
    @BindView(R.id.feedback_plan_unfinish_container) View unfinishView;
    @BindView(R.id.feedback_plan_user_train_container) View userContainer;
    @BindView(R.id.feedback_plan_user_info) LinearLayout feedbackPlanUserInfo;
    @BindView(R.id.feedback_plan_title_detail) TextView feedbackPlanTitleDetail;
    @BindView(R.id.feedback_plan_too_short_title) TextView feedbackPlanTooShortTitle;
    @BindView(R.id.feedback_plan_img) ImageView feedbackPlanImg;
    @BindView(R.id.feedback_plan_message) TextView feedbackMessage;

    /**
     * moodFaceData and moodFaceViews are parallel lists indexed 0 to 4. selectedIndex stays -1
     * until a face is picked, and submit refuses to run while it is -1.
     */
    ArrayList<MoodFaceData> moodFaceData;
    ArrayList<MoodFaceView> moodFaceViews;
    int selectedIndex = -1;


    private PlanTrains planTrains;
    private ProgressData progressData;
    private String planTitle;
    private String feedbackHint;
    /**
     * Set from the "isBorder" extra, which start() fills from its completed argument. It decides
     * between the finished layout with the animated title and stats, and the unfinished layout.
     */
    private boolean isBorder;
    /**
     * Kept after the first submit so that the automatic resend and the retry button post the same
     * request again.
     */
    private PlanTrainingRequest trainingRequest;
    /**
     * Filled by a successful post. Only its first element is used, for gifts, the share panel and
     * publishing.
     */
    private List<LessonPlanPostBodyModel> postBodies;

    /**
     * Counts automatic resends. Once it reaches 1, every later failure goes straight to the error
     * panel.
     */
    private int retryCount = 0;


    @Override
    protected BaseViewModel createViewModel() {
        // subscribeViewModel later assigns a new instance from newViewModel to viewModel, so the
        // streams subscribed there and every post belong to that later instance.
        return newViewModel();
    }

    protected FeedbackViewModel newViewModel() {
        return new FeedbackViewModel(this);
    }

    @Override
    protected int getLayoutId() {
        // Turns on the animationEnabled flag, which is set through the MoodFaceView class rather
        // than on one view.
        MoodFaceView.animationEnabled = true;
        return R.layout.activity_feedback_plan;
    }

    @Override
    protected void initData() {
        // createMoodFaceData must run before setupViews, because bindMoodFaces loops over
        // moodFaceData.
        createMoodFaceData();
        setupViews();
        subscribeViewModel();
    }

    @Override protected void handleIntent(Intent intent) {
        if (intent != null) {
            planTrains = intent.getParcelableExtra(PLAN_DATA_EXTRA);
            feedbackHint = intent.getStringExtra("FEEDBACK_HINT");
            planTitle = intent.getStringExtra("title");
            // trainTime is in milliseconds. For example, 1,500,000 ms is passed to
            // calculateCalorie as 1500 seconds and is later shown as 25 minutes.
            int trainingTime = intent.getIntExtra("trainTime", 0);
            int intensity = intent.getIntExtra("intensity", 0);
            int calorie = DensityUtils.calculateCalorie(intensity, trainingTime / 1000);
            isBorder = intent.getBooleanExtra("isBorder", false);
            // The add fields on the fetched progress object hold this session's increments.
            // playStatsRoll shows them as "+ n" and rolls them onto the stored totals.
            progressData = AppDatabase.getInstance(this).getProgressData();
            progressData.addDuration = trainingTime;
            progressData.addCount = 1;
            progressData.addCalorie = calorie;
            // Stores the same increments, one session per call. Each call of handleIntent with an
            // intent adds another session.
            AppDatabase.getInstance(this).addProgress(trainingTime, 1, calorie);
        }
    }

    private void setupViews() {
        setNavigationIcon(R.drawable.icon_feedback_plan_close);

        // A finished session keeps the title and stats container for the animation, and submit is
        // enabled when the title animation ends. An unfinished session hides them, shows the
        // unfinished container and enables submit at once.
        if (isBorder) {
            unfinishView.setVisibility(View.GONE);
        } else {
            mTitle.setVisibility(View.GONE);
            userContainer.setVisibility(View.GONE);
            unfinishView.setVisibility(View.VISIBLE);
            mSubmit.setEnabled(true);
        }
        feedbackPlanImg.setImageResource(isBorder ? R.drawable.feedback_plan_finish_train : R.drawable.feedback_plan_unfinish_train);

        setMidText(DensityUtils.getTypeface(this), -1, 19,
            TimeUtils.formatDate(TimeUtils.getCurrentTime()));

        // Captures the title's laid-out height once and then removes the listener.
        // playTitleAnimation slides the title in from 0.6 times this height, so a height still at
        // 0 gives a plain fade.
        mTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                titleHeight = mTitle.getHeight();
                mTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        feedbackMessage.setText(getString(R.string.feedback_text_default_points));

        // A null or empty hint hides the tips view entirely.
        boolean tipsEmpty = TextUtils.isEmpty(feedbackHint);
        mTips.setText(tipsEmpty ? "" : feedbackHint);
        mTips.setVisibility(tipsEmpty ? View.GONE : View.VISIBLE);
        bindMoodFaces();
    }

    private void bindMoodFaces() {
        // Clearing a list that already exists keeps a second call from adding the five views
        // twice.
        if (moodFaceViews == null) {
            moodFaceViews = new ArrayList<>();
        } else {
            moodFaceViews.clear();
        }
        moodFaceViews.add(mMoodFace1);
        moodFaceViews.add(mMoodFace2);
        moodFaceViews.add(mMoodFace3);
        moodFaceViews.add(mMoodFace4);
        moodFaceViews.add(mMoodFace5);
        // Binds each view to the data at the same index and passes this activity as its listener.
        // onClick then maps each view id back to that index.
        for (int i = 0; i < moodFaceData.size(); i++) {
            moodFaceViews.get(i).bind(moodFaceData.get(i), this);
        }
    }

    private void createMoodFaceData() {
        // The ids 0 to 4 match the order of the views and of FEEDBACK_TEXTS, and every face starts
        // unselected.
        MoodFaceData moodFaceData0 = new MoodFaceData(0, R.drawable.moodface2_normal,
            R.drawable.moodface2_select, R.drawable.moodface2_gif, false);
        MoodFaceData moodFaceData1 = new MoodFaceData(1, R.drawable.moodface3_normal,
            R.drawable.moodface3_select, R.drawable.moodface3_gif, false);
        MoodFaceData moodFaceData2 = new MoodFaceData(2, R.drawable.moodface4_normal,
            R.drawable.moodface4_select, R.drawable.moodface4_gif, false);
        MoodFaceData moodFaceData3 = new MoodFaceData(3, R.drawable.moodface5_normal,
            R.drawable.moodface5_select, R.drawable.moodface5_gif, false);
        MoodFaceData moodFaceData4 = new MoodFaceData(4, R.drawable.moodface7_normal,
            R.drawable.moodface7_select, R.drawable.moodface7_gif, false);
        moodFaceData = new ArrayList<>();
        moodFaceData.add(moodFaceData0);
        moodFaceData.add(moodFaceData1);
        moodFaceData.add(moodFaceData2);
        moodFaceData.add(moodFaceData3);
        moodFaceData.add(moodFaceData4);
    }


    private void subscribeViewModel() {
        // Replaces the instance returned by createViewModel, so postTraining and publishMoment
        // below use this one.
        viewModel = newViewModel();
        addDisposable(
            ((FeedbackViewModel) viewModel).getLoadingObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<LoadingEvent>() {
                @Override public void accept(LoadingEvent event) {
                    // Type 0 is the training post and type 3 is the moment publish. For type 0
                    // only the loading-start state is handled here; the button text changes again
                    // in the data and error handlers.
                    if (event.type == 0) {
                        if (event.loading) {
                            mSubmit.setText("提交中...");
                            mSubmit.setClickable(false);
                            // After an automatic resend or a manual retry, the retry button also
                            // shows the submitting state so it cannot be pressed twice.
                            if (retryCount > 0 || errorNetContainer.getVisibility() == View.VISIBLE) {
                                buttonFeedbackRetry.setText("提交中...");
                                buttonFeedbackRetry.setClickable(false);
                            }
                        }
                    } else if (event.type == 3) {
                        setLoadingVisible(event.loading);
                    }
                }
            }));

        addDisposable(
            ((FeedbackViewModel) viewModel).getDataObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DataEvent>() {
                @Override public void accept(DataEvent event) {
                    if (event.type == 0) {
                        // Created on first use. Clearing before adding means a later success
                        // replaces the bodies instead of appending to them.
                        if (postBodies == null) {
                            postBodies = new ArrayList<>();
                        }
                        postBodies.clear();
                        postBodies.addAll((List<LessonPlanPostBodyModel>) event.data);
                        LogUtils.log(TAG, "反馈成功，收到数据：" + postBodies.toString());
                        // The plan record is removed from local storage only after the server has
                        // accepted it.
                        AppDatabase.getInstance(FeedbackPlanActivity.this).deletePlanTrains(planTrains);
                        mSubmit.setText("发布");
                        // A retry that got through takes the error panel away again.
                        mSubmit.setVisibility(View.VISIBLE);
                        netErrorText.setVisibility(View.GONE);
                        errorNetContainer.setVisibility(View.GONE);

                        // The first body decides what comes next: a non-empty gift list opens
                        // GiftActivity, and otherwise the share panel is shown directly.
                        LessonPlanPostBodyModel actionPostBodie = postBodies.get(0);
                        if (actionPostBodie != null && actionPostBodie.getGifts() != null
                            && actionPostBodie.getGifts().size() > 0) {
                            GiftActivity.start(FeedbackPlanActivity.this, actionPostBodie.getGifts());
                        } else {
                            showDynamicShare();
                        }
                    } else if (event.type == 3) {
                        ToastUtils.show(FeedbackPlanActivity.this, "动态发布成功");
                        if (event.data instanceof MomentModel) {
                            ActionShareActivity.start(FeedbackPlanActivity.this, (MomentModel) event.data);
                        }
                        finish();
                    }
                }
            }));

        addDisposable(
            ((FeedbackViewModel) viewModel).getErrorObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ErrorEvent>() {
                @Override public void accept(ErrorEvent event) {
                    LogUtils.log(TAG, "反馈失败！");
                    // Example: a first failure with code -2 while the network is up raises
                    // retryCount to 1 and resends the stored request. A second failure then shows
                    // the error panel. Any other code, or no network, shows the panel at once.
                    if (event.type == 0) {
                        if (retryCount >= 1) {
                            showNetError("" + event.message);
                            return;
                        }
                        if (event.code == -2 && NetworkUtils.isNetworkAvailable(FeedbackPlanActivity.this)) {
                            retryCount++;
                            if (trainingRequest != null) {
                                ((FeedbackViewModel) viewModel).postTraining(trainingRequest);
                            }
                        } else {
                            showNetError("" + event.message);
                        }
                    } else if (3 == event.type) {
                        ToastUtils.show(FeedbackPlanActivity.this, "" + event.message);
                    }
                }
            }));
        // Only finished sessions play the title animation, after 800 ms. The stats roll and the
        // enabling of submit depend on it.
        if (isBorder) {
            addDisposable(Flowable.timer(800, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                @Override public void accept(Long aLong) throws Exception {
                    playTitleAnimation();
                }
            }));
        }
    }

    @OnClick({R.id.button_feedback_later, R.id.button_feedback_retry, R.id.button_feedback_submit}) public void knifeOnClick(View view) {
        switch (view.getId()) {
            case R.id.button_feedback_later:
                // Confirming keeps the mood picked with the plan record, which stays in the local
                // database because it is deleted only on success (the next start sends it), and
                // leaves the page.
                DialogUtils.showConfirmDialog(this, "", "训练数据将存储在本地\n待有网络后自动上传", "取消", null, "稍后上传", new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        AppDatabase.getInstance(FeedbackPlanActivity.this).savePlanTrains(planTrains);
                        onBackPressed();
                    }
                });
                break;
            // Reposts the saved request. The loading handler then shows the retry button as
            // submitting, because the error panel is visible.
            case R.id.button_feedback_retry:
                ((FeedbackViewModel) viewModel).postTraining(trainingRequest);
                break;
            // Submitting requires a picked face. Without one, only a toast is shown.
            case R.id.button_feedback_submit:
                if (selectedIndex != -1) {
                    submitFeedback();
                } else {
                    ToastUtils.show(this, "请选择反馈的信息");
                }
                break;
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            // The tips container opens the publish page without the camera flag, and the
            // photograph view opens it with the flag. The submit button instead publishes a moment
            // directly from the first body's train id, and the result comes back as type 3 events.
            case R.id.feedback_plan_show_dynamic_tips_container:
                if (postBodies.size() > 0) {
                    PublishActionActivity.start(this, postBodies.get(0), false);
                }
                break;
            case R.id.feedback_plan_show_dynamic_submit:
                if (postBodies.size() > 0) {
                    ((FeedbackViewModel) viewModel).publishMoment(null, postBodies.get(0).getTrainId(), null);
                }
                break;
            case R.id.feedback_plan_show_dynamic_photograph:
                if (postBodies.size() > 0) {
                    PublishActionActivity.start(this, postBodies.get(0), true);
                }
                break;
            // Each mood-face id maps to its index in moodFaceViews and moodFaceData.
            case R.id.item_moodface_view_1:
                selectMoodFace(0);
                break;
            case R.id.item_moodface_view_2:
                selectMoodFace(1);
                break;
            case R.id.item_moodface_view_3:
                selectMoodFace(2);
                break;
            case R.id.item_moodface_view_4:
                selectMoodFace(3);
                break;
            case R.id.item_moodface_view_5:
                selectMoodFace(4);
                break;

        }
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows the error panel and hides submit with INVISIBLE, so it keeps its space in the layout.
     * It also resets the retry button from its submitting state to clickable with its retry text.
     */
    private void showNetError(String error) {
        ToastUtils.show(this, error);
        mSubmit.setVisibility(View.INVISIBLE);
        netErrorText.setVisibility(View.VISIBLE);
        errorNetContainer.setVisibility(View.VISIBLE);
        buttonFeedbackRetry.setClickable(true);
        buttonFeedbackRetry.setText("重新提交");
        mSubmit.setEnabled(false);
    }


    /**
     * Ignores indexes outside 0 to 4. Tapping the face that is already selected changes nothing,
     * so a pick can be changed but never cleared. Example: with 1 selected, tapping 3 turns view
     * and data 3 on and 1 off, sets selectedIndex to 3 and shows FEEDBACK_TEXTS[3].
     */
    private void selectMoodFace(int index) {
        synchronized (this) {
            LogUtils.log(TAG, "item click pos = " + index + "， currentpos = " + selectedIndex);
            if (index == -1 || index >= moodFaceViews.size()) {
                return;
            }
            if (selectedIndex == -1) {
                //没有选中的数据
                moodFaceViews.get(index).setSelect(true);
                moodFaceData.get(index).setmSelect(true);
                selectedIndex = index;
                showFeedbackText();
            } else {
                if (selectedIndex != index) {
                    moodFaceViews.get(index).setSelect(true);
                    moodFaceViews.get(selectedIndex).setSelect(false);
                    moodFaceData.get(index).setmSelect(true);
                    moodFaceData.get(selectedIndex).setmSelect(false);
                    selectedIndex = index;
                    showFeedbackText();
                }
            }
        }
    }

    private void showFeedbackText() {
        // Callers set selectedIndex before calling, so only the upper bound needs checking.
        if (selectedIndex < FEEDBACK_TEXTS.length) {
            String txt = FEEDBACK_TEXTS[selectedIndex];
            feedbackMessage.setText(txt);
        }
    }

    /**
     * The chosen index 0 to 4 is stored on the plan record before the request is built. The
     * request is kept for resends. Nothing is posted when there is no plan record or the view
     * model builds no request.
     */
    private void submitFeedback() {
        if (planTrains != null) {
            planTrains.setFeedback(selectedIndex);
            trainingRequest = ((FeedbackViewModel) viewModel).createTrainingRequest(planTrains);
            if (trainingRequest != null) {
                ((FeedbackViewModel) viewModel).postTraining(trainingRequest);
            }
        }
    }

    /**
     * Measured in setupViews and read when the title animation starts.
     */
    private int titleHeight;
    private AnimatorSet titleAnimator;

    /**
     * 标题滑入并淡入，结束后启用提交按钮并滚动显示训练数据
     */
    private void playTitleAnimation() {
        // Both child animators are created with null targets, and setTarget below applies mTitle
        // to them. Example: a 100 px title starts 60 px lower and moves up to its place while
        // fading in over 400 ms.
        titleAnimator = new AnimatorSet();
        titleAnimator.playTogether(ObjectAnimator.ofFloat(null, "translationY", titleHeight * 0.6f, 0),
            ObjectAnimator.ofFloat(null, "alpha", 0, 1));
        titleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The text is filled when the animation starts, so the title is empty until then.
                mTitle.setText(String.format(getString(R.string.feedback_plan_finish_title), planTitle));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // For finished sessions this is where submit becomes enabled, and the stats roll
                // follows.
                LogUtils.log(TAG, "title onAnimationEnd ");
                if (mSubmit!=null){
                 mSubmit.setEnabled(true);}
                playStatsRoll();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        titleAnimator.setTarget(mTitle);
        titleAnimator.setDuration(DURATION_ANIM_LONG);
        titleAnimator.start();
    }

    private void playStatsRoll() {
        if (progressData != null) {
            // Integer division truncates, so 89,999 ms shows as "+ 1".
            final int minutes = progressData.addDuration / 60000;
            mUserTimeAdd.setText("+ " + minutes);
            mUserCountAdd.setText("+ " + progressData.addCount);
            mUserCalorieAdd.setText("+ " + (progressData.addCalorie));

            // Lets the "+ n" increments stay on screen for 500 ms before the numbers roll.
            addDisposable(Flowable.timer(DURATION_ANIM_SHORT, TimeUnit.MILLISECONDS)
                .observeOn(RxSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {

                        // Indexes 0, 1 and 2 tell each listener which increment text to fade out
                        // when its roll ends. Null stored totals start the roll from 0, and the
                        // stored duration is converted from milliseconds to minutes to match.
                        mUserTimeRoll.setListener(new RollEndListener(0));
                        mUserTimeRoll.setNumber(progressData.getDuration() == null ? 0 : (progressData.getDuration() / 60000), minutes);
                        mUserCountRoll.setListener(new RollEndListener(1));
                        mUserCountRoll.setNumber(progressData.getCount() == null ? 0 : progressData.getCount(), progressData.addCount);
                        mUserCalorieRoll.setListener(new RollEndListener(2));
                        mUserCalorieRoll.setNumber(progressData.getCalorie() == null ? 0 : progressData.getCalorie(), progressData.addCalorie);
                    }
                }));
        }
    }


    /**
     * Swaps the tips and message for the share panel inflated from the ViewStub, then plays its
     * entry animations in two timed steps.
     */
    private void showDynamicShare() {
        mTips.setVisibility(View.GONE);
        feedbackMessage.setVisibility(View.GONE);

        final ViewStub viewStub = (ViewStub) findViewById(R.id.viewstub);
        View feedbackDynamicView = viewStub.inflate();
        feedbackDynamicView.setOnTouchListener(null);
        final View dynamicContainer = feedbackDynamicView.findViewById(R.id.feedback_plan_show_dynamic_container);
        final ImageView moodImage = (ImageView) feedbackDynamicView.findViewById(R.id.feedback_plan_show_dynamic_mood);
        // Shows the selected face's drawable. This relies on a face having been picked, which
        // submit requires.
        moodImage.setImageResource(moodFaceData.get(selectedIndex).getMoodSelect());
        View tipsContainer = feedbackDynamicView.findViewById(R.id.feedback_plan_show_dynamic_tips_container);
        final View tipsText = feedbackDynamicView.findViewById(R.id.feedback_plan_show_dynamic_tips_text);
        final View tipsDivide = feedbackDynamicView.findViewById(R.id.feedback_plan_show_dynamic_tips_divide);
        final View photograph = feedbackDynamicView.findViewById(R.id.feedback_plan_show_dynamic_photograph);
        final Button submitButton = (Button) feedbackDynamicView.findViewById(R.id.feedback_plan_show_dynamic_submit);
        final View leftView = feedbackDynamicView.findViewById(R.id.left_view);
        final View rightView = feedbackDynamicView.findViewById(R.id.right_view);


        // These three views are handled by onClick with the first post body.
        tipsContainer.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        photograph.setOnClickListener(this);

        // The panel slides up from 60 px below over 200 ms. Its publish button stays unclickable
        // until the whole sequence ends.
        translateInY(dynamicContainer);
        submitButton.setClickable(false);
        // After 200 ms, the mood image and photograph slide up by the mood image's height and fade
        // in, the divider widens, and the left and right views collapse. After another 500 ms the
        // publish button becomes clickable and the tips text appears.
        addDisposable(Flowable.timer(DURATION_ANIM_MEDIUM, TimeUnit.MILLISECONDS).
            subscribeOn(Schedulers.io()).
            observeOn(AndroidSchedulers.mainThread()).
            subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) {
                    // Read after the delay so that the image has been laid out. The same height is
                    // the start offset for both slide-ins.
                    float moodImageY = moodImage.getHeight();
                    playMoodFadeSlideIn(moodImage, moodImageY);
                    playPhotographFadeSlideIn(photograph, moodImageY);
                    scaleXIn(tipsDivide);
                    collapseLeft(leftView);
                    collapseRight(rightView);


                    moodImage.setVisibility(View.VISIBLE);
                    photograph.setVisibility(View.VISIBLE);
                    tipsDivide.setVisibility(View.VISIBLE);

                    addDisposable(Flowable.timer(DURATION_ANIM_SHORT, TimeUnit.MILLISECONDS).
                        subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) {
                                    submitButton.setClickable(true);
                                    tipsText.setVisibility(View.VISIBLE);
                                }
                            }
                        ));

                }
            }));
    }

    /**
     * Kept as fields so that onDestroy can cancel whatever is still running.
     */
    private AnimatorSet photographFadeSlideAnimator;
    private AnimatorSet moodFadeSlideAnimator;
    private ObjectAnimator translateAnimator, scaleAnimator;
    private ScaleAnimation collapseLeftAnimation, collapseRightAnimation;

    private void translateInY(View view) {
        translateAnimator = ObjectAnimator.ofFloat(view, "translationY", 60f, 0);
        translateAnimator.setDuration(DURATION_ANIM_MEDIUM_2);
        translateAnimator.start();
    }

    private void playPhotographFadeSlideIn(View view, float startY) {

        // Built once. On later calls the child animators keep their first startY, while the
        // duration and target are set again each time.
        if (photographFadeSlideAnimator == null) {
            photographFadeSlideAnimator = new AnimatorSet();
            photographFadeSlideAnimator.playTogether(ObjectAnimator.ofFloat(null, "translationY", startY, 0),
                ObjectAnimator.ofFloat(null, "alpha", 0, 1));
        }
        photographFadeSlideAnimator.setDuration(DURATION_ANIM_MEDIUM_2);
        photographFadeSlideAnimator.setTarget(view);
        photographFadeSlideAnimator.start();
    }

    private void playMoodFadeSlideIn(View view, float startY) {

        if (moodFadeSlideAnimator == null) {
            moodFadeSlideAnimator = new AnimatorSet();
            moodFadeSlideAnimator.playTogether(ObjectAnimator.ofFloat(null, "translationY", startY, 0),
                ObjectAnimator.ofFloat(null, "alpha", 0, 1));
        }
        moodFadeSlideAnimator.setDuration(DURATION_ANIM_MEDIUM_2);
        moodFadeSlideAnimator.setTarget(view);
        moodFadeSlideAnimator.start();
    }

    private void scaleXIn(View view) {
        // Ends at 1.1, so the divider settles slightly wider than its natural width.
        scaleAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1.1f);
        scaleAnimator.setDuration(DURATION_ANIM_SHORT);
        scaleAnimator.start();
    }

    private void collapseLeft(View view) {
        // Shrinks width from 1 to 0 with height unchanged, pivoting on the left edge at
        // mid-height. fillAfter keeps the view collapsed after the animation ends.
        collapseLeftAnimation = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
        collapseLeftAnimation.setDuration(DURATION_ANIM_SHORT);
        collapseLeftAnimation.setFillAfter(true);
        view.startAnimation(collapseLeftAnimation);
        collapseLeftAnimation.startNow();
    }

    // 数字滚动结束后淡出对应的增量文本
    class RollEndListener extends Counter {
        /**
         * The count passed to Counter selects the increment text: 0 is time, 1 is count, 2 is
         * calories.
         */
        public RollEndListener(int count) {
            super(count);
        }


        @Override public void reset() {
            // Skips the fade once the page is going away.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            View abv = count == 0 ? mUserTimeAdd : count == 1 ? mUserCountAdd : count == 2 ? mUserCalorieAdd : null;
            fadeOut(abv);
        }
    }

    /**
     * Fades to alpha 0 over 500 ms. The view keeps its space in the layout.
     */
    private void fadeOut(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        animator.setDuration(DURATION_ANIM_SHORT);
        animator.start();

    }

    private void collapseRight(View view) {
        // Same collapse as collapseLeft, but pivoting on the right edge.
        collapseRightAnimation = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f);
        collapseRightAnimation.setDuration(DURATION_ANIM_SHORT);
        collapseRightAnimation.setFillAfter(true);
        view.startAnimation(collapseRightAnimation);
        collapseRightAnimation.startNow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 10001 the share panel is shown 200 ms later, posted through mSubmit's
        // handler.
        if (requestCode == 10001) {
            mSubmit.postDelayed(new Runnable() {
                @Override public void run() {
                    showDynamicShare();
                }
            }, 200);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops references to the lists and strings before tearing down the animations.
        if (moodFaceData != null) {
            moodFaceData.clear();
            moodFaceData = null;
        }
        if (moodFaceViews != null) {
            moodFaceViews.clear();
            moodFaceViews = null;
        }
        if (planTrains != null) {
            planTrains = null;
        }
        if (planTitle != null) {
            planTitle = null;
        }
        if (feedbackHint != null) {
            feedbackHint = null;
        }

        // Listeners are removed before cancel because Animator.cancel also delivers
        // onAnimationEnd. Otherwise the title's end listener would enable submit and start the
        // stats roll on a page that is being destroyed.
        if (titleAnimator != null) {
            if (titleAnimator.isRunning()) {
                titleAnimator.removeAllListeners();
                titleAnimator.cancel();
            }
            titleAnimator = null;
        }
        if (translateAnimator != null) {
            if (translateAnimator.isRunning()) {
                translateAnimator.removeAllListeners();
                translateAnimator.cancel();
            }
            translateAnimator = null;
        }
        if (photographFadeSlideAnimator != null) {
            if (photographFadeSlideAnimator.isRunning()) {
                photographFadeSlideAnimator.removeAllListeners();
                photographFadeSlideAnimator.cancel();
            }
            photographFadeSlideAnimator = null;
        }
        if (moodFadeSlideAnimator != null) {
            if (moodFadeSlideAnimator.isRunning()) {
                moodFadeSlideAnimator.removeAllListeners();
                moodFadeSlideAnimator.cancel();
            }
            moodFadeSlideAnimator = null;
        }
        if (scaleAnimator != null) {
            if (scaleAnimator.isRunning()) {
                scaleAnimator.removeAllListeners();
                scaleAnimator.cancel();
            }
            scaleAnimator = null;
        }
        // View animations are cancelled only between start and end. Either way the field is
        // cleared.
        if (collapseLeftAnimation != null) {
            if (collapseLeftAnimation.hasStarted() && !collapseLeftAnimation.hasEnded())
                collapseLeftAnimation.cancel();
            collapseLeftAnimation = null;
        }
        if (collapseRightAnimation != null) {
            if (collapseRightAnimation.hasStarted() && !collapseRightAnimation.hasEnded())
                collapseRightAnimation.cancel();
            collapseRightAnimation = null;
        }

        // The superclass teardown runs after the local cleanup.
        super.onDestroy();
    }

    /**
     * trainingTime is in milliseconds and completed becomes the "isBorder" extra. The record
     * travels under PLAN_DATA_EXTRA.
     */
    public static void start(Context from, PlanTrains planTrains, String title, String feedbackHint, String planCover, int intensity, int trainingTime, boolean completed) {
        final Intent intent = new Intent(from, FeedbackPlanActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("FEEDBACK_HINT", feedbackHint);
        intent.putExtra("planCover", planCover);
        intent.putExtra("trainTime", trainingTime);
        intent.putExtra("intensity", intensity);
        intent.putExtra("isBorder", completed);
        intent.putExtra(PLAN_DATA_EXTRA, planTrains);
        from.startActivity(intent);
    }

    @Override protected String getPageTitle() {
        return "训练反馈页";
    }
}
