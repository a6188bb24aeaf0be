package com.lormevio.push;

import android.content.Context;

/**
 * Stand-in for the push client's handler: what the app is told by the push client.
 */
public interface PushMessageHandler {

    /**
     * The id this device is reached under, once the client has started.
     */
    void onClientId(Context context, String clientId);
}
