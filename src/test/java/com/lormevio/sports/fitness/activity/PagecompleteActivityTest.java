package com.lormevio.sports.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.RequestDatas.ProfileV2Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PagecompleteActivityTest {

    private BodyTestServer server;

    @Before
    public void setUp() throws Exception {
        server = new BodyTestServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startOpensHomeAndClosesTheQuestionnaire() throws Exception {
        ProfileV2Request request = new ProfileV2Request();
        request.setGender(1);
        BasicInformationActivity basic = Robolectric.buildActivity(BasicInformationActivity.class).setup().get();
        SportActivity sport = Robolectric.buildActivity(SportActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SportActivity.class).putExtra("ProfileV2Request.Tag", request)).setup().get();
        PagecompleteActivity complete = Robolectric.buildActivity(PagecompleteActivity.class).setup().get();

        complete.findViewById(R.id.startTv).performClick();

        assertEquals(HomeActivity.class.getName(), shadowOf(complete).getNextStartedActivity().getComponent().getClassName());
        assertTrue(basic.isFinishing());
        assertTrue(sport.isFinishing());
        assertTrue(complete.isFinishing());
    }
}
