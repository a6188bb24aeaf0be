package com.pelrorex.tryfits.common.utils;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

/**
 * The schedulers the screens observe on.
 */
public class RxSchedulers {

    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }

    /**
     * Work on the io pool, results on the main thread.
     */
    public static <T> FlowableTransformer<T, T> ioToMain() {
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
