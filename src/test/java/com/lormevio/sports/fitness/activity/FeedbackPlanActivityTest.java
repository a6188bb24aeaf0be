package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.RequestDatas.DataCenterRequest;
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

@RunWith(RobolectricTestRunner.class)
public class FeedbackPlanActivityTest {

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
    public void ratesAndPostsTheTrainingShowsTheGiftThenPublishesIt() {
        PlanTrains trains = new PlanTrains();
        trains.setLessonId(PlayTestSupport.LESSON);
        trains.setPlanId(PlayTestSupport.LESSON + "-1");
        trains.setDuration(150000);
        trains.setExercises("[{\"id\":\"squat\",\"type\":1,\"name\":\"深蹲\",\"count\":15}]");
        AppDatabase.getInstance(support.context).savePlanTrains(trains);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FeedbackPlanActivity.start(from, trains, "第1天", "今天的训练感觉怎么样？", null, 8, 150000, true);
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        FeedbackPlanActivity activity = Robolectric.buildActivity(FeedbackPlanActivity.class, intent).setup().get();

        // The title slides in after 800 ms; then submitting is possible and the totals roll.
        View submit = activity.findViewById(R.id.button_feedback_submit);
        waitFor(submit::isEnabled);
        assertEquals("+ 2", ((TextView) activity.findViewById(R.id.feedback_plan_user_time_add)).getText().toString());
        assertEquals("+ 20", ((TextView) activity.findViewById(R.id.feedback_plan_user_calorie_add)).getText().toString());
        activity.findViewById(R.id.item_moodface_view_3).performClick();
        assertEquals("正好，差不多是我的极限", ((TextView) activity.findViewById(R.id.feedback_plan_message)).getText().toString());
        submit.performClick();

        // The first training wins a gift.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult gift = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GiftActivity.class.getName(), gift.intent.getComponent().getClassName());
        assertEquals(GiftActivity.REQUEST_CODE, gift.requestCode);
        assertEquals(1, NetServiceImpl.getInstance(support.context).fetchDataCenter(new DataCenterRequest(20, null, null, 0)).data.getTotalCount());

        shadowOf(activity).receiveResult(gift.intent, Activity.RESULT_OK, null);
        waitFor(() -> activity.findViewById(R.id.feedback_plan_show_dynamic_submit) != null
                && activity.findViewById(R.id.feedback_plan_show_dynamic_submit).isClickable());
        activity.findViewById(R.id.feedback_plan_show_dynamic_submit).performClick();
        waitFor(activity::isFinishing);
        assertEquals(ActionShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
