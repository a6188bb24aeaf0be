/*
 * Sends the sign-up gender through updateUser as TYPE_SUBMIT, handing request.getGender() to
 * BaseViewModel.request as its extra value.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.UserUpdateRequestV2;
import com.pelrorex.tryfits.common.net.NetServiceImpl;

/**
 * Stores the gender picked on the sign-up gender step (PUT /users), event type 0.
 */
public class SelectSexViewModel extends BaseViewModel {

    public static final int TYPE_SUBMIT = 0;

    private final Context context;

    public SelectSexViewModel(Context context) {
        // Holds the application context, so the view model keeps no Activity alive.
        this.context = context.getApplicationContext();
    }

    public void submit(final UserUpdateRequestV2 request) {
        request(TYPE_SUBMIT, context, () -> NetServiceImpl.getInstance(context).updateUser(request), request.getGender());
    }
}
