/*
 * Loads and saves the weekdays that the user's plan trains on, using its own single-item Flowables
 * rather than the base request. Each chain posts LoadingEvent(true) when it is subscribed and
 * LoadingEvent(false) when it finishes. After that comes either a DataEvent or the ErrorEvent that
 * isResponseError posts for a failed answer. A thrown call gives an ErrorEvent with code -1. The
 * chains run on the io scheduler and post straight from it, and BaseViewModel's serialized
 * processor moves the events to the main thread.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.LessonModifyRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.LessonModifyInfo;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import org.reactivestreams.Subscription;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The weekdays the user's plan trains on: type 0 loads them (a list of LessonModifyInfo, empty
 * without a plan), type 1 saves the chosen ones.
 */
public class ChangeScheduleViewModel extends BaseViewModel {

    public static final int TYPE_LOAD = 0;
    public static final int TYPE_SAVE = 1;

    private final Context context;

    public ChangeScheduleViewModel(Context context) {
        this.context = context;
    }

    public void loadData() {
        // The Flowable emits exactly one response and then completes. BackpressureStrategy.ERROR
        // is therefore never triggered by a second item.
        addDisposable(Flowable.create(new FlowableOnSubscribe<AbsResponse<List<LessonModifyInfo>>>() {
            @Override
            public void subscribe(FlowableEmitter<AbsResponse<List<LessonModifyInfo>>> emitter) {
                // In RxJava 2, a null response passed to onNext is turned into a
                // NullPointerException error. It reaches the Throwable consumer, not
                // isResponseError.
                emitter.onNext(NetServiceImpl.getInstance(context).fetchLessonModifyInfos());
                emitter.onComplete();
            }
        }, BackpressureStrategy.ERROR).doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) {
                postEvent(new LoadingEvent(TYPE_LOAD, true));
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<AbsResponse<List<LessonModifyInfo>>>() {
            @Override
            public void accept(AbsResponse<List<LessonModifyInfo>> response) {
                postEvent(new LoadingEvent(TYPE_LOAD, false));
                if (!isResponseError(TYPE_LOAD, response, context)) {
                    // A plan with no schedule comes back with null data. It is replaced by an
                    // empty list, so the screen always receives a List and never null.
                    postEvent(new DataEvent(TYPE_LOAD, response.data == null ? new ArrayList<LessonModifyInfo>() : response.data));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                postEvent(new LoadingEvent(TYPE_LOAD, false));
                postEvent(new ErrorEvent(TYPE_LOAD, -1, throwable.getMessage()));
            }
        }));
    }

    public void saveSchedule(List<LessonModifyInfo> days) {
        // The lesson id is taken from the first day. This assumes that every day in the list
        // belongs to the same lesson. An empty list sends a null lesson id and no days.
        final LessonModifyRequest request = new LessonModifyRequest(days.isEmpty() ? null : days.get(0).getLessonId());
        // Only the selected days are sent, as their day numbers. For example, days 1, 2 and 3 with
        // only 1 and 3 selected give [1, 3].
        List<Integer> chosen = new ArrayList<>();
        for (LessonModifyInfo day : days) {
            if (day.isSelected()) {
                chosen.add(day.getDay());
            }
        }
        request.setDays(chosen);
        // The request is fully built on the caller's thread before the chain is created. Only the
        // modifyLesson call runs on the io thread.
        addDisposable(Flowable.create(new FlowableOnSubscribe<AbsResponse<Void>>() {
            @Override
            public void subscribe(FlowableEmitter<AbsResponse<Void>> emitter) {
                emitter.onNext(NetServiceImpl.getInstance(context).modifyLesson(request));
                emitter.onComplete();
            }
        }, BackpressureStrategy.ERROR).doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) {
                postEvent(new LoadingEvent(TYPE_SAVE, true));
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<AbsResponse<Void>>() {
            @Override
            public void accept(AbsResponse<Void> response) {
                postEvent(new LoadingEvent(TYPE_SAVE, false));
                if (!isResponseError(TYPE_SAVE, response, context)) {
                    // A successful save carries no data. The event type alone tells the screen
                    // that the weekdays were stored.
                    postEvent(new DataEvent(TYPE_SAVE));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                postEvent(new LoadingEvent(TYPE_SAVE, false));
                postEvent(new ErrorEvent(TYPE_SAVE, -1, throwable.getMessage()));
            }
        }));
    }
}
