package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.UserUpdateRequest;
import com.pelrorex.tryfits.common.net.NetServiceImpl;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

/**
 * The last sign-up step: name and avatar of the new account (PUT /users), event type 0.
 */
public class UserViewModel extends BaseViewModel {

    public static final int TYPE_UPDATE = 0;

    private final Context context;

    public UserViewModel(Context context) {
        this.context = context.getApplicationContext();
    }

    public void updateUser(final UserUpdateRequest request) {
        addDisposable(Flowable.fromCallable(() -> NetServiceImpl.getInstance(context).updateUser(request))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(s -> postEvent(new LoadingEvent(TYPE_UPDATE, true)))
                .subscribe(response -> {
                    postEvent(new LoadingEvent(TYPE_UPDATE, false));
                    if (!isResponseError(TYPE_UPDATE, response, context)) {
                        postEvent(new DataEvent(TYPE_UPDATE));
                    }
                }, throwable -> {
                    postEvent(new LoadingEvent(TYPE_UPDATE, false));
                    postEvent(new ErrorEvent(TYPE_UPDATE, -1, throwable.getMessage()));
                }));
    }
}
