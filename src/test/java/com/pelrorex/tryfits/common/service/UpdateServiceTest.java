/*
 * Checks that UpdateService downloads the URL it is started with and then posts
 * InstallNeedPermission on the EventBus with the app id and saved path. Robolectric records the
 * started service instead of running it. The test takes that intent and calls onHandleIntent
 * itself on the test thread, so the download and the post finish before the assertions run.
 */
package com.pelrorex.tryfits.common.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.pelrorex.tryfits.common.data.eventData.InstallNeedPermission;
import com.pelrorex.tryfits.common.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    public static class InstallRequests {
        /**
         * Collects every InstallNeedPermission posted while the subscriber is registered. The test
         * expects exactly one.
         */
        final List<InstallNeedPermission> received = new ArrayList<>();

        @Subscribe
        public void onInstall(InstallNeedPermission event) {
            received.add(event);
        }
    }

    private ApiServer server;
    private final InstallRequests installs = new InstallRequests();

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
        EventBus.getDefault().register(installs);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(installs);
        server.stop();
    }

    @Test
    public void downloadsTheGivenUrlThenAsksForTheInstall() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The URL points at a file the stub server serves. The app id given here must come back in
        // the event.
        UpdateService.start(context, server.getBaseUrl() + "/files/agreement.html", "9.9", "com.pelrorex.tryfits", 0, true, true);
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Calling onHandleIntent directly keeps the work synchronous.
        Robolectric.buildService(UpdateService.class, intent).create().get().onHandleIntent(intent);

        assertEquals(1, installs.received.size());
        InstallNeedPermission install = installs.received.get(0);
        assertEquals("com.pelrorex.tryfits", install.getAppId());
        // Compares the saved download byte for byte with the classpath copy under apiserver/files.
        try (InputStream expected = getClass().getClassLoader().getResourceAsStream("apiserver/files/agreement.html");
             InputStream saved = new FileInputStream(install.getFilePath())) {
            assertArrayEquals(FileUtils.toByteArray(expected), FileUtils.toByteArray(saved));
        }
    }
}
