/*
 * Wraps the two social-account calls, binding and unbinding, in the base class's request, so each
 * one posts its loading, data and error events under its own type. The result argument is null, so
 * a successful DataEvent carries the response's data.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.SNSBindRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.SNSCancelRequest;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.concurrent.Callable;

/**
 * Binds a social account to the signed-in user (PUT /sns, type 0) or unbinds one (DELETE
 * /sns/{channel}, type 1).
 */
public class BindAccountViewModel extends BaseViewModel {

    public static final int TYPE_BIND = 0;
    public static final int TYPE_CANCEL = 1;

    private final Context context;

    public BindAccountViewModel(Context context) {
        // Keeps the application context instead of the one passed in, so a screen handed in here
        // is not held for as long as the view model lives.
        this.context = context.getApplicationContext();
    }

    public void bind(final SNSBindRequest request) {
        execute(TYPE_BIND, () -> NetServiceImpl.getInstance(context).bindSns(request));
    }

    public void cancelBind(final SNSCancelRequest request) {
        execute(TYPE_CANCEL, () -> NetServiceImpl.getInstance(context).cancelSns(request));
    }

    /**
     * Both calls share this path, and the only thing that differs is the event type; passing null
     * as the result makes the DataEvent carry response.data.
     */
    private void execute(int type, Callable<AbsResponse<?>> call) {
        request(type, context, call, null);
    }
}
