/*
 * Exercises FeedbackPlanActivity on top of PlayTestSupport, whose context the tests share with
 * AppDatabase and NetServiceImpl and whose stop() runs after each test. open() stores a finished
 * training and starts the screen from the intent that FeedbackPlanActivity.start launches. Each
 * test waits for the submit button to become enabled before using it. It then follows one of three
 * paths: a successful post that leads to the gift screen and then the share screen; a failing post
 * answered by a retry; or a failing post deferred with the later button and sent when
 * SplashActivity next runs.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.widget.RollNumberSwitcher;
import com.lormevio.sports.fitness.widget.RollNumberSwitcherTest;
import com.pelrorex.tryfits.common.data.RequestDatas.DataCenterRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.DataCenterBean;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.db.entity.PlanTrains;
import com.pelrorex.tryfits.common.net.NetServiceImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedbackPlanActivityTest {

    /**
     * Created before and stopped after each test; its context is also handed to AppDatabase and
     * NetServiceImpl, which the tests read back to check what was stored and sent.
     */
    private PlayTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new PlayTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /** The feedback screen of a finished training of day 1, kept on the device as the player does. */
    private FeedbackPlanActivity open() {
        // The plan id is the lesson id followed by "-1". The 150000 ms duration, two and a half
        // minutes, is passed again to start() below.
        PlanTrains trains = new PlanTrains();
        trains.setLessonId(PlayTestSupport.LESSON);
        trains.setPlanId(PlayTestSupport.LESSON + "-1");
        trains.setDuration(150000);
        // One exercise with type 1 and a count of 15, stored as a JSON array string.
        trains.setExercises("[{\"id\":\"squat\",\"type\":1,\"name\":\"深蹲\",\"count\":15}]");
        // Saved before the screen opens; the later-button test waits for this table to become
        // empty once SplashActivity has sent the training.
        AppDatabase.getInstance(support.context).savePlanTrains(trains);
        // start() needs an activity to launch from. Its started intent is taken from that
        // activity's shadow and used to build the real screen, so the extras are exactly those
        // start() writes.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FeedbackPlanActivity.start(from, trains, "第1天", "今天的训练感觉怎么样？", null, 8, 150000, true);
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FeedbackPlanActivity.class, intent).setup().get();
    }

    /**
     * Picks the third face once the title is in and submits while the next two calls fail (the
     * send and its resend); the error panel comes up.
     */
    private View failToSubmit(FeedbackPlanActivity activity) {
        View submit = activity.findViewById(R.id.button_feedback_submit);
        waitFor(submit::isEnabled);
        activity.findViewById(R.id.item_moodface_view_3).performClick();
        // Armed only after the button is enabled, so the two failures land on the submit and its
        // resend and not on anything earlier.
        support.failCalls(2);
        submit.performClick();
        View panel = activity.findViewById(R.id.feedback_plan_error_submit_container);
        // The panel appears asynchronously, so the test waits for it instead of checking at once.
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        return panel;
    }

    @Test
    public void ratesAndPostsTheTrainingShowsTheGiftThenPublishesIt() {
        FeedbackPlanActivity activity = open();

        // The title slides in after 800 ms; then submitting is possible and the totals roll.
        View submit = activity.findViewById(R.id.button_feedback_submit);
        waitFor(submit::isEnabled);
        // Totals expected for one 150000 ms training: the time rises by 2 and the calories by 20.
        assertEquals("+ 2", ((TextView) activity.findViewById(R.id.feedback_plan_user_time_add)).getText().toString());
        assertEquals("+ 20", ((TextView) activity.findViewById(R.id.feedback_plan_user_calorie_add)).getText().toString());
        // The third face sets the message checked next; the later-button test expects this same
        // face to arrive as feedback value 2.
        activity.findViewById(R.id.item_moodface_view_3).performClick();
        assertEquals("正好，差不多是我的极限", ((TextView) activity.findViewById(R.id.feedback_plan_message)).getText().toString());
        submit.performClick();

        // The first training wins a gift.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // getNextStartedActivityForResult consumes the intent, so later checks see only screens
        // started after the gift.
        ShadowActivity.IntentForResult gift = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GiftActivity.class.getName(), gift.intent.getComponent().getClassName());
        assertEquals(GiftActivity.REQUEST_CODE, gift.requestCode);
        // A total count of 1 shows the training was posted exactly once by the time the gift
        // screen started.
        assertEquals(1, NetServiceImpl.getInstance(support.context).fetchDataCenter(new DataCenterRequest(20, null, null, 0)).data.getTotalCount());

        // Answering the gift with RESULT_OK brings up the publish button. The button may be
        // inflated late, so the wait checks it for null before asking whether it is clickable.
        shadowOf(activity).receiveResult(gift.intent, Activity.RESULT_OK, null);
        waitFor(() -> activity.findViewById(R.id.feedback_plan_show_dynamic_submit) != null
                && activity.findViewById(R.id.feedback_plan_show_dynamic_submit).isClickable());
        activity.findViewById(R.id.feedback_plan_show_dynamic_submit).performClick();
        // Publishing finishes this screen; the share screen is the next started activity.
        waitFor(activity::isFinishing);
        assertEquals(ActionShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSecondTrainingRollsTheTotalsOnFromTheFirst() {
        open();
        // Each open() stores a training and starts a screen, with no submit in between; the second
        // screen's count is expected to roll to 2.
        RollNumberSwitcher count = open().findViewById(R.id.feedback_plan_user_count);
        // The count rolls rather than being set at once, so the test polls the digit shown until
        // it reads 2.
        waitFor(() -> "2".equals(RollNumberSwitcherTest.shown(count)));
    }

    @Test
    public void aRetryThatGetsThroughTakesTheErrorPanelAway() {
        FeedbackPlanActivity activity = open();
        View panel = failToSubmit(activity);
        Button retry = activity.findViewById(R.id.button_feedback_retry);
        assertEquals("重新提交", retry.getText().toString());
        retry.performClick();
        // The retry goes through, so the gift screen starts; by then the panel must be gone.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void laterSendsTheTrainingWithItsMoodAtTheNextStart() {
        FeedbackPlanActivity activity = open();
        failToSubmit(activity);
        activity.findViewById(R.id.button_feedback_later).performClick();
        // Confirming the later dialog finishes the screen at once, so no wait is needed before the
        // assertion.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        assertTrue(activity.isFinishing());

        // Starting SplashActivity sends the kept training. Waiting for the table to empty marks
        // the send as done before the server is read.
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> AppDatabase.getInstance(support.context).getPlanTrains().isEmpty());
        DataCenterBean data = NetServiceImpl.getInstance(support.context).fetchDataCenter(new DataCenterRequest(20, null, null, 0)).data;
        assertEquals(1, data.getTotalCount());
        // The face picked in failToSubmit arrives with the training as feedback value 2.
        assertEquals(2, data.getList().get(0).getFeedback());
    }
}
