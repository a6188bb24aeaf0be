/*
 * A single shared instance receives the push client's callbacks, and the one handled here only
 * logs the client id it is given.
 */
package com.lormevio.sports.fitness.broadcast;

import android.content.Context;

import com.lormevio.push.PushMessageHandler;
import com.pelrorex.tryfits.common.utils.LogUtils;

/**
 * Receives what the push client reports to the app.
 */
public class PushHandler implements PushMessageHandler {

    /**
     * Created once when the class loads.
     */
    private static final PushHandler INSTANCE = new PushHandler();

    public static PushHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClientId(Context context, String clientId) {
        LogUtils.log("PushHandler", "client id", clientId);
    }
}
