/*
 * Robolectric test that the custom-training screen's reset restarts the user's collected plan from
 * its first day. It collects L1001 and changes its training weekdays through the same service. It
 * then reads the schedule's first plan date as a yyyymmdd number, opens the screen, clicks reset
 * and reads that date again.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.lormevio.sports.fitness.HomeTestSupport;
import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.RequestDatas.CollectRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.LessonModifyRequest;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.TryFitsApiService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomTrainActivityTest {

    private HomeTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new HomeTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void resettingStartsThePlanAgainFromItsFirstDay() {
        TryFitsApiService api = NetServiceImpl.getInstance(support.context);
        api.collect(new CollectRequest("L1001"));
        // Training every day but today's weekday from tomorrow on: today's first day is kept as
        // done, so day 1 falls on the training day before tomorrow.
        LocalDate today = LocalDate.now();
        // Weekdays use java.time's DayOfWeek numbering, where Monday is 1 and Sunday is 7.
        List<Integer> days = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7));
        // Integer.valueOf makes remove drop the value, not the element at that index, leaving six
        // days.
        days.remove(Integer.valueOf(today.getDayOfWeek().getValue()));
        LessonModifyRequest change = new LessonModifyRequest("L1001");
        change.setDays(days);
        api.modifyLesson(change);
        // For example, if today is Wednesday (3), the days are 1,2,4,5,6,7, and the training day
        // before tomorrow is Tuesday, which is yesterday.
        assertEquals(dayNumber(today.minusDays(1)), firstDay(api));

        CustomTrainActivity activity = support.open(CustomTrainActivity.class, null);
        TextView lesson = activity.findViewById(R.id.customLessonTv);
        waitFor(() -> "当前方案：七天燃脂入门".equals(lesson.getText().toString()));
        activity.findViewById(R.id.customResetTv).performClick();
        waitFor(activity::isFinishing);
        assertEquals("方案已重置", ShadowToast.getTextOfLatestToast());
        // Tomorrow is always a training day, because only today's weekday was removed, so the
        // reset plan starts there.
        assertEquals(dayNumber(today.plusDays(1)), firstDay(api));
    }

    private static long firstDay(TryFitsApiService api) {
        // The first plan of the first stage is the plan's day 1.
        return api.fetchSchedule().data.getStages().get(0).getPlans().get(0).getDate();
    }

    private static long dayNumber(LocalDate date) {
        // Packs a date as yyyymmdd to compare with getDate: year Y, month 3, day 5 gives Y*10000 +
        // 300 + 5, ending in 0305.
        return date.getYear() * 10000L + date.getMonthValue() * 100L + date.getDayOfMonth();
    }
}
