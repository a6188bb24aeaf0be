package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.UserUpdateRequestV2;
import com.pelrorex.tryfits.common.net.NetServiceImpl;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

/**
 * Stores the gender picked on the sign-up gender step (PUT /users), event type 0.
 */
public class SelectSexViewModel extends BaseViewModel {

    public static final int TYPE_SUBMIT = 0;

    private final Context context;

    public SelectSexViewModel(Context context) {
        this.context = context.getApplicationContext();
    }

    public void submit(final UserUpdateRequestV2 request) {
        addDisposable(Flowable.fromCallable(() -> NetServiceImpl.getInstance(context).updateUser(request))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(s -> postEvent(new LoadingEvent(TYPE_SUBMIT, true)))
                .subscribe(response -> {
                    postEvent(new LoadingEvent(TYPE_SUBMIT, false));
                    if (!isResponseError(TYPE_SUBMIT, response, context)) {
                        postEvent(new DataEvent(TYPE_SUBMIT, request.getGender()));
                    }
                }, throwable -> {
                    postEvent(new LoadingEvent(TYPE_SUBMIT, false));
                    postEvent(new ErrorEvent(TYPE_SUBMIT, -1, throwable.getMessage()));
                }));
    }
}
