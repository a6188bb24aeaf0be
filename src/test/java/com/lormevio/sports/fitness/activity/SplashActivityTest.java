/*
 * Drives SplashActivity and CheckDomainService against the HomeTestSupport server, with storage,
 * camera and phone-state permissions granted. With a base URL and a token, the splash screen
 * fetches the app config and update info and starts HomeActivity. With no token it starts
 * SplashVideoActivity. With an empty base URL it starts CheckDomainService on the two configured
 * domains. Given only the test server, the service stores that domain, makes it the base URL and
 * posts a sticky SelectDomainData.
 */
package com.lormevio.sports.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.lormevio.sports.fitness.HomeTestSupport;
import com.pelrorex.tryfits.common.data.eventData.SelectDomainData;
import com.pelrorex.tryfits.common.net.response.ApiUrls;
import com.pelrorex.tryfits.common.service.CheckDomainService;
import com.pelrorex.tryfits.common.utils.PreferenceUtils;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;
import com.pelrorex.tryfits.common.utils.SpUtils;
import com.pelrorex.tryfits.common.utils.TokenStore;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The program's start: the domain check or, with a base URL set, the config and the update check;
 * then the intro video for a new user or home for a signed-in one.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private HomeTestSupport support;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        support = new HomeTestSupport();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        // Clearing sticky events keeps a SelectDomainData left by an earlier test from satisfying
        // the wait in the domain-check test.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void signedInUserGetsConfigUpdateAndHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        HomeTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Both stores are filled by the startup requests, so non-null values show that the config
        // and update calls ran.
        assertNotNull(PreferenceUtils2.getInstance(app).getString("APPCONFIG_APPREGAGREEMENT_KEY", null));
        assertNotNull(PreferenceUtils.getUpdateInfo(app).getVersion());
        // No service is started while a base URL is set, unlike the case where the domain list is
        // checked.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void newUserGetsTheIntroVideo() {
        // Without a token the user counts as new.
        TokenStore.getInstance(app).setToken(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        HomeTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(SplashVideoActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutBaseUrlTheDomainListIsChecked() {
        // An empty base URL sends the splash screen to the domain check instead of the config
        // requests.
        PreferenceUtils2.getInstance(app).put(ApiUrls.baseUrlKey, "");
        Robolectric.buildActivity(SplashActivity.class).setup();

        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(CheckDomainService.class.getName(), check.getComponent().getClassName());
        // The service receives the two configured domains, in this order, under the domainList
        // extra.
        assertEquals(Arrays.asList("app.fitapp.example", "app.mirror.example"), check.getStringArrayListExtra("domainList"));
    }

    @Test
    public void domainCheckStoresTheNamedDomainAndPostsItSticky() {
        PreferenceUtils2.getInstance(app).put(ApiUrls.baseUrlKey, "");
        // Only the test server is offered, so it is the domain the service has to pick.
        ArrayList<String> candidates = new ArrayList<>(Arrays.asList(support.server.getBaseUrl()));
        Intent check = new Intent(app, CheckDomainService.class)
                .putStringArrayListExtra("domainList", candidates).putExtra("needCheckUpdateAndInitConfig", true);

        // startCommand is called with flags 0 and start id 1.
        Robolectric.buildService(CheckDomainService.class, check).create().startCommand(0, 1);

        HomeTestSupport.waitFor(() -> EventBus.getDefault().getStickyEvent(SelectDomainData.class) != null);
        // The picked domain is written both under the temporary domain key and into the live
        // ApiUrls instance.
        assertEquals(support.server.getBaseUrl(), SpUtils.getInstance(app).getString(ApiUrls.tempDomainKey, null));
        assertEquals(support.server.getBaseUrl(), ApiUrls.getInstance().getBaseUrl());
    }
}
