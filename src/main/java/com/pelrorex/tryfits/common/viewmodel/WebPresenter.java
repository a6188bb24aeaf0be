/*
 * Fetches the web token on the io scheduler and reports it under TYPE_LOAD_PAGE. A loading start
 * is posted when the subscription begins, then the AccessTokenResponse as data unless
 * isResponseError rejects it, then a loading end. An exception thrown by the network call reaches
 * the error consumer instead, which ends loading and posts an ErrorEvent with code -1 and the
 * exception's message.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.WebTokenRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.AccessTokenResponse;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscription;

/**
 * Gets the web token that a page opened with auth needs as its cookie.
 */
public class WebPresenter extends BaseViewModel {
    public static final int TYPE_LOAD_PAGE = 1;
    private final Context context;

    public WebPresenter(Context context) {
        this.context = context;
    }

    public void requestAccessToken() {
        // Each call starts a new request, and its subscription is held through addDisposable.
        addDisposable(Flowable.create(new FlowableOnSubscribe<AbsResponse<AccessTokenResponse>>() {
            @Override
            public void subscribe(FlowableEmitter<AbsResponse<AccessTokenResponse>> emitter) throws Exception {
                emitter.onNext(NetServiceImpl.getInstance(context).fetchWebToken(new WebTokenRequest()));
                emitter.onComplete();
            }
        }, BackpressureStrategy.ERROR)
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) {
                        postEvent(new LoadingEvent(TYPE_LOAD_PAGE, true));
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<AbsResponse<AccessTokenResponse>>() {
                    @Override
                    public void accept(AbsResponse<AccessTokenResponse> response) {
                        // The data event comes before the loading end, so the page can read the
                        // token before loading stops.
                        if (!isResponseError(TYPE_LOAD_PAGE, response, context)) {
                            postEvent(new DataEvent(TYPE_LOAD_PAGE, response.data));
                        }
                        postEvent(new LoadingEvent(TYPE_LOAD_PAGE, false));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Loading is ended before the error is posted. getMessage may return null,
                        // and that null is passed into the ErrorEvent.
                        postEvent(new LoadingEvent(TYPE_LOAD_PAGE, false));
                        postEvent(new ErrorEvent(TYPE_LOAD_PAGE, -1, throwable.getMessage()));
                    }
                }));
    }
}
