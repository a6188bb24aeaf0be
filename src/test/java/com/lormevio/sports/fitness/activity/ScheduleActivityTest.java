/*
 * Checks the training schedule screen through the HomeTestSupport harness. It covers a joined
 * lesson laid out as seven days, the today row and the other rows opening the course detail screen
 * with different extras, the toolbar menu's change and reset actions, the empty state without a
 * plan, and the network error. Each test builds a fresh harness in setUp and stops it in tearDown.
 * Collecting lesson L1001 through the network service before open is what gives the screen a plan
 * to show.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lormevio.sports.fitness.HomeTestSupport;
import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.RequestDatas.CollectRequest;
import com.pelrorex.tryfits.common.net.NetServiceImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

    private HomeTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new HomeTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private ScheduleActivity open() {
        return support.open(ScheduleActivity.class, null);
    }

    /**
     * Waits until the adapter holds seven rows, one per day, before returning the list. The
     * no-plan test reads the list directly instead, since its adapter has zero rows.
     */
    private static RecyclerView days(ScheduleActivity activity) {
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 7);
        return list;
    }

    @Test
    public void theJoinedLessonIsLaidOutByDaysAndTodayOpensToTrain() {
        NetServiceImpl.getInstance(support.context).collect(new CollectRequest("L1001"));
        ScheduleActivity activity = open();
        RecyclerView list = days(activity);
        assertEquals("七天燃脂入门", ((TextView) activity.findViewById(R.id.user_plan_name)).getText().toString());
        // Row 0 is today and carries its own label; later rows are labelled "Day n", so row 1
        // reads "Day 2".
        View today = HomeTestSupport.row(list, 0);
        assertEquals("今天", ((TextView) today.findViewById(R.id.scheduleDayTv)).getText().toString());
        assertEquals("第1天 开合跳训练", ((TextView) today.findViewById(R.id.schedulePlanTv)).getText().toString());
        assertEquals("Day 2", ((TextView) HomeTestSupport.row(list, 1).findViewById(R.id.scheduleDayTv)).getText().toString());

        // Today's row opens the detail screen with loading turned off and closes the schedule.
        today.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("L1001", detail.getStringExtra(CourseDetailActivity.EXTRA_COURSE_ID));
        assertEquals(false, detail.getBooleanExtra(CourseDetailActivity.EXTRA_LOAD_DATA, true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anotherDayOpensThatDaysPlan() {
        NetServiceImpl.getInstance(support.context).collect(new CollectRequest("L1001"));
        ScheduleActivity activity = open();
        // Row 2 opens the detail screen with loading turned on and its row index, 2, as the course
        // date.
        HomeTestSupport.row(days(activity), 2).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(true, detail.getBooleanExtra(CourseDetailActivity.EXTRA_LOAD_DATA, false));
        assertEquals(2, detail.getIntExtra(CourseDetailActivity.EXTRA_COURSE_DATE, -1));
    }

    @Test
    public void theMenuChangesOrResetsThePlan() {
        ScheduleActivity activity = open();
        // The menu items are looked up on the toolbar; this test joins no plan. The null check
        // only covers a missing toolbar view.
        MenuItem change = activity.findViewById(R.id.toolbar) == null ? null
                : ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.change_schedule);
        activity.onToolbarMenuItemClick(change);
        assertEquals(ChangeScheduleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        MenuItem reset = ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.reset_schedule);
        activity.onToolbarMenuItemClick(reset);
        // Reset asks for confirmation, and the positive button leads to the custom training
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        assertEquals(CustomTrainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAPlanThereAreNoDays() {
        ScheduleActivity activity = open();
        TextView name = activity.findViewById(R.id.user_plan_name);
        // Without a plan, the name area shows the no-plan label, the day-title list is hidden and
        // the adapter holds no rows.
        waitFor(() -> "还没有参加训练".equals(name.getText().toString()));
        assertEquals(View.GONE, activity.findViewById(R.id.middle_title_Recyclerview).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void anUnreachableServerShowsTheNetworkError() {
        // The server is stopped before the screen opens so that its load fails. hold and release
        // bracket the open, and the error text is awaited because it appears later.
        support.stop();
        support.hold();
        ScheduleActivity activity = open();
        support.release();
        TextView message = activity.findViewById(R.id.common_view_message);
        waitFor(() -> activity.getString(R.string.common_view_net_error).equals(message.getText().toString()));
    }
}
