/*
 * Checks the training-record screen against trainings posted through PlayTestSupport. One test
 * opens a training with three segments and reads the detail text of its rows. The other opens a
 * training with no segments and waits for the empty page. setUp builds a fresh support and
 * tearDown stops it, so no server or static state carries over from one test to the next.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrainRecordsActivityTest {

    private PlayTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new PlayTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * The screen takes the training to show from the "Records_ID" extra, and setup() runs it
     * through create, start and resume before the test reads any of its views.
     */
    private TrainRecordsActivity open(String recordsId) {
        Intent intent = new Intent(support.context, TrainRecordsActivity.class).putExtra("Records_ID", recordsId);
        return Robolectric.buildActivity(TrainRecordsActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheSegmentsOfAPostedTrainingWithTheAnswerGiven() {
        // The JSON holds three segments: a count of 15 squats, a 15-second rest and a feedback of
        // 4. The list should therefore reach 3 rows, and the first and last rows are the ones
        // asserted.
        String trainId = support.postTraining(95000, 2, "[{\"id\":\"squat\",\"type\":1,\"name\":\"深蹲\",\"count\":15},"
                + "{\"type\":2,\"name\":\"休息\",\"duration\":15},{\"type\":5,\"name\":\"训练反馈\",\"feedback\":4}]").getTrainId();
        TrainRecordsActivity activity = open(trainId);
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        // The rows come from a request answered off the main thread, so the main looper is run
        // until the adapter holds all three.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("15次", ((TextView) PlayTestSupport.row(list, 0).findViewById(R.id.item_records_detail)).getText().toString());
        assertEquals("反馈 4", ((TextView) PlayTestSupport.row(list, 2).findViewById(R.id.item_records_detail)).getText().toString());
        assertEquals("训练记录", activity.getTitle().toString());
    }

    @Test
    public void aTrainingWithoutSegmentsShowsTheEmptyPage() {
        String trainId = support.postTraining(1000, 0, "[]").getTrainId();
        support.hold();
        TrainRecordsActivity activity = open(trainId);
        support.release();
        View commonView = activity.findViewById(R.id.commonView);
        TextView message = commonView.findViewById(R.id.common_view_message);
        // The empty state is judged by the common view's message matching the app's empty string,
        // not by the list having no rows.
        waitFor(() -> activity.getString(R.string.common_view_empty).equals(message.getText().toString()));
        assertEquals(View.VISIBLE, commonView.getVisibility());
    }
}
