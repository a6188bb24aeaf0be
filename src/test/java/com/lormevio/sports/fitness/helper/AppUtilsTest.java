/*
 * Calls AppUtils.handleLink on an AboutUsActivity built in setUp and checks what follows. A link
 * is opened as an intent whose data is the link, and an eventId query parameter is recorded in the
 * server store's events. The ad id passed as a third argument shows up as a key in adClicks, and
 * the bindAlert link shows a dialog and starts nothing. Reports reach the store after handleLink
 * returns, so the tests wait on it.
 */
package com.lormevio.sports.fitness.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lormevio.sports.fitness.HomeTestSupport;
import com.lormevio.sports.fitness.activity.AboutUsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The link dispatcher that ads, banners and notifications use.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private HomeTestSupport support;
    private AboutUsActivity activity;

    @Before
    public void setUp() throws Exception {
        support = new HomeTestSupport();
        // The activity is only a host for handleLink's calls; its own content is not checked.
        activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void eventLinkIsReportedAndOpened() {
        AppUtils.handleLink(activity, "try://moment?id=5&eventId=E1");

        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The whole link, query included, is the started intent's data.
        assertEquals("try://moment?id=5&eventId=E1", opened.getDataString());
        HomeTestSupport.waitFor(() -> !support.server.getStore().events.isEmpty());
        assertEquals("E1", support.server.getStore().events.get(0).get("eventId").getAsString());
    }

    @Test
    public void adLinkReportsTheClick() {
        // The third argument, "2", is the ad id later looked for among adClicks' keys.
        AppUtils.handleLink(activity, "try://run?id=3", "2");

        assertNotNull(shadowOf(activity).getNextStartedActivity());
        HomeTestSupport.waitFor(() -> support.server.getStore().adClicks.containsKey("2"));
    }

    @Test
    public void bindAlertShowsTheDialogInsteadOfOpening() {
        AppUtils.handleLink(activity, "try://bindAlert");

        assertNotNull(ShadowDialog.getLatestDialog());
        // A null here means no activity was started for this link.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
