/*
 * Loads the user's current lessons, shows the name of the custom one and, when the reset view is
 * tapped, joins that lesson again through CourseDetailViewModel. The lesson comes from a
 * ScheduleViewModel stream read on an io thread and handled on the main thread; its lesson id is
 * kept in lessonId for the join call. A successful join, reported as a TYPE_JOIN data event, shows
 * a toast and closes the screen, while view model errors show their message as a toast.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.widget.CommonView;
import com.pelrorex.tryfits.common.data.ResponseDatas.UserLesson;
import com.pelrorex.tryfits.common.net.response.AbsResponse;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.CourseDetailViewModel;
import com.pelrorex.tryfits.common.viewmodel.ScheduleViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Resets the user's plan: its lesson starts again from the first day, today.
 */
public class CustomTrainActivity extends AbsMVVMBaseActivity<CourseDetailViewModel> {

    @BindView(R.id.customLessonTv)
    TextView customLessonTv;
    @BindView(R.id.customResetTv)
    View customResetTv;
    @BindView(R.id.commonView)
    CommonView commonView;

    /**
     * Set only after a successful lesson load; null before that.
     */
    private String lessonId;

    public static void start(Context context) {
        context.startActivity(new Intent(context, CustomTrainActivity.class));
    }

    @Override
    protected CourseDetailViewModel createViewModel() {
        return new CourseDetailViewModel(this);
    }

    @Override
    protected void initData() {
        setTitle(getString(R.string.custom_train_title));
        customResetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses whatever lessonId holds at tap time, the last one loaded.
                viewModel.joinCourse(lessonId);
            }
        });
        commonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                loadLesson();
            }
        });
        addDisposable(viewModel.getLoadingObservable().subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
            @Override
            public void accept(BaseViewModel.LoadingEvent event) {
                // The base class loading indicator follows the view model's loading events,
                // separately from CommonView's own loading state.
                setLoadingVisible(event.loading);
            }
        }));
        addDisposable(viewModel.getErrorObservable().subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent event) {
                // Concatenation turns the message into a String even when it is null.
                ToastUtils.show(CustomTrainActivity.this, "" + event.message);
            }
        }));
        addDisposable(viewModel.getDataObservable().subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent event) {
                // Other data event types are ignored here.
                if (event.type == CourseDetailViewModel.TYPE_JOIN) {
                    ToastUtils.show(CustomTrainActivity.this, getString(R.string.custom_train_done));
                    finish();
                }
            }
        }));
        loadLesson();
    }

    private void loadLesson() {
        commonView.showLoading();
        // A new ScheduleViewModel is made for each load only to get its lesson stream.
        addDisposable(new ScheduleViewModel(this).getUserLessonObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AbsResponse<UserLesson>>() {
                    @Override
                    public void accept(AbsResponse<UserLesson> response) {
                        // Codes: -2 shows the network error, any code other than 10000 the generic
                        // error; with 10000 the payload must hold a custom lesson, else a
                        // no-lesson message is shown.
                        if (response.code == -2) {
                            commonView.showNetError();
                        } else if (response.code != 10000) {
                            commonView.showError();
                        } else if (response.data == null || response.data.getCustom() == null) {
                            commonView.showMessage(getString(R.string.train_no_lesson));
                        } else {
                            lessonId = response.data.getCustom().getLessonId();
                            customLessonTv.setText(getString(R.string.custom_train_lesson, response.data.getCustom().getName()));
                            commonView.showContent();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Stream errors land here; without this consumer RxJava would hand them to
                        // its global error handler.
                        commonView.showError();
                    }
                }));
    }

    @Override
    protected String getPageTitle() {
        return "重置方案页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_custom_train_layout;
    }
}
