package com.lormevio.sports.fitness;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.TryFitsApiService;
import com.pelrorex.tryfits.common.net.response.ApiUrls;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;
import com.pelrorex.tryfits.common.utils.SpUtils;
import com.pelrorex.tryfits.common.utils.TokenStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import apiserver.Account;
import apiserver.ApiServer;

/**
 * The home part's tests: the API server in-process with the app pointed at it and a signed-in
 * user; the day's dialogs that are not under test are marked as done.
 */
public class HomeTestSupport {

    public final Context context = RuntimeEnvironment.getApplication();
    public final ApiServer server;
    public final Account me;

    public HomeTestSupport() throws Exception {
        SpUtils.instance = null;
        NetServiceImpl.instance = null;
        NetServiceImpl.setDelegate(null);
        server = ApiServer.start(0);
        PreferenceUtils2.getInstance(context).put(ApiUrls.baseUrlKey, server.getBaseUrl());
        me = user("晨练者");
        TokenStore.getInstance(context).setToken(server.getStore().openSession(me).token);
    }

    public Account user(String name) {
        Account account = server.getStore().newAccount();
        account.name = name;
        return account;
    }


    private final CountDownLatch gate = new CountDownLatch(1);
    private boolean held;

    /**
     * API calls wait until release(): a screen's loading state, posted while it opens, is then
     * shown before the answer (otherwise the answer may overtake it in the test's looper).
     */
    public void hold() {
        held = true;
        final TryFitsApiService real = NetServiceImpl.getInstance(context);
        NetServiceImpl.setDelegate((TryFitsApiService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TryFitsApiService.class}, (proxy, method, args) -> {
                    gate.await();
                    try {
                        return method.invoke(real, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }));
    }

    public void release() {
        shadowOf(Looper.getMainLooper()).idle();
        gate.countDown();
    }

    /** Runs the main looper until the condition holds (the io requests answer within seconds). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The row at position, after laying the list out on a phone-sized screen. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Opens the screen; stop() destroys it, so it stays on no EventBus or activity stack. */
    public <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private boolean stopped;

    /**
     * Stops the server (a test of an unreachable server stops it early), ends hold(), destroys the
     * screens open() opened and drops the statics pointed at this server.
     */
    public void stop() {
        // ButterKnife takes clicks again only on the looper turn after one: let that turn run, or
        // every later test's @OnClick taps are dropped.
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
        if (held) {
            gate.countDown();
        }
        NetServiceImpl.setDelegate(null);
        NetServiceImpl.instance = null;
        SpUtils.instance = null;
        if (!stopped) {
            stopped = true;
            server.stop();
        }
    }
}
