/*
 * Opens HomeActivity against the test server from HomeTestSupport and switches to its course tab.
 * It checks that a tag starts CourseIntroActivity with that tag's label and that a course row
 * starts CourseDetailActivity with its id. A second case stops the server first and expects the
 * tab's network error message. Each test builds the activity through courseTab(), which sets the
 * controller that tearDown destroys.
 */
package com.lormevio.sports.fitness.fragments;

import static com.lormevio.sports.fitness.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lormevio.sports.fitness.HomeTestSupport;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.CourseDetailActivity;
import com.lormevio.sports.fitness.activity.CourseIntroActivity;
import com.lormevio.sports.fitness.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The course tab of Home: its tags open their course lists, its courses their detail.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {

    private HomeTestSupport support;
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() throws Exception {
        support = new HomeTestSupport();
    }

    @After
    public void tearDown() {
        // The activity is destroyed before the server stops. controller is set only by
        // courseTab(), so every test has to call it.
        controller.pause().stop().destroy();
        support.stop();
    }

    /**
     * Clicking the course radio button shows the fragment tagged Discover_TAG. Its root view is
     * returned so lookups stay inside that tab.
     */
    private View courseTab() {
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent(support.context, HomeActivity.class)).setup();
        ((RadioButton) controller.get().findViewById(R.id.courseRB)).performClick();
        return controller.get().getSupportFragmentManager().findFragmentByTag("Discover_TAG").getView();
    }

    @Test
    public void aTagOpensItsCoursesAndACourseItsDetail() {
        View tab = courseTab();
        HomeActivity home = controller.get();
        LinearLayout labels = tab.findViewById(R.id.labelContainer);
        RecyclerView courses = tab.findViewById(R.id.mRecyclerView);
        // Tags and courses load asynchronously from the server. The test waits until three tags
        // and two course rows are in before clicking anything.
        waitFor(() -> labels.getChildCount() == 3 && courses.getAdapter().getItemCount() == 2);

        // The second tag is expected to carry the label 增肌 in the started intent.
        labels.getChildAt(1).performClick();
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(CourseIntroActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("增肌", list.getStringExtra(CourseIntroActivity.EXTRA_COURSE_LABEL));

        View first = HomeTestSupport.row(courses, 0);
        assertEquals("七天燃脂入门", ((TextView) first.findViewById(R.id.courseNameTv)).getText().toString());
        first.performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("L1001", detail.getStringExtra(CourseDetailActivity.EXTRA_COURSE_ID));
    }

    @Test
    public void anUnreachableServerShowsTheNetworkError() {
        // The server is stopped before Home opens, so the tab's first load fails and the common
        // view has to show the network error text.
        support.stop();
        TextView message = courseTab().findViewById(R.id.commonView).findViewById(R.id.common_view_message);
        waitFor(() -> support.context.getString(R.string.common_view_net_error).equals(message.getText().toString()));
    }
}
