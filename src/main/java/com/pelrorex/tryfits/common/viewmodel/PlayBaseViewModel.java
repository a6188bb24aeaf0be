package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.TryFitsApiService;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.concurrent.Callable;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the training, music, records and achievement view models: one API call per request
 * type on the io pool, between LoadingEvent(type, true) and LoadingEvent(type, false); a good
 * answer posts DataEvent(type, data) (or goes to the given consumer), a failed one its
 * ErrorEvent.
 */
public class PlayBaseViewModel extends BaseViewModel {

    protected final Context context;

    public PlayBaseViewModel(Context context) {
        this.context = context.getApplicationContext();
    }

    protected TryFitsApiService api() {
        return NetServiceImpl.getInstance(context);
    }

    protected <T> void execute(final int type, Callable<AbsResponse<T>> call) {
        execute(type, call, new Consumer<T>() {
            @Override
            public void accept(T data) {
                postEvent(new DataEvent(type, data));
            }
        });
    }

    protected <T> void execute(final int type, Callable<AbsResponse<T>> call, final Consumer<T> onData) {
        postEvent(new LoadingEvent(type, true));
        addDisposable(Flowable.fromCallable(call).subscribeOn(Schedulers.io()).subscribe(new Consumer<AbsResponse<T>>() {
            @Override
            public void accept(AbsResponse<T> response) throws Exception {
                postEvent(new LoadingEvent(type, false));
                if (!isResponseError(type, response, context)) {
                    onData.accept(response.data);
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
}
