/*
 * Reposts a moment. shareMoment wraps the network call in a Callable and hands it to the base
 * request helper under TYPE_SHARE, so the call runs only when that helper invokes it. The held
 * context serves both the helper and the NetServiceImpl lookup.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.ActionShareTryRequest;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.concurrent.Callable;

/**
 * Reposts a moment with the user's words (/moments/repost); type 0.
 */
public class ShareViewModel extends BaseViewModel {

    public static final int TYPE_SHARE = 0;

    private final Context context;

    public ShareViewModel(Context context) {
        this.context = context;
    }

    public void shareMoment(final String momentId, final String content) {
        request(TYPE_SHARE, context, new Callable<AbsResponse<?>>() {
            @Override
            public AbsResponse<?> call() {
                return NetServiceImpl.getInstance(context).shareActionTry(new ActionShareTryRequest(momentId, content));
            }
        }, null);
    }
}
