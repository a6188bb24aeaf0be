/*
 * Checks what GainActivity shows after one joined lesson and one posted training, both set up
 * through PlayTestSupport. Tapping rows opens dialogs: row 2, the first-training medal, opens an
 * AchievementDialog with the medal's name and description, and row 4 opens a different dialog that
 * names the medal.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
public class GainActivityTest {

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
    public void groupsShowWhatTheTrainingsEarnedEarnedMedalsOpenTheirDialog() {
        support.joinLesson();
        // One 60000 ms training with an empty exercise list is enough to earn the first-training
        // medal checked below.
        support.postTraining(60000, 2, "[]");
        GainActivity activity = Robolectric.buildActivity(GainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        // Two group titles and five medals.
        waitFor(() -> list.getAdapter().getItemCount() == 7);

        // Row positions count the group titles too, so adding or reordering groups shifts the rows
        // that are clicked.
        PlayTestSupport.row(list, 2).performClick();
        // getLatestDialog returns whichever dialog was shown last, so each click is checked
        // straight after it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AchievementDialog);
        assertEquals("初次训练", ((AchievementDialog) dialog).getAchievement().getName());
        assertEquals("参加课程、完成训练就能点亮",
                ((TextView) dialog.findViewById(R.id.achievement_dialog_description)).getText().toString());

        PlayTestSupport.row(list, 4).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("获取渐入佳境勋章", ((TextView) tip.findViewById(R.id.achievement_name)).getText().toString());
    }
}
