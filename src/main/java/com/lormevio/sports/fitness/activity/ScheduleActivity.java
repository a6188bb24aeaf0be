/*
 * Shows the user's training plan as a vertical lesson list and a horizontal strip of plan stages.
 * initData first builds both adapters, then subscribes to the ScheduleViewModel's data, error and
 * loading streams on the main thread, and then asks it to load the schedule. A data event of type
 * 0 attaches both adapters, shows the first stage's lessons, and fills in the plan name and an
 * optional assist-lesson tip; commonView then switches to content. Error and loading events switch
 * commonView to the matching state, and its reload button repeats the load. Tapping a stage swaps
 * the stage that the lesson list shows.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.ScheduleAdapter;
import com.lormevio.sports.fitness.adapter.ScheduleStageAdapter;
import com.lormevio.sports.fitness.helper.DialogUtils;
import com.lormevio.sports.fitness.widget.CommonView;
import com.pelrorex.tryfits.common.viewmodel.ScheduleViewModel;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.ScheduleBean;
import com.pelrorex.tryfits.common.data.ResponseDatas.ScheduleStageBean;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.LogUtils;
import com.pelrorex.tryfits.common.widget.DividerItemDecoration;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

public class ScheduleActivity extends AbsMVVMBaseActivity {

    @BindView(R.id.user_plan_name)
    TextView userPlanName;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    /**
     * Its click listener, set in initViews, closes this screen; it is attached to mRecyclerView
     * only when the first data event arrives.
     */
    private ScheduleAdapter scheduleAdapter;
    @BindView(R.id.commonView)
    CommonView commonView;

    @BindView(R.id.middle_title_Recyclerview)
    RecyclerView middleTitleRecyclerview;
    private ScheduleStageAdapter stageAdapter;

    /**
     * The instance returned here is later overwritten in observeData, which assigns its own
     * ScheduleViewModel to viewModel.
     */
    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ScheduleActivity.class));
    }

    /**
     * createViewModel and observeData both get their view model through this method, so overriding
     * it changes both.
     */
    protected ScheduleViewModel newViewModel() {
        return new ScheduleViewModel(this);
    }

    @BindView(R.id.menstrual_train_tip_name)
    TextView menstrualTrainTipName;
    @BindView(R.id.menstrual_train_tip)
    TextView menstrualTrainTip;
    @BindView(R.id.menstrual_train_tip_chouse)
    TextView menstrualTrainTipChouse;
    @BindView(R.id.menstrual_train_tip_layout)
    LinearLayout menstrualTrainTipLayout;

    /**
     * initViews must run before observeData, because the data subscriber uses scheduleAdapter and
     * stageAdapter and loadSchedule is called at the end of observeData.
     */
    @Override
    protected void initData() {
        initViews();
        observeData();
        setupReload();

    }

    @Override
    protected String getPageTitle() {
        return "方案页";
    }

    private void initViews() {
        setTitle("我的方案");
        toolbar.setPopupTheme(R.style.OverflowMenuStyle);
        setToolbarMenu(R.menu.menu_schedule_layout);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Both adapters are only built here; they are set on their RecyclerViews inside the data
        // subscriber.
        scheduleAdapter = new ScheduleAdapter(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Adds a light-grey divider between lesson rows; init() is called before the decoration is
        // added to the list.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(Color.parseColor("#EEEEEE"), 1);
        itemDecoration.init();
        mRecyclerView.addItemDecoration(itemDecoration);

        middleTitleRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // A tapped stage is handed to scheduleAdapter, so the lesson list shows that stage while
        // the strip keeps its full stage list.
        stageAdapter = new ScheduleStageAdapter(new ScheduleStageAdapter.OnStageClickListener() {
            @Override
            public void onStageClick(View view, int position, ScheduleStageBean scheduleStageBean) {
                scheduleAdapter.setStage(scheduleStageBean);
            }
        });
    }

    private void observeData() {
        // All three subscriptions and loadSchedule use this instance, and the reload listener
        // reads viewModel when it is clicked, so reloads reach the same instance.
        viewModel = newViewModel();
        addDisposable(((ScheduleViewModel) viewModel).getDataObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.DataEvent>() {
                    @Override
                    public void accept(BaseViewModel.DataEvent dataEvent) {
                        // Only type 0 events are handled; any other type is ignored.
                        if (dataEvent.type == 0) {
                            ScheduleBean scheduleBean = (ScheduleBean) dataEvent.data;
                            List<ScheduleStageBean> stages = scheduleBean.getStages();

                            // The adapters are set again on every data event, including events
                            // that follow a reload.
                            mRecyclerView.setAdapter(scheduleAdapter);
                            middleTitleRecyclerview.setAdapter(stageAdapter);

                            // With null or empty stages, the lesson list gets a null stage, day 0
                            // and an empty lesson id, and the stage strip is hidden.
                            if (stages == null || stages.isEmpty()) {
                                scheduleAdapter.setData(null, 0, "");
                                middleTitleRecyclerview.setVisibility(View.GONE);
                            } else {
                                // The first stage (index 0) is always the one shown initially,
                                // together with the plan's current date and lesson id.
                                ScheduleStageBean scheduleStageBean = stages.get(0);
                                scheduleAdapter.setData(scheduleStageBean, scheduleBean.getCurrentDate(), scheduleBean.getLessonId());
                                stageAdapter.setStages(scheduleBean.getStages());
                            }

                            userPlanName.setText(scheduleBean.getName());
                            showMenstrualTip(scheduleBean);
                            commonView.showContent();
                        }
                    }
                }));
        addDisposable(((ScheduleViewModel) viewModel).getErrorObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
                    @Override
                    public void accept(BaseViewModel.ErrorEvent errorEvent) {
                        if (errorEvent.type == 0) {
                            // Code -2 shows the network-error view; any other code for type 0
                            // shows the generic error view.
                            if (errorEvent.code == -2) {
                                commonView.showNetError();
                            } else {
                                commonView.showError();
                            }
                        }
                    }
                }));
        addDisposable(((ScheduleViewModel) viewModel).getLoadingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
                    @Override
                    public void accept(BaseViewModel.LoadingEvent loadingEvent) {
                        // A false loading flag is ignored; the view leaves the loading state only
                        // through showContent or one of the error views above.
                        if (loadingEvent.type == 0 && loadingEvent.loading) {
                            commonView.showLoading();
                        }
                    }
                }));
        ((ScheduleViewModel) viewModel).loadSchedule();
    }

    private void setupReload() {
        commonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((ScheduleViewModel) viewModel).loadSchedule();
            }
        });
    }

    /**
     * Shows the tip layout only when the assist lesson id and hint are non-empty and the index
     * list is non-null; otherwise the layout is hidden.
     */
    private void showMenstrualTip(ScheduleBean scheduleBean) {
        String lessonId = scheduleBean.getAssistLessonId();
        String assistLessonHint = scheduleBean.getAssistLessonHint();
        List<Integer> assistLessonEnhence = scheduleBean.getAssistLessonEnhence();

        if (!TextUtils.isEmpty(scheduleBean.getAssistLessonId()) && !TextUtils.isEmpty(assistLessonHint) && assistLessonEnhence != null) {
            menstrualTrainTipLayout.setVisibility(View.VISIBLE);

            // The index list must hold exactly [start, end] with end within the hint. Example:
            // hint "A\nB\nC\nName" with [6, 10] gives the name "Name", and the prefix "A\nB\nC\n"
            // splits into ["A","B","C"] because split drops the trailing empty string.
            if (assistLessonEnhence.size() == 2 && assistLessonHint.length() >= assistLessonEnhence.get(1)) {
                String tipName = assistLessonHint.substring(assistLessonEnhence.get(0), assistLessonEnhence.get(1));
                String[] tips = assistLessonHint.substring(0, assistLessonEnhence.get(0)).split("\n");
                menstrualTrainTipName.setText(tipName);
                // With two pieces, the first is the tip and the second the choice text; with a
                // single piece, neither text is set.
                if (tips.length == 2) {
                    menstrualTrainTip.setText(tips[0]);
                    menstrualTrainTipChouse.setText(tips[1]);
                } else if (tips.length > 2) {
                    menstrualTrainTipChouse.setText(tips[tips.length - 1]);
                    menstrualTrainTip.setText(tips[0]);
                    for (int i = 1; i < tips.length - 1; i++) {
                        TextView tipText = new TextView(this);
                        tipText.setTextColor(Color.parseColor("#FF98C3F7"));
                        tipText.setTextSize(11);
                        tipText.setText(tips[i]);
                        tipText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.blue_dot_icon), null, null, null);
                        tipText.setCompoundDrawablePadding(DensityUtils.dp2px(this, 3f));
                        tipText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        menstrualTrainTipLayout.addView(tipText, i - 1);
                    }
                }
            } else {
                // Bad indexes are only logged: the exception is built just for its message and is
                // not thrown, and the layout stays visible with its old texts.
                LogUtils.log(new IllegalArgumentException("非法的数据！ 截取数组：" + assistLessonEnhence.toString() + " , 字符串：" + assistLessonHint).getMessage());
            }
        } else {
            menstrualTrainTipLayout.setVisibility(View.GONE);
        }

        // The listener is set even when the layout is hidden; it opens the course detail for the
        // assist lesson id read from this bean.
        menstrualTrainTipName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseDetailActivity.newIntent(ScheduleActivity.this, lessonId);
            }
        });
    }

    @Override
    protected boolean onToolbarMenuItemClick(MenuItem item) {
        // The change item opens ChangeScheduleActivity and records the "ChangeScheduleID"
        // analytics event. The reset item asks for confirmation, where Cancel has no listener and
        // Confirm opens CustomTrainActivity. Both return true; other items go to the superclass.
        switch (item.getItemId()) {
            case R.id.change_schedule: {
                ChangeScheduleActivity.start(this);
                MobclickAgent.onEvent(this, "ChangeScheduleID");
                return true;
            }
            case R.id.reset_schedule: {

                DialogUtils.showConfirmDialog(this, "温馨提示", "确认重置?", "取消", null, "确定",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                CustomTrainActivity.start(ScheduleActivity.this);
                            }
                        });
                return true;
            }
        }
        return super.onToolbarMenuItemClick(item);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_schedule_main_layout;
    }

}
