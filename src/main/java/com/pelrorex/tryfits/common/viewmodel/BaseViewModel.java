package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.net.response.AbsResponse;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.functions.Consumer;

import com.pelrorex.tryfits.common.utils.RxSchedulers;

import org.reactivestreams.Subscription;

import java.util.concurrent.Callable;

/**
 * Base of the view models: each request posts LoadingEvent, DataEvent and ErrorEvent tagged with
 * its type, and screens observe the three streams on the main thread.
 */
public class BaseViewModel {

    private final FlowableProcessor<Object> events = PublishProcessor.create().toSerialized();
    /**
     * One main-thread queue for the three streams, so a screen gets the events in the order they
     * were posted: a request's LoadingEvent before its DataEvent or ErrorEvent.
     */
    private final Flowable<Object> mainThreadEvents = events.observeOn(AndroidSchedulers.mainThread()).share();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public Flowable<DataEvent> getDataObservable() {
        return mainThreadEvents.ofType(DataEvent.class);
    }

    public Flowable<ErrorEvent> getErrorObservable() {
        return mainThreadEvents.ofType(ErrorEvent.class);
    }

    public Flowable<LoadingEvent> getLoadingObservable() {
        return mainThreadEvents.ofType(LoadingEvent.class);
    }

    protected void postEvent(Object event) {
        events.onNext(event);
    }

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public void clear() {
        disposables.clear();
    }

    /**
     * True when the response failed: then an ErrorEvent with its code and message is posted.
     */
    protected boolean isResponseError(int type, AbsResponse<?> response, Context context) {
        if (response != null && response.code == 10000) {
            return false;
        }
        int code = response == null ? -1 : response.code;
        String message = response == null ? null : response.msg;
        postEvent(new ErrorEvent(type, code, message));
        return true;
    }

    /**
     * (social part) Runs one API call on the io pool: LoadingEvent(type, true), the call,
     * LoadingEvent(type, false), then DataEvent(type, result, or the response's data when result
     * is null) or the ErrorEvent of isResponseError (code -1 when the call itself threw).
     */
    protected void request(final int type, final Context context,
                           final Callable<AbsResponse<?>> call, final Object result) {
        addDisposable(Flowable.fromCallable(call).doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) {
                postEvent(new LoadingEvent(type, true));
            }
        }).compose(RxSchedulers.<AbsResponse<?>>ioToMain()).subscribe(new Consumer<AbsResponse<?>>() {
            @Override
            public void accept(AbsResponse<?> response) {
                postEvent(new LoadingEvent(type, false));
                if (!isResponseError(type, response, context)) {
                    postEvent(new DataEvent(type, result != null ? result : response.data));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                postEvent(new LoadingEvent(type, false));
                postEvent(new ErrorEvent(type, -1, throwable.getMessage()));
            }
        }));
    }

    public static class DataEvent {
        public int type;
        public Object data;

        public DataEvent(int type) {
            this.type = type;
        }

        public DataEvent(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    public static class ErrorEvent {
        public int type;
        public int code;
        public String message;

        public ErrorEvent(int type, String message) {
            this.type = type;
            this.message = message;
        }

        public ErrorEvent(int type, int code, String message) {
            this.type = type;
            this.code = code;
            this.message = message;
        }
    }

    public static class LoadingEvent {
        public int type;
        public boolean loading;

        public LoadingEvent(int type, boolean loading) {
            this.type = type;
            this.loading = loading;
        }

        // home part: a loading state that carries its progress (CourseDetail's download)
        public Object data;

        public LoadingEvent(int type, boolean loading, Object data) {
            this(type, loading);
            this.data = data;
        }
    }
}
