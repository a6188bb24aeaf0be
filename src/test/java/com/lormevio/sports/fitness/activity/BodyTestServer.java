package com.lormevio.sports.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelrorex.tryfits.common.data.RequestDatas.ProfileV2Request;
import com.pelrorex.tryfits.common.data.ResponseDatas.BodyReport;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.ApiUrls;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;
import com.pelrorex.tryfits.common.utils.SpUtils;
import com.pelrorex.tryfits.common.utils.TokenStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import apiserver.ApiServer;
import apiserver.Store;

/**
 * The body questionnaire tests' server: started in-process, the app pointed at it and signed in
 * as a new account.
 */
public class BodyTestServer {

    final ApiServer server;

    BodyTestServer() throws Exception {
        SpUtils.instance = null;
        NetServiceImpl.instance = null;
        Context context = RuntimeEnvironment.getApplication();
        server = ApiServer.start(0);
        PreferenceUtils2.getInstance(context).put(ApiUrls.baseUrlKey, server.getBaseUrl());
        Store store = server.getStore();
        TokenStore.getInstance(context).setToken(store.openSession(store.newAccount()).token);
    }

    void stop() {
        shadowOf(Looper.getMainLooper()).idle(); // a last ButterKnife click enables clicks again
        server.stop();
    }

    /** Runs the main looper until the condition holds (io work answers within a few seconds). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }

    /** The server's report for a 1990-born man of 1.75 m and 70 kg with the given body-fat share. */
    public static BodyReport report(double shape) {
        ProfileV2Request answers = new ProfileV2Request();
        answers.setTemplateId("fat");
        answers.setGender(0);
        answers.setBirthYear(1990);
        answers.setHeight(1.75);
        answers.setWeight(70);
        answers.setShape(shape);
        return NetServiceImpl.getInstance(RuntimeEnvironment.getApplication()).fetchProfileV2(answers).data;
    }

    /** A finger put down on the view at x and lifted. */
    public static void touch(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
    }

    /**
     * The screen the activity opened next, started from its intent after a trip through a Parcel,
     * as Android hands it over.
     */
    public static <T extends Activity> T next(final Activity from, Class<T> screen) throws Exception {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        delivered.setExtrasClassLoader(screen.getClassLoader());
        return Robolectric.buildActivity(screen, delivered).setup().get();
    }
}
