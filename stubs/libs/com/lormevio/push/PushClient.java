package com.lormevio.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lormevio.push.utils.PushIdUtils;

/**
 * Stand-in for the push client, which wraps vendor push services that can't be had here. No
 * message ever arrives: start() only tells the handler this installation's client id, on the main
 * thread. The keys and debug switch are accepted without effect.
 */
public class PushClient {

    private final Context context;
    private PushMessageHandler handler;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushClient with(Context context) {
        return new PushClient(context);
    }

    public PushClient setDebug(boolean debug) {
        return this;
    }

    public PushClient setPrimaryKeys(String appId, String appKey) {
        return this;
    }

    public PushClient setSecondaryKeys(String appId, String appSecret) {
        return this;
    }

    public PushClient setHandler(PushMessageHandler handler) {
        this.handler = handler;
        return this;
    }

    public void start() {
        final PushMessageHandler target = handler;
        if (target == null) {
            return;
        }
        final String clientId = PushIdUtils.getClientId(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onClientId(context, clientId);
            }
        });
    }
}
