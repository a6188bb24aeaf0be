/*
 * Fetches the user's schedule on an io thread and numbers its plans "Day n" across stages before
 * the result reaches listeners on the main thread. Events carry the TYPE_SCHEDULE tag.
 * getUserLessonObservable is a separate cold source that this class does not subscribe to.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.ResponseDatas.PlanInfoBean;
import com.pelrorex.tryfits.common.data.ResponseDatas.ScheduleBean;
import com.pelrorex.tryfits.common.data.ResponseDatas.ScheduleStageBean;
import com.pelrorex.tryfits.common.data.ResponseDatas.UserLesson;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.reactivestreams.Subscription;

public class ScheduleViewModel extends BaseViewModel {
    /**
     * This tag is carried by every event that loadSchedule posts.
     */
    public static final int TYPE_SCHEDULE = 0;
    private Context context;

    public ScheduleViewModel(Context context) {
        this.context = context;
    }

    public void loadSchedule() {
        addDisposable(
                getScheduleObservable()
                        .map(new Function<AbsResponse<ScheduleBean>, AbsResponse<ScheduleBean>>() {
                            @Override
                            public AbsResponse<ScheduleBean> apply(AbsResponse<ScheduleBean> response) throws Exception {
                                // Numbering happens only for a response whose code is 10000 and
                                // whose data is non-null. Any other response passes through
                                // unchanged.
                                if (response.code == 10000) {
                                    if (response.data != null) {

                                        List<ScheduleStageBean> stages = response.data.getStages();
                                        if (stages != null && !stages.isEmpty()) {
                                            // j counts days across all stages and moves on only
                                            // per plan, so numbering continues from one stage into
                                            // the next. For example, a first stage with 2 plans
                                            // gets Day 1 and Day 2; a second stage with status bit
                                            // 8 set is skipped, uses no numbers and keeps its
                                            // existing descriptions; a third stage with 3 plans
                                            // gets Day 3, Day 4 and Day 5.
                                            for (int i = 0, j = 1; i < stages.size(); i++) {
                                                ScheduleStageBean stageBean = stages.get(i);
                                                // 状态含标志位 8 时不更新天数
                                                if ((stageBean.getStageStatus() & 8) == 8) {
                                                    continue;
                                                }
                                                List<PlanInfoBean> planInfos = stageBean.getPlans();
                                                if (planInfos != null && !planInfos.isEmpty()) {
                                                    // k and j advance together, once per plan.
                                                    for (int k = 0; k < planInfos.size(); k++, j++) {
                                                        PlanInfoBean planInfoBean = planInfos.get(k);
                                                        planInfoBean.setDayDesc("Day " + j);
                                                    }
                                                }

                                            }
                                        }
                                    }

                                }
                                // The plans are changed in place, and the same response object is
                                // passed on.
                                return response;
                            }
                        })
                        .doOnSubscribe(new Consumer<Subscription>() {
                            @Override
                            public void accept(Subscription subscription) {
                                // This callback is upstream of subscribeOn, so the loading-on
                                // event is posted from the io thread.
                                postEvent(new BaseViewModel.LoadingEvent(TYPE_SCHEDULE, true));
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<AbsResponse<ScheduleBean>>() {
                            @Override
                            public void accept(AbsResponse<ScheduleBean> response) {
                                // DataEvent is posted only when isResponseError finds no error.
                                if (!isResponseError(TYPE_SCHEDULE, response, context)) {
                                    postEvent(new BaseViewModel.DataEvent(TYPE_SCHEDULE, response.data));
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // The ErrorEvent carries code -1 and the throwable's message,
                                // which can be null.
                                postEvent(new BaseViewModel.LoadingEvent(TYPE_SCHEDULE, false));
                                postEvent(new BaseViewModel.ErrorEvent(TYPE_SCHEDULE, -1, throwable.getMessage()));
                            }
                        })
        );
    }

    /**
     * The Flowable is cold: each subscription calls fetchSchedule again on the subscribing thread
     * and emits one response.
     */
    public Flowable<AbsResponse<ScheduleBean>> getScheduleObservable() {
        return Flowable.create(new FlowableOnSubscribe<AbsResponse<ScheduleBean>>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<AbsResponse<ScheduleBean>> emitter) throws Exception {
                // A null result becomes a NullPointerException error through the emitter.
                emitter.onNext(NetServiceImpl.getInstance(context).fetchSchedule());
                emitter.onComplete();
            }
        }, BackpressureStrategy.ERROR);
    }

    /**
     * Same cold, single-response pattern for the lesson fetch. It is only built here, never
     * subscribed to.
     */
    public Flowable<AbsResponse<UserLesson>> getUserLessonObservable() {
        return Flowable.create(new FlowableOnSubscribe<AbsResponse<UserLesson>>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<AbsResponse<UserLesson>> emitter) throws Exception {
                emitter.onNext(NetServiceImpl.getInstance(context).fetchUserLesson());
                emitter.onComplete();
            }
        }, BackpressureStrategy.ERROR);
    }
}
