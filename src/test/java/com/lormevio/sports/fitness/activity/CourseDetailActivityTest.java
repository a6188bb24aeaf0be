/*
 * Robolectric tests that drive the course detail screen against the test server owned by a
 * HomeTestSupport, which is created before each test and stopped after it. Most tests open lesson
 * L1004 through openLesson, wait in list for the four-row plan list, then click views. They check
 * the toolbar title, toasts, dialogs, started intents and what the shared NetServiceImpl reports
 * back from the server. Row 0 is the head row, which holds the join button and the barrage view;
 * the later rows are actions. The error test stops and holds the support before the screen opens,
 * and releases it afterwards.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.sports.fitness.HomeTestSupport;
import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.RequestDatas.CollectRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.Plan;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.utils.FileUriUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailActivityTest {

    /**
     * Built fresh for each test; every helper reaches the context and the server through it.
     */
    private HomeTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new HomeTestSupport();
    }

    @After
    public void tearDown() {
        // The network-error test also calls stop itself before opening, so stop runs twice in that
        // test.
        support.stop();
    }

    private CourseDetailActivity open(Intent intent) {
        return support.open(CourseDetailActivity.class, intent);
    }

    private CourseDetailActivity openLesson(String id) {
        // Only the course id is set, so the screen loads the whole plan itself; the day-view test
        // adds the load flag and a date.
        return open(new Intent(support.context, CourseDetailActivity.class).putExtra(CourseDetailActivity.EXTRA_COURSE_ID, id));
    }

    private static RecyclerView list(CourseDetailActivity activity) {
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        // Returns only after the adapter holds four rows, so callers can index rows 0 to 3 without
        // racing the load.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        return list;
    }

    private static ViewGroup barrages(RecyclerView list) {
        // Row 0 is the head row, and the barrage container lives inside it.
        return HomeTestSupport.row(list, 0).findViewById(R.id.barrageView);
    }

    private static String title(CourseDetailActivity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void showsThePlanWithItsActionsJoinsAndQuits() {
        CourseDetailActivity activity = openLesson("L1004");
        RecyclerView list = list(activity);
        assertEquals("第1天 平板支撑训练", title(activity));
        assertEquals("卷腹", ((TextView) HomeTestSupport.row(list, 2).findViewById(R.id.actionNameTv)).getText().toString());
        // Before joining, the start controls stay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.startPlanGroup).getVisibility());

        // Joining from the head row shows the start group once the server answers, and the server
        // then reports L1004 as the user's custom lesson.
        HomeTestSupport.row(list, 0).findViewById(R.id.joinTv).performClick();
        waitFor(() -> activity.findViewById(R.id.startPlanGroup).getVisibility() == View.VISIBLE);
        assertEquals("参加成功", ShadowToast.getTextOfLatestToast());
        assertEquals("L1004", NetServiceImpl.getInstance(support.context).fetchUserLesson().data.getCustom().getLessonId());

        // The more button opens an action sheet whose first item quits the plan; afterwards the
        // custom lesson is null and the start group hides again.
        activity.findViewById(R.id.moreImageView).performClick();
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_items);
        assertEquals("退出训练", ((TextView) items.getChildAt(0)).getText().toString());
        items.getChildAt(0).performClick();
        waitFor(() -> activity.findViewById(R.id.startPlanGroup).getVisibility() == View.GONE);
        assertEquals(null, NetServiceImpl.getInstance(support.context).fetchUserLesson().data.getCustom());
    }

    @Test
    public void barragesComeUpOverTheCover() {
        CourseDetailActivity activity = openLesson("L1004");
        RecyclerView list = list(activity);
        // The head row is bound again when the barrages come, so it is looked up each time.
        waitFor(() -> barrages(list).getChildCount() > 0);
        assertEquals("今天也要加油", ((TextView) barrages(list).getChildAt(0)).getText().toString());
    }

    @Test
    public void anActionOpensItsVideoInPlace() {
        CourseDetailActivity activity = openLesson("L1004");
        View action = HomeTestSupport.row(list(activity), 1);
        action.performClick();
        // The player view belongs to the clicked row itself, so playback is checked on that row.
        assertEquals(View.VISIBLE, action.findViewById(R.id.actionPlayerView).getVisibility());
    }

    @Test
    public void theMusicButtonOpensThePlansMusic() {
        CourseDetailActivity activity = openLesson("L1004");
        // Called only to wait for the plan to load, so the music button has a plan whose bgm id it
        // can send.
        list(activity);
        activity.findViewById(R.id.muiscImageView).performClick();
        Intent music = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicDisplayActivity.class.getName(), music.getComponent().getClassName());
        // The plan's background music id, B1, is passed under the current_bgm_id extra.
        assertEquals("B1", music.getStringExtra("current_bgm_id"));
    }

    /** Off WiFi the download is confirmed first. */
    private static Dialog downloadDialog() {
        // Scans every dialog shown so far and returns the first one still showing that has a
        // positive button; it returns null until the confirmation appears, and the waitFor polls
        // on that.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.dialog_positive_button) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void startingDownloadsThePlansFilesThenPlays() {
        // Collecting L1004 first means the start group becomes visible after loading without a
        // join click, as the next wait expects.
        NetServiceImpl.getInstance(support.context).collect(new CollectRequest("L1004"));
        CourseDetailActivity activity = openLesson("L1004");
        list(activity);
        waitFor(() -> activity.findViewById(R.id.startPlanGroup).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.startPlanView).performClick();
        waitFor(() -> downloadDialog() != null);
        // After the confirmation, the test waits for the next started activity; by then the video
        // file and the bgm B1 must already be on disk.
        downloadDialog().findViewById(R.id.dialog_positive_button).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayCenterActivity.class.getName(), play.getComponent().getClassName());
        Plan plan = play.getParcelableExtra(PlayCenterActivity.EXTRA_PLAN_DATA);
        // The plan handed to the player is the day with id L1004-1.
        assertEquals("L1004-1", plan.getId());
        assertTrue(FileUriUtils.getLocalFile(support.context, support.server.getBaseUrl() + "/media/plank.mp4").exists());
        assertTrue(AppDatabase.getInstance(support.context).isBgmDownloaded("B1"));
        // The detail screen finishes itself once it has launched the player.
        assertTrue(activity.isFinishing());
        // The plans' index counts from 0: the player names the first day 第1天.
        PlayCenterActivity player = support.open(PlayCenterActivity.class, play);
        assertEquals("第1天", ((TextView) player.findViewById(R.id.play_subtitle)).getText().toString());
    }

    @Test
    public void aDayOfThePlanIsShownWithoutStart() {
        // The load flag with date 1 shows the plan's second day (index 1) and keeps the start
        // controls hidden.
        CourseDetailActivity activity = open(new Intent(support.context, CourseDetailActivity.class)
                .putExtra(CourseDetailActivity.EXTRA_COURSE_ID, "L1004")
                .putExtra(CourseDetailActivity.EXTRA_LOAD_DATA, true)
                .putExtra(CourseDetailActivity.EXTRA_COURSE_DATE, 1));
        waitFor(() -> "第2天 卷腹训练".equals(title(activity)));
        assertEquals(View.GONE, activity.findViewById(R.id.startPlanGroup).getVisibility());
    }

    @Test
    public void anUnreachableServerShowsTheNetworkError() {
        // The support is stopped and held before launch and released after, so the first load
        // fails and the common view shows the net-error string.
        support.stop();
        support.hold();
        CourseDetailActivity activity = openLesson("L1004");
        support.release();
        TextView message = activity.findViewById(R.id.common_view_message);
        waitFor(() -> activity.getString(R.string.common_view_net_error).equals(message.getText().toString()));
    }
}
