/*
 * Application class that runs on process start. It records the application context, configures the
 * Umeng analytics and share SDKs and the QQ, WeChat and Weibo platforms, sets up DebugConfig,
 * registers LogOutHandler and initializes DaemonEnv with RunWorkService. Push is not started here:
 * initPush starts the push client later, on demand, with PushHandler as handler, and the
 * pushInitialized flag makes later calls return early. The remaining lifecycle callbacks only call
 * through and log.
 */
package com.lormevio.sports.fitness.application;

import android.content.Context;
import android.content.res.Configuration;

import com.lormevio.push.PushClient;
import com.lormevio.sports.fitness.broadcast.PushHandler;
import com.lormevio.sports.fitness.helper.LogOutHandler;
import com.lormevio.sports.fitness.run.RunWorkService;
import com.pelrorex.tryfits.common.utils.DebugConfig;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.xdandroid.hellodaemon.DaemonEnv;

import java.util.concurrent.TimeUnit;

public class Fitness extends BaseApplication {
    private static final String TAG = "FitnessApplication";

    /**
     * Becomes true once the push client has started. onCreate sets it back to false for each new
     * process.
     */
    private static Boolean pushInitialized = false;


    /**
     * Application context shared with static code such as initPush. It is null until onCreate
     * runs.
     */
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        pushInitialized = false;
        // This must be set before initThirdParty and DebugConfig run, because both read
        // appContext.
        appContext = getApplicationContext();
        initThirdParty();

        DebugConfig.getInstance()
                .init(appContext)
                .setDebugMode(false)
                .setAutoIntercept(true)
                .setMaxCount(100)
                .setDetailMode(false)
                .setExpiry(24, TimeUnit.HOURS)
                .setEnabled(true);

        LogUtils.log(TAG, "onCreate");
        // Logout (PersonalCenter, Debug) clears the tokens and opens the intro (account part).
        LogOutHandler.register(this);

        DaemonEnv.initialize(this, RunWorkService.class, 0x4e20);
    }

    private void initThirdParty() {
        // The same channel string goes to UMConfigure.init and to the analytics config below, so
        // both report one channel.
        String umChannel = DensityUtils.getChannel(appContext, false);
        //友盟统计
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", umChannel, 1, "");
        UMConfigure.setLogEnabled(false);

        MobclickAgent.openActivityDurationTrack(false);
        //友盟分享
        UMShareAPI.get(this);
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        // The config is applied to the UMShareAPI instance fetched just above.
        UMShareAPI.get(this).setShareConfig(config);

        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(appContext, "YOUR_UMENG_APP_KEY", umChannel));

        //分享
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "http://sns.whalecloud.com");
    }

    /**
     * Call this only after onCreate has set appContext. The unsynchronized check returns early
     * once push has started, and the synchronized block checks the flag again before starting.
     */
    public static void initPush() {
        // The log comes before the check, so every call logs, including calls that return early.
        LogUtils.log(TAG, "开启推送设置！");

        if (pushInitialized) {
            return;
        }

        synchronized (pushInitialized) {
            if (!pushInitialized) {
                PushClient.with(appContext)
                        .setDebug(false)
                        .setPrimaryKeys("YOUR_PUSH_APP_ID", "YOUR_PUSH_APP_KEY")
                        .setSecondaryKeys("YOUR_SECOND_PUSH_APP_ID", "YOUR_SECOND_PUSH_APP_SECRET")
                        .setHandler(PushHandler.getInstance())
                        .start();

                // The flag is set only after start() returns, so if start throws, the flag stays
                // false and a later call tries again.
                pushInitialized = true;
            }
        }
    }

    /**
     * This callback and the three below only call through to the base class and log.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        LogUtils.log(TAG, "onTerminate");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtils.log(TAG, "onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogUtils.log(TAG, "onTrimMemory");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.log(TAG, "onConfigurationChanged");
    }
}
