package com.lormevio.sports.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.pelrorex.tryfits.common.data.RequestDatas.AcceptTeamsInviteRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.ApplyForTeamRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.PutChatrecordsRequest;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.TryFitsApiService;
import com.pelrorex.tryfits.common.net.response.ApiUrls;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;
import com.pelrorex.tryfits.common.utils.SpUtils;
import com.pelrorex.tryfits.common.utils.TokenStore;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import apiserver.Account;
import apiserver.ApiServer;

/**
 * The team screens' tests: the API server in-process with the app pointed at it, users made on
 * it, and signing in as one of them.
 */
class TeamTestSupport {

    private static final AtomicInteger looperRuns = new AtomicInteger();

    final Context context = RuntimeEnvironment.getApplication();
    final ApiServer server;
    private boolean offline;

    TeamTestSupport() throws Exception {
        SpUtils.instance = null;
        NetServiceImpl.instance = null;
        NetServiceImpl.setDelegate(null);
        server = ApiServer.start(0);
        PreferenceUtils2.getInstance(context).put(ApiUrls.baseUrlKey, server.getBaseUrl());
        // Not for the supports built on this one: their screens' tests wait in their own ways.
        if (getClass() == TeamTestSupport.class) {
            NetServiceImpl.setDelegate(answeringAfterTheMainLooperRan(NetServiceImpl.getInstance(context)));
        }
    }

    /**
     * The app's API, but a request from a background thread goes out only once the main looper
     * has run after it started, as on a device, where the screen shows its loading state while
     * the request is on its way. (Under Robolectric the looper runs only in waitFor, and an answer
     * can otherwise overtake a loading event posted while the screen opens.)
     */
    static TryFitsApiService answeringAfterTheMainLooperRan(TryFitsApiService api) {
        return (TryFitsApiService) Proxy.newProxyInstance(TryFitsApiService.class.getClassLoader(),
                new Class[]{TryFitsApiService.class}, (proxy, method, args) -> {
                    if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                        int seen = looperRuns.get();
                        long end = System.currentTimeMillis() + 3000;
                        while (looperRuns.get() < seen + 2 && System.currentTimeMillis() < end) {
                            Thread.sleep(5);
                        }
                    }
                    try {
                        return method.invoke(api, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    Account user(String name, boolean teamModeOn) {
        Account account = server.getStore().newAccount();
        account.name = name;
        account.enableTeam = teamModeOn;
        return account;
    }

    void signIn(Account account) {
        TokenStore.getInstance(context).setToken(server.getStore().openSession(account).token);
    }

    TryFitsApiService api() {
        return NetServiceImpl.getInstance(context);
    }

    /** inviter invites invitee, who accepts (through the app's API calls, as the system page of 消息 does). */
    void formTeam(Account inviter, Account invitee) {
        signIn(inviter);
        assertEquals(10000, api().applyForTeam(new ApplyForTeamRequest(invitee.id, "一起组队吧")).code);
        signIn(invitee);
        String id = invitee.teamInvitations.get(0).get("id").getAsString();
        assertEquals(10000, api().acceptTeamsInvite(new AcceptTeamsInviteRequest(id)).code);
    }

    void say(Account member, String content) {
        signIn(member);
        assertEquals(10000, api().putChatRecords(new PutChatrecordsRequest(member.teamId, content, 0)).code);
    }

    /** Runs the main looper until the condition holds (the io requests answer within seconds). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            looperRuns.incrementAndGet();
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

    /** The server goes away: requests fail as without a network. */
    void goOffline() {
        server.stop();
        offline = true;
    }

    /**
     * Stops the server and leaves no static state behind: the API singletons, and the test's
     * screens and tabs on EventBus.getDefault(), which outlives the test.
     */
    void stop() {
        shadowOf(Looper.getMainLooper()).idle(); // a last ButterKnife click enables clicks again
        NetServiceImpl.setDelegate(null);
        NetServiceImpl.instance = null;
        SpUtils.instance = null;
        if (!offline) {
            server.stop();
        }
        try {
            Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
            subscribers.setAccessible(true);
            for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
                if (subscriber instanceof Activity || subscriber instanceof Fragment) {
                    EventBus.getDefault().unregister(subscriber);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
