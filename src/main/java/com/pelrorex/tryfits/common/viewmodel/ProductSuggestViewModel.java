/*
 * Uploads a suggestion's text and picked images to the feedback URL in one call on the io pool.
 * The call is framed by LoadingEvent(TYPE_SUBMIT, true/false), and an empty DataEvent(TYPE_SUBMIT)
 * is posted when isResponseError passes the answer. No observeOn follows subscribeOn, so the
 * success and failure consumers, and every event they post, run on an io thread.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.AbsResponse;
import com.pelrorex.tryfits.common.net.response.ApiUrls;
import com.pelrorex.tryfits.common.utils.CreateImageItemUtils;

import java.util.List;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscription;

/**
 * Sends a suggestion, its text and pictures, to /feedback.
 */
public class ProductSuggestViewModel extends BaseViewModel {
    public static final int TYPE_SUBMIT = 0;
    private final Context context;

    public ProductSuggestViewModel(Context context) {
        this.context = context;
    }

    public void submitSuggestion(final String text, final List<CreateImageItemUtils.ImageItem> images) {
        // The Flowable emits exactly one response and then completes, so the ERROR backpressure
        // strategy never has more than one item pending.
        addDisposable(Flowable.create(new FlowableOnSubscribe<AbsResponse<Void>>() {
            @Override
            public void subscribe(FlowableEmitter<AbsResponse<Void>> emitter) throws Exception {
                emitter.onNext(NetServiceImpl.getInstance(context)
                        .uploadImageItems(ApiUrls.getInstance().getFeedbackUrl(), text, images));
                emitter.onComplete();
            }
        }, BackpressureStrategy.ERROR)
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) {
                        postEvent(new LoadingEvent(TYPE_SUBMIT, true));
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<AbsResponse<Void>>() {
                    @Override
                    public void accept(AbsResponse<Void> response) {
                        // Loading is ended before the error check, so the screen leaves its
                        // loading state whether or not the DataEvent follows.
                        postEvent(new LoadingEvent(TYPE_SUBMIT, false));
                        if (!isResponseError(TYPE_SUBMIT, response, context)) {
                            postEvent(new DataEvent(TYPE_SUBMIT));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A thrown failure, such as an exception from uploadImageItems, only ends
                        // the loading state; no DataEvent is posted.
                        postEvent(new LoadingEvent(TYPE_SUBMIT, false));
                    }
                }));
    }
}
