/*
 * Checks HomeActivity's train tab against the test server. It covers the joined lesson row and its
 * detail, pull-to-refresh, and the network error. It also covers the startup dialog chain. An
 * update offer comes before the daily ad, and the ad has to be closed before team results, the
 * WeChat rebind and the killed-run tip appear. Achievements show without waiting for that chain.
 * Server state is set before openHome, through the store, the service or preferences, because Home
 * reads it on creation. The helpers find the dialog currently on screen by type or by text.
 */
package com.lormevio.sports.fitness.fragments;

import static com.lormevio.sports.fitness.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lormevio.sports.fitness.HomeTestSupport;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.CourseDetailActivity;
import com.lormevio.sports.fitness.activity.HomeActivity;
import com.lormevio.sports.fitness.widget.AchievementDialog;
import com.lormevio.sports.fitness.widget.dialog.AdDialog;
import com.lormevio.sports.fitness.widget.dialog.ConfirmDialog;
import com.lormevio.sports.fitness.widget.dialog.TeamResultDialog;
import com.pelrorex.tryfits.common.data.RequestDatas.CollectRequest;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;
import com.pelrorex.tryfits.common.widget.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import apiserver.Account;

/**
 * The train tab as Home shows it: the user's lesson, then its dialogs one after the other
 * (achievements beside them; update, ad, team day, WeChat rebind, killed run in turn).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTrainFragmentTest {

    /**
     * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000, used to date training records
     * yesterday.
     */
    private static final long DAY_MS = 24L * 3600 * 1000;

    private HomeTestSupport support;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        support = new HomeTestSupport();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        support.stop();
    }

    private void openHome() {
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent(support.context, HomeActivity.class)).setup();
        home = controller.get();
    }

    private <T extends Dialog> T shownDialog(Class<T> type) {
        // Robolectric's shown-dialog list also keeps dialogs already dismissed, so isShowing picks
        // out the one currently on screen. Returns null when none of that type is showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return type.cast(dialog);
            }
        }
        return null;
    }

    /** The day's ad pops up first; closing it goes on with the chain. */
    private void closeTheAd() {
        // The ad blocks the rest of the chain; these tests wait for it and dismiss it before
        // looking for later dialogs.
        waitFor(() -> shownDialog(AdDialog.class) != null);
        shownDialog(AdDialog.class).dismiss();
    }

    /**
     * Several tips share the ConfirmDialog class, so the one wanted is found by text anywhere in
     * its window.
     */
    private ConfirmDialog confirmDialogWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ConfirmDialog && dialog.isShowing() && dialog.getWindow() != null
                    && contains(dialog.getWindow().getDecorView(), text)) {
                return (ConfirmDialog) dialog;
            }
        }
        return null;
    }

    /**
     * Depth-first search of the view tree for a TextView whose text contains the given substring.
     */
    private static boolean contains(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (contains(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private RecyclerView trainList() {
        return home.getSupportFragmentManager().findFragmentByTag("TRAIN_TAG").getView().findViewById(R.id.mRecyclerView);
    }

    @Test
    public void showsTheJoinedLessonWithTodaysPlanWhichOpensIt() {
        // Joining lesson L1004 before Home opens gives the train tab a lesson to list.
        NetServiceImpl.getInstance(support.context).collect(new CollectRequest("L1004"));
        openHome();
        waitFor(() -> trainList().getAdapter().getItemCount() > 0
                && "核心塑形".equals(((TextView) HomeTestSupport.row(trainList(), 0).findViewById(R.id.lessonNameTv)).getText().toString()));
        View lesson = HomeTestSupport.row(trainList(), 0);
        // The joined lesson's plan for today is shown as its first day.
        assertEquals("第1天 平板支撑训练", ((TextView) lesson.findViewById(R.id.planNameTv)).getText().toString());
        lesson.performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("L1004", detail.getStringExtra(CourseDetailActivity.EXTRA_COURSE_ID));
    }

    @Test
    public void pullToRefreshKeepsSpinningUntilTheLessonAnswers() {
        NetServiceImpl.getInstance(support.context).collect(new CollectRequest("L1004"));
        openHome();
        waitFor(() -> trainList().getAdapter().getItemCount() > 0);
        SwipeRefreshLayout swipe = home.getSupportFragmentManager().findFragmentByTag("TRAIN_TAG").getView().findViewById(R.id.mSwipeRefreshLayout);
        // Responses are held from here until release, so the refresh below is still waiting on the
        // server while the spinner is checked.
        support.hold();
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the spinner stopped as the refresh started", swipe.isRefreshing());
        // Once the held response arrives, the spinner must stop.
        support.release();
        waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void anUnreachableServerShowsTheNetworkError() {
        // With the server stopped, the train tab's first load has to fail; hold and release wrap
        // the opening as in the refresh test.
        support.stop();
        support.hold();
        openHome();
        support.release();
        TextView message = home.getSupportFragmentManager().findFragmentByTag("TRAIN_TAG").getView()
                .findViewById(R.id.commonView).findViewById(R.id.common_view_message);
        waitFor(() -> home.getString(R.string.common_view_net_error).equals(message.getText().toString()));
    }

    @Test
    public void aNewAchievementShowsOnceAndIsMarkedSeen() {
        NetServiceImpl.getInstance(support.context).collect(new CollectRequest("L1004"));
        openHome();
        // Joining the lesson gives the account a new achievement, which shows without waiting for
        // the ad.
        waitFor(() -> shownDialog(AchievementDialog.class) != null);
        shownDialog(AchievementDialog.class).dismiss();
        // After the dialog is dismissed, the server must report no unseen achievements, which
        // shows the app marked this one seen.
        waitFor(() -> NetServiceImpl.getInstance(support.context).fetchAchievementInfos().data.isEmpty());
    }

    @Test
    public void theBoxAdPopsUpOnceADayAndOpensItsLink() {
        String adUrl = support.server.getBaseUrl() + "/files/ad.html";
        // A browser activity is registered for the ad's URL so the view intent sent on click
        // resolves to something.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(support.context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(adUrl)), browser);
        openHome();
        waitFor(() -> shownDialog(AdDialog.class) != null);
        // While the ad is showing, canShow is already false, so it will not appear again the same
        // day.
        assertFalse(AdDialog.canShow(home));
        shownDialog(AdDialog.class).findViewById(R.id.ad_image).performClick();
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(adUrl, link.getDataString());
    }

    @Test
    public void aNewerVersionOffersTheUpdateAndTheAdFollowsItsDismissal() {
        // An installed version of 0.9 is below the 1.0 the server offers, so the update dialog is
        // expected.
        shadowOf(support.context.getPackageManager()).getInternalMutablePackageInfo(support.context.getPackageName()).versionName = "0.9";
        openHome();
        waitFor(() -> shownDialog(UpdateDialog.class) != null);
        assertTrue(contains(shownDialog(UpdateDialog.class).getWindow().getDecorView(), "发现新版本 1.0"));
        // The ad waits until the update dialog is dismissed.
        assertEquals(null, shownDialog(AdDialog.class));
        shownDialog(UpdateDialog.class).dismiss();
        waitFor(() -> shownDialog(AdDialog.class) != null);
    }

    /**
     * Puts the signed-in user and the partner in team T1 and adds a yesterday training record for
     * each of them whose flag is set.
     */
    private void teamOf(Account partner, boolean meTrained, boolean partnerTrained) {
        support.me.teamId = "T1";
        partner.teamId = "T1";
        long yesterday = System.currentTimeMillis() - DAY_MS;
        if (meTrained) {
            support.server.getStore().sportRecords.add(train(support.me, yesterday));
        }
        if (partnerTrained) {
            support.server.getStore().sportRecords.add(train(partner, yesterday));
        }
    }

    private static JsonObject train(Account account, long time) {
        JsonObject record = new JsonObject();
        record.addProperty("userId", account.id);
        record.addProperty("kind", "train");
        record.addProperty("time", time);
        record.addProperty("minutes", 20);
        return record;
    }

    @Test
    public void aFailedTeamDayShowsTheTeamResult() {
        Account partner = support.user("小伙伴");
        // Only the partner trained yesterday, which makes the day a failure. The extra record for
        // today checks that only yesterday is settled.
        teamOf(partner, false, true);
        support.server.getStore().sportRecords.add(train(partner, System.currentTimeMillis()));
        openHome();
        closeTheAd();
        waitFor(() -> shownDialog(TeamResultDialog.class) != null);
        // The day settled is yesterday, when only the partner trained (and trained again today).
        TeamResultDialog result = shownDialog(TeamResultDialog.class);
        assertEquals("昨日未训练", ((TextView) result.findViewById(R.id.team_result_self).findViewById(R.id.team_user_status)).getText().toString());
        assertEquals("昨日已训练", ((TextView) result.findViewById(R.id.team_result_partner).findViewById(R.id.team_user_status)).getText().toString());
    }

    @Test
    public void aTeamDayBothTrainedShowsTheTaskDone() {
        teamOf(support.user("小伙伴"), true, true);
        openHome();
        closeTheAd();
        waitFor(() -> confirmDialogWith("任务完成") != null);
        // When both trained, a task-done tip shows instead of the team result dialog.
        assertEquals(null, shownDialog(TeamResultDialog.class));
    }

    @Test
    public void aTeamDaySettledAfterTheChainShowsOnTheNextRefresh() {
        // The chain ends at the killed-run tip while there is no team yet.
        PreferenceUtils2.getInstance(support.context).put("TRY_KILLED_KEY", true);
        openHome();
        closeTheAd();
        waitFor(() -> confirmDialogWith("后台保护名单") != null);
        // The team is formed only after the chain has ended, so the result can come only from the
        // refresh on resume.
        teamOf(support.user("小伙伴"), true, true);
        controller.pause().resume();
        waitFor(() -> confirmDialogWith("任务完成") != null);
    }

    @Test
    public void anExpiredWeixinBindingIsBoundAgain() {
        // An expiry time of 1 ms after the epoch lies in the past, so this binding counts as
        // expired.
        support.me.sns.put(7, "old-open-id");
        support.me.snsExpireTimes.put(7, 1L);
        openHome();
        closeTheAd();
        waitFor(() -> confirmDialogWith("微信已过期") != null);
        ConfirmDialog bind = confirmDialogWith("微信已过期");
        bind.findViewById(R.id.dialog_single_button).performClick();
        // After the bind button is clicked, the stored expiry must move past now and the dialog
        // must close.
        waitFor(() -> support.me.snsExpireTimes.get(7) > System.currentTimeMillis());
        assertFalse(bind.isShowing());
    }

    @Test
    public void aRunKilledByTheSystemIsToldOnce() {
        // This flag makes the chain end at the killed-run tip.
        PreferenceUtils2.getInstance(support.context).put("TRY_KILLED_KEY", true);
        openHome();
        closeTheAd();
        waitFor(() -> confirmDialogWith("后台保护名单") != null);
        // After the tip shows, no killed run id is left stored, so the tip will not come up again.
        assertEquals(null, AppDatabase.getInstance(support.context).getKilledRunId());
    }
}
