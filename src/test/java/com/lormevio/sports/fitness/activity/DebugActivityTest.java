package com.lormevio.sports.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lormevio.sports.fitness.HomeTestSupport;
import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The debug screen switches the API base URL to a typed host and ends the session.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    private HomeTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new HomeTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void typedHostBecomesTheBaseUrlAndOpenScreensClose() {
        // Opened first so the test can see that confirming also finishes screens other than the
        // debug one.
        AboutUsActivity other = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();

        ((EditText) debug.findViewById(R.id.debug_edittext)).setText("127.0.0.1:18081");
        debug.findViewById(R.id.okBT).performClick();

        assertEquals("http://127.0.0.1:18081", ApiUrls.getInstance().getBaseUrl());
        assertTrue(debug.isFinishing());
        assertTrue(other.isFinishing());
    }
}
