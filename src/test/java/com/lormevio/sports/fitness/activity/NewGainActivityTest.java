/*
 * Checks the medal list screen against the server that PlayTestSupport runs. In the first test,
 * trainings are posted before the screen opens so that a medal is earned, and clicking that
 * medal's row opens the achievement dialog with the user's name. In the second test, the support
 * is stopped before the screen loads, and the screen must show the common network-error page with
 * its retry button.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.widget.AchievementDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewGainActivityTest {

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
    public void oneListWithTheUsersNameOnTheEarnedMedal() {
        // Three posted trainings are what earn the medal at row 2. The list count of 5 is checked
        // only after they are in.
        for (int i = 0; i < 3; i++) {
            support.postTraining(60000, 2, "[]");
        }
        NewGainActivity activity = Robolectric.buildActivity(NewGainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        // M_TRAIN3 is the third medal; three trainings earned it.
        PlayTestSupport.row(list, 2).performClick();
        AchievementDialog dialog = (AchievementDialog) ShadowDialog.getLatestDialog();
        assertEquals("渐入佳境", dialog.getAchievement().getName());
        assertEquals("小练", ((TextView) dialog.findViewById(R.id.achievement_dialog_user_name)).getText().toString());
    }

    @Test
    public void aNetworkErrorShowsTheRetryPage() {
        // The support is stopped first so that the screen's load fails. hold() and release()
        // bracket the activity's creation.
        support.stop();
        support.hold();
        NewGainActivity activity = Robolectric.buildActivity(NewGainActivity.class).setup().get();
        support.release();
        TextView message = activity.findViewById(R.id.commonView).findViewById(R.id.common_view_message);
        waitFor(() -> activity.getString(R.string.common_view_net_error).equals(message.getText().toString()));
        assertTrue(activity.findViewById(R.id.common_view_retry).isShown());
    }
}
