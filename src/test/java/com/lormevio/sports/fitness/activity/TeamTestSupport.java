package com.lormevio.sports.fitness.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.ApiUrls;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;
import com.pelrorex.tryfits.common.utils.SpUtils;
import com.pelrorex.tryfits.common.utils.TokenStore;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import apiserver.Account;
import apiserver.ApiServer;

/**
 * The team screens' tests: the API server in-process with the app pointed at it, users made on
 * it, and signing in as one of them.
 */
class TeamTestSupport {

    final Context context = RuntimeEnvironment.getApplication();
    final ApiServer server;

    TeamTestSupport() throws Exception {
        SpUtils.instance = null;
        NetServiceImpl.instance = null;
        NetServiceImpl.setDelegate(null);
        server = ApiServer.start(0);
        PreferenceUtils2.getInstance(context).put(ApiUrls.baseUrlKey, server.getBaseUrl());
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

    /** Runs the main looper until the condition holds (the io requests answer within seconds). */
    static void waitFor(BooleanSupplier condition) {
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

    void stop() {
        server.stop();
    }
}
