/*
 * Covers the questionnaire's last screen. Its start button must open home and close the earlier
 * questionnaire screens along with itself. Its list must show body fat as a whole percent.
 * BodyTestServer runs for both tests, and its report helper builds the BodyReport that is handed
 * in through the intent.
 */
package com.lormevio.sports.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.RequestDatas.ProfileV2Request;
import com.pelrorex.tryfits.common.data.ResponseDatas.BodyReport;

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
        // BasicInformationActivity and SportActivity are built and left open before the complete
        // screen, so the test can check that the start button finishes them too. SportActivity
        // receives a request with gender 1 under ProfileV2Request.Tag.
        BasicInformationActivity basic = Robolectric.buildActivity(BasicInformationActivity.class).setup().get();
        SportActivity sport = Robolectric.buildActivity(SportActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SportActivity.class).putExtra("ProfileV2Request.Tag", request)).setup().get();
        PagecompleteActivity complete = Robolectric.buildActivity(PagecompleteActivity.class).setup().get();

        complete.findViewById(R.id.startTv).performClick();

        // The next started activity must be HomeActivity, and all three questionnaire screens must
        // be finishing afterwards.
        assertEquals(HomeActivity.class.getName(), shadowOf(complete).getNextStartedActivity().getComponent().getClassName());
        assertTrue(basic.isFinishing());
        assertTrue(sport.isFinishing());
        assertTrue(complete.isFinishing());
    }

    @Test
    public void bodyFatShowsTheWholePercent() throws Exception {
        BodyReport report = BodyTestServer.report(0.29);
        PagecompleteActivity complete = Robolectric.buildActivity(PagecompleteActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PagecompleteActivity.class).putExtra(PagecompleteActivity.BODY_REPORT_TAG, report)).setup().get();

        RecyclerView list = complete.findViewById(R.id.mRecyclerView);
        // The list is measured 4000 pixels tall so that position 2 is laid out; otherwise
        // findViewHolderForAdapterPosition could return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        TextView bodyFat = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.gaugeValueTv);
        // A body fat of 0.29 becomes 0.29 × 100 = 29 and is shown with no decimals as 29%.
        assertEquals("29%", bodyFat.getText().toString());
    }
}
