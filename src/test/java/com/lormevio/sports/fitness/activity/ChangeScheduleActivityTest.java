/*
 * Tests the weekly schedule screen against HomeTestSupport's server. With lesson L1001 collected,
 * seven day rows load. Unticking the two weekend rows and confirming saves the choice and closes
 * the screen, while unticking every row is refused. Without a collected lesson, or with the server
 * stopped, the common view shows its empty or network-error message. In those last two tests, hold
 * and release surround the opening of the screen.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lormevio.sports.fitness.HomeTestSupport;
import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.RequestDatas.CollectRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.LessonModifyInfo;
import com.pelrorex.tryfits.common.net.NetServiceImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChangeScheduleActivityTest {

    private HomeTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new HomeTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private ChangeScheduleActivity open() {
        // The screen needs no extras, so null is passed as the intent argument.
        return support.open(ChangeScheduleActivity.class, null);
    }

    private static String message(ChangeScheduleActivity activity) {
        // The common view's message text, which the last two tests compare with the empty and
        // network-error strings.
        return ((TextView) activity.findViewById(R.id.commonView).findViewById(R.id.common_view_message)).getText().toString();
    }

    private static void confirm(ChangeScheduleActivity activity) {
        // Confirm opens a dialog, and its positive button must also be clicked to submit.
        activity.findViewById(R.id.ConfirmTv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
    }

    @Test
    public void theUnTickedWeekendIsSavedAndTheScreenCloses() {
        NetServiceImpl.getInstance(support.context).collect(new CollectRequest("L1001"));
        ChangeScheduleActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        // The rows load asynchronously, and the count of seven covers a week with 周六 at index 5.
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        assertEquals("周六", ((TextView) HomeTestSupport.row(list, 5).findViewById(R.id.changeDayTv)).getText().toString());
        // Tapping rows 5 and 6 unticks the two weekend days.
        HomeTestSupport.row(list, 5).performClick();
        HomeTestSupport.row(list, 6).performClick();
        confirm(activity);
        waitFor(activity::isFinishing);
        assertEquals("修改方案成功", ShadowToast.getTextOfLatestToast());
        // The saved days are fetched back from the server: index 4, the day before Saturday, stays
        // selected, while 5 and 6 do not.
        List<LessonModifyInfo> days = NetServiceImpl.getInstance(support.context).fetchLessonModifyInfos().data;
        assertTrue(days.get(4).isSelected());
        assertFalse(days.get(5).isSelected());
        assertFalse(days.get(6).isSelected());
    }

    @Test
    public void noDayLeftIsRefusedAndTheScreenStays() {
        NetServiceImpl.getInstance(support.context).collect(new CollectRequest("L1001"));
        ChangeScheduleActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        // Clicking all seven rows leaves no day selected, which the screen refuses with a toast.
        for (int i = 0; i < 7; i++) {
            HomeTestSupport.row(list, i).performClick();
        }
        confirm(activity);
        waitFor(() -> "至少选择一天训练".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal keeps the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutAPlanTheListIsEmpty() {
        // No lesson is collected in this test, so the list has nothing to show.
        support.hold();
        ChangeScheduleActivity activity = open();
        support.release();
        waitFor(() -> activity.getString(R.string.common_view_empty).equals(message(activity)));
    }

    @Test
    public void anUnreachableServerShowsTheNetworkError() {
        // Stopping the server before the screen opens makes its first load fail.
        support.stop();
        support.hold();
        ChangeScheduleActivity activity = open();
        support.release();
        waitFor(() -> activity.getString(R.string.common_view_net_error).equals(message(activity)));
        // The network error also makes the retry button visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.common_view_retry).getVisibility());
    }
}
