package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;
import android.net.Uri;

import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.TryFitsApiService;
import com.pelrorex.tryfits.common.net.response.AbsResponse;
import com.pelrorex.tryfits.common.utils.FileUtils;
import com.pelrorex.tryfits.common.utils.RxSchedulers;

import org.reactivestreams.Subscription;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;

/**
 * Base of the article and question view models: one API call per request type, on the io pool,
 * between LoadingEvent(type, true) and LoadingEvent(type, false). A failed answer posts its
 * ErrorEvent; a good one hands its data to the caller's consumer (on the main thread).
 */
public class RequestViewModel extends BaseViewModel {

    protected final Context context;

    public RequestViewModel(Context context) {
        this.context = context;
    }

    protected TryFitsApiService api() {
        return NetServiceImpl.getInstance(context);
    }

    protected <T> void request(final int type, Callable<AbsResponse<T>> call, final Consumer<T> onData) {
        addDisposable(Flowable.fromCallable(call).doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) {
                postEvent(new LoadingEvent(type, true));
            }
        }).compose(RxSchedulers.<AbsResponse<T>>ioToMain()).subscribe(new Consumer<AbsResponse<T>>() {
            @Override
            public void accept(AbsResponse<T> response) throws Exception {
                if (!isResponseError(type, response, context)) {
                    onData.accept(response.data);
                }
                postEvent(new LoadingEvent(type, false));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                postEvent(new ErrorEvent(type, -1, throwable.getMessage()));
                postEvent(new LoadingEvent(type, false));
            }
        }));
    }

    /**
     * The bytes of a picked or captured image: the file at path, else what the uri points to; null
     * when there is neither (a cancelled crop leaves no file).
     */
    protected byte[] readImage(Uri uri, String path) throws IOException {
        if (path != null) {
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }
            try (InputStream in = new FileInputStream(file)) {
                return FileUtils.toByteArray(in);
            }
        }
        if (uri == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : FileUtils.toByteArray(in);
        }
    }
}
