/*
 * A single JUnit method that runs the app by hand. It starts ApiServer on port 0, stores its base
 * URL in preferences under ApiUrls.baseUrlKey, and with the launcher.signedIn property also opens
 * a session and stores its token. It then grants permissions and builds SplashActivity. A loop
 * idles the main looper and builds each activity the app starts, printing every screen, until no
 * new screen appears for SETTLE_MILLIS, then stops the server.
 */
package com.lormevio.sports.fitness.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lormevio.sports.fitness.activity.SplashActivity;
import com.pelrorex.tryfits.common.net.response.ApiUrls;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;
import com.pelrorex.tryfits.common.utils.TokenStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.Account;
import apiserver.ApiServer;

/**
 * The README's start command, not a test: starts the stand-in API server, points the app at it,
 * launches SplashActivity under Robolectric (the app's host here) and follows the screens the app
 * opens by itself, printing each. -Dlauncher.signedIn=true starts as a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /**
     * Wall-clock time with no new screen after which the launcher stops following the app.
     */
    private static final long SETTLE_MILLIS = 4000;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 is passed; the URL printed and stored is whatever the server reports back.
        ApiServer server = ApiServer.start(0);
        System.out.println("[launcher] API server at " + server.getBaseUrl());
        // The base URL has to be in preferences before the first activity is built.
        PreferenceUtils2.getInstance(app).put(ApiUrls.baseUrlKey, server.getBaseUrl());
        // Boolean.getBoolean is true only when the system property is set to "true", ignoring
        // case.
        if (Boolean.getBoolean("launcher.signedIn")) {
            Account user = server.getStore().newAccount();
            user.name = "晨跑者";
            TokenStore.getInstance(app).setToken(server.getStore().openSession(user).token);
            System.out.println("[launcher] signed in as " + user.name);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);

        Activity current = show(Robolectric.buildActivity(SplashActivity.class).setup().get());
        long quietSince = System.currentTimeMillis();
        // quietSince is reset on each new screen: a screen opened 3 s in keeps the loop going
        // until 7 s.
        while (System.currentTimeMillis() - quietSince < SETTLE_MILLIS) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            // Intents without a component are skipped, since there is no class to build.
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = show(Robolectric.buildActivity(screen, next).setup().get());
                quietSince = System.currentTimeMillis();
            }
            // The 50 ms sleep gives background threads time to post work before the next idle.
            Thread.sleep(50);
        }
        System.out.println("[launcher] settled on " + current.getClass().getSimpleName());
        server.stop();
    }

    private static Activity show(Activity activity) {
        System.out.println("[launcher] screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        return activity;
    }
}
