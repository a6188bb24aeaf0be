/*
 * Drives the training player screen through the lesson's day-1 plan from the test server. setUp
 * signs in, joins the lesson and opens the screen on the first plan. The helpers click the
 * controller's buttons and wait for its state constants. Both tests first play to the feedback
 * point and then answer through the feedback list. One checks the hand-off to the feedback screen;
 * the other makes the upload fail once and retries it from the dialog.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.play.wedget.IPlayControllerView;
import com.pelrorex.tryfits.common.data.RequestDatas.LessonRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.Plan;
import com.pelrorex.tryfits.common.db.entity.PlanTrains;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.play.mvp.PlayControllerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayCenterActivityTest {

    private PlayTestSupport support;
    private PlayCenterActivity activity;
    private IPlayControllerView controller;

    @Before
    public void setUp() throws Exception {
        support = new PlayTestSupport();
        support.joinLesson();
        // Day 1: three actions, each followed by a rest, then the feedback point.
        Plan plan = NetServiceImpl.getInstance(support.context).fetchLesson(new LessonRequest(PlayTestSupport.LESSON, false))
                .data.getPlans().get(0);
        Intent intent = new Intent(support.context, PlayCenterActivity.class)
                .putExtra(PlayCenterActivity.EXTRA_PLAN_DATA, plan)
                .putExtra(PlayCenterActivity.EXTRA_LESSON_ID, PlayTestSupport.LESSON)
                .putExtra(PlayCenterActivity.EXTRA_INDEX, 0)
                .putExtra(PlayCenterActivity.EXTRA_IS_CUSTOM, false);
        activity = Robolectric.buildActivity(PlayCenterActivity.class, intent).setup().get();
        // The controller view is reached as the parent of its top container inside the player
        // view, so a layout change that moves that container breaks every click and state wait
        // below.
        controller = (IPlayControllerView) ((View) activity.findViewById(R.id.controlplayerview)).findViewById(R.id.play_top_container).getParent();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private void click(int id) {
        controller.findViewById(id).performClick();
    }

    private void state(int state) {
        // Ties each step to a controller state constant instead of a fixed delay.
        waitFor(() -> controller.getState() == state);
    }

    /** Plays the first action, skips its rest, then moves on with "next" to the feedback point. */
    private void playToTheFeedbackPoint() {
        state(PlayControllerView.STATE_PLAYING);
        // Pausing and resuming once runs the pause panel's restart button before the action ends.
        click(R.id.play_pause);
        state(PlayControllerView.STATE_PAUSED);
        click(R.id.segment_pause_restart);
        state(PlayControllerView.STATE_PLAYING);
        // Ending the playing media ends the first action, which puts the controller into its rest
        // state.
        IjkMediaPlayer.completeAll();
        state(PlayControllerView.STATE_REST);
        click(R.id.play_skip);
        // Four presses of next cover what remains of the day-1 plan after the first action and its
        // skipped rest; if that plan's steps change, this count must change too.
        for (int i = 0; i < 4; i++) {
            click(R.id.play_next);
        }
        state(PlayControllerView.STATE_FEEDBACK);
    }

    private void answer(int face) throws InterruptedException {
        RecyclerView faces = controller.findViewById(R.id.feedback_action_recyclerview);
        PlayTestSupport.row(faces, face).performClick();
        // The panel drops a tap that comes 50 ms (wall clock) or less after the last one, as no hand does.
        Thread.sleep(60);
        // After a face is picked, the same button that resumed play submits the answer.
        click(R.id.segment_pause_restart);
    }

    @Test
    public void playsThePlanSendsTheAnswerAndOpensTheFeedbackScreen() throws Exception {
        playToTheFeedbackPoint();
        answer(3);
        waitFor(activity::isFinishing);
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackPlanActivity.class.getName(), feedback.getComponent().getClassName());
        assertTrue(feedback.getBooleanExtra("isBorder", false));
        PlanTrains trains = feedback.getParcelableExtra(FeedbackPlanActivity.PLAN_DATA_EXTRA);
        // The plan id is the lesson id plus "-1" for day 1, here "L1001-1".
        assertEquals(PlayTestSupport.LESSON + "-1", trains.getPlanId());
        // The row position picked in answer() is the value stored, so face 3 appears as
        // "feedback":3 in the exercises JSON.
        assertTrue(trains.getExercises().contains("\"feedback\":3"));
    }

    @Test
    public void aFailedUploadIsSentAgainAndAnEasyAnswerAddsARound() throws Exception {
        playToTheFeedbackPoint();
        // The failure is installed only after reaching the feedback point, so the single failed
        // call is the one the answer sends, not a call made while playing.
        support.failCalls(1);
        answer(0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The dialog's positive button sends the upload again, and the failing proxy now passes
        // that call through to the real service.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        state(PlayControllerView.STATE_PLAYING);
        assertEquals("开合跳", ((TextView) controller.findViewById(R.id.state_progress_title)).getText().toString());
    }
}
