package com.lormevio.sports.fitness.helper;

import android.content.Context;
import android.content.Intent;

import com.lormevio.sports.fitness.activity.SplashVideoActivity;
import com.pelrorex.tryfits.common.data.eventData.LogOutData;
import com.pelrorex.tryfits.common.utils.TokenStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts on LogOutData, posted after the logout of PersonalCenterActivity and when DebugActivity
 * switches the server: the tokens are forgotten and SplashVideoActivity opens in a fresh task.
 * The open screens finish themselves on the same event (AbsMVVMBaseActivity).
 */
public class LogOutHandler {

    private static final LogOutHandler INSTANCE = new LogOutHandler();

    private Context context;

    /** Called once by the Application; registering again only takes the newer context. */
    public static void register(Context context) {
        INSTANCE.context = context.getApplicationContext();
        if (!EventBus.getDefault().isRegistered(INSTANCE)) {
            EventBus.getDefault().register(INSTANCE);
        }
    }

    @Subscribe
    public void onLogOut(LogOutData data) {
        TokenStore.getInstance(context).setToken(null);
        TokenStore.getInstance(context).setRefreshToken(null);
        Intent intent = new Intent(context, SplashVideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
