/*
 * Robolectric tests of the course list for one tag, served by HomeTestSupport's test server. open
 * passes the tag in the label extra. The tests then wait on the adapter's item count, reach far
 * rows to trigger paging, and check the common view's message or visibility. addYogaLessons copies
 * lesson L1004 into 55 lessons tagged 瑜伽, which gives a first page of 50 and then 55 once the last
 * row is reached. A server stopped before the first load gives the net-error page; a server
 * stopped before a later page gives a toast and keeps the list.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lormevio.sports.fitness.HomeTestSupport;
import com.lormevio.sports.fitness.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CourseIntroActivityTest {

    private HomeTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new HomeTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private CourseIntroActivity open(String tag) {
        // The tag travels in EXTRA_COURSE_LABEL, and the screen filters courses by it.
        Intent intent = new Intent(support.context, CourseIntroActivity.class).putExtra(CourseIntroActivity.EXTRA_COURSE_LABEL, tag);
        return support.open(CourseIntroActivity.class, intent);
    }

    private static String message(CourseIntroActivity activity) {
        // Reads the shared common view's text, which shows the empty and net-error messages.
        return ((TextView) activity.findViewById(R.id.common_view_message)).getText().toString();
    }

    @Test
    public void listsTheCoursesOfATagAndOpensOne() {
        CourseIntroActivity activity = open("减脂");
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        // The 减脂 tag matches two courses in the server store.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("七天燃脂入门", ((TextView) HomeTestSupport.row(list, 0).findViewById(R.id.courseNameTv)).getText().toString());
        // The first layout asked for the next page (the footer shows); it is empty and ends paging.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.commonView).getVisibility());
        // Row 1 is course L1002, so its id is the extra the detail screen receives.
        HomeTestSupport.row(list, 1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("L1002", detail.getStringExtra(CourseDetailActivity.EXTRA_COURSE_ID));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        addYogaLessons();
        CourseIntroActivity activity = open("瑜伽");
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 50);
        // Reaching row 49, the last of the first 50, asks for the next page; 55 minus 50 gives
        // five new rows, the last named 瑜伽 54.
        HomeTestSupport.row(list, 49);
        waitFor(() -> list.getAdapter().getItemCount() == 55);
        assertEquals("瑜伽 54", ((TextView) HomeTestSupport.row(list, 54).findViewById(R.id.courseNameTv)).getText().toString());
    }

    @Test
    public void aFailedNextPageKeepsTheLoadedList() {
        addYogaLessons();
        CourseIntroActivity activity = open("瑜伽");
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 50);
        // The server is stopped after the first page, so only the next-page request fails.
        support.server.stop();
        HomeTestSupport.row(list, 49);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.commonView).getVisibility());
        // The failure leaves the 50 loaded rows in place and the common view hidden.
        assertEquals(50, list.getAdapter().getItemCount());
    }

    @Test
    public void aTagWithoutCoursesShowsTheEmptyPage() {
        // Without addYogaLessons no lesson carries the 瑜伽 tag, so the first load comes back empty.
        support.hold();
        CourseIntroActivity activity = open("瑜伽");
        support.release();
        waitFor(() -> activity.getString(R.string.common_view_empty).equals(message(activity)));
    }

    @Test
    public void anUnreachableServerShowsTheNetworkError() {
        support.stop();
        CourseIntroActivity activity = open("减脂");
        waitFor(() -> activity.getString(R.string.common_view_net_error).equals(message(activity)));
    }

    /** 55 lessons tagged 瑜伽, Y0 to Y54, one more page than the first 50. */
    private void addYogaLessons() {
        for (int i = 0; i < 55; i++) {
            // deepCopy gives each new lesson its own JsonObject; editing the shared object would
            // change L1004 and every copy.
            JsonObject lesson = support.server.getStore().lessons.get("L1004").deepCopy();
            lesson.addProperty("id", "Y" + i);
            lesson.addProperty("name", "瑜伽 " + i);
            lesson.addProperty("tag", "瑜伽");
            // Keys Y0 to Y54 match each lesson's own id.
            support.server.getStore().lessons.put("Y" + i, lesson);
        }
    }
}
