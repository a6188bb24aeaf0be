/*
 * Robolectric test of the data center list. It posts 21 trainings through PlayTestSupport, opens
 * the screen, and checks the totals row and the second page. It also checks that a record row
 * starts the record screen with that training's id.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataCenterActivityTest {

    private PlayTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new PlayTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void pagesThroughTheTrainingsWithTheirTotalsAndOpensARecord() {
        String newest = null;
        for (int i = 0; i < 21; i++) {
            // Each training lasts 120000 ms, which is two minutes; newest keeps the id of the last
            // one posted.
            newest = support.postTraining(120000, 1, "[]").getTrainId();
        }
        DataCenterActivity activity = Robolectric.buildActivity(DataCenterActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        // The totals, the first page of 20 and the load-more row.
        waitFor(() -> list.getAdapter().getItemCount() == 22);
        TextView minutes = PlayTestSupport.row(list, 0).findViewById(R.id.datacenter_total_duration);
        // 21 trainings × 120000 ms = 2520000 ms, which is 42 minutes.
        assertEquals("42\n分钟", minutes.getText().toString());

        PlayTestSupport.row(list, 21);
        // Reaching the load-more row fetches the one remaining training, so the count rises by one
        // to 23.
        waitFor(() -> list.getAdapter().getItemCount() == 23);

        PlayTestSupport.row(list, 1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainRecordsActivity.class.getName(), next.getComponent().getClassName());
        // Row 1, the first training under the totals, is the newest one, so the list runs newest
        // first.
        assertEquals(newest, next.getStringExtra("Records_ID"));
    }
}
