/*
 * Covers two notification-center scenarios. In the first, one user likes and comments on another's
 * moment through the API, and the author's badge flags are refreshed. Opening the center then
 * shows the like and clears tab 0's flag while tab 1 keeps its dot. In the second, two users ask a
 * third to team up. He opens the center from HomeActivity's me tab, rejects one request, accepts
 * the other, and his profile then links to the shared running team. home is kept as a field so
 * that tearDown can pause, stop and destroy it before the support stops.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lormevio.sports.fitness.HomeTestSupport;
import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.RequestDatas.ApplyForTeamRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.CommentRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.MomentLikeRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.SimpleUserInfo;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.TryFitsApiService;
import com.pelrorex.tryfits.common.utils.MessageBadgeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import apiserver.Account;

/**
 * A user sees what another did to their moment: red dots from the server, the interaction tab's
 * list, and the dot going once the tab is read.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterActivityTest {

    private TeamTestSupport support;
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        support = new TeamTestSupport();
    }

    @After
    public void tearDown() {
        if (home != null) {
            home.pause().stop().destroy();
        }
        support.stop();
    }

    /**
     * The tab at index must have a custom view that holds R.id.tab_red; this returns that dot
     * view.
     */
    private static View dot(TabLayout tabs, int index) {
        return tabs.getTabAt(index).getCustomView().findViewById(R.id.tab_red);
    }

    @Test
    public void anotherUsersLikeAndCommentShowAsDotsAndTheReadTabLosesItsDot() {
        Account author = support.user("阿强", false);
        Account fan = support.user("小美", false);
        String id = ActionDetailActivityTest.moment(support, author, "晨跑", 0);
        support.signIn(fan);
        TryFitsApiService api = NetServiceImpl.getInstance(support.context);
        assertEquals(10000, api.likeMoment(new MomentLikeRequest(id, null)).code);
        assertEquals(10000, api.postComment(new CommentRequest(id, "好棒", null)).code);

        support.signIn(author);
        // The like and the comment must set flags 0 and 1 and leave flag 2 clear. The wait polls
        // because the flags do not change at once after update.
        MessageBadgeUtils.update(support.context, -1);
        waitFor(() -> MessageBadgeUtils.hasBadge(support.context, 0) && MessageBadgeUtils.hasBadge(support.context, 1));
        assertFalse(MessageBadgeUtils.hasBadge(support.context, 2));

        NotificationCenterActivity center = Robolectric.buildActivity(NotificationCenterActivity.class,
                new Intent(support.context, NotificationCenterActivity.class)).setup().get();
        TabLayout tabs = center.findViewById(R.id.notification_center_tablayout);
        assertEquals(View.VISIBLE, dot(tabs, 1).getVisibility());
        RecyclerView list = center.findViewById(R.id.message_recyclerview);
        // Loading the list clears flag 0, and tab 0's dot goes GONE with it. The list holds a
        // single row, which is the like.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && dot(tabs, 0).getVisibility() == View.GONE);
        // Measuring and laying out at 480 by 800 creates the row views, so getChildAt(0) returns a
        // row rather than null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("小美", ((TextView) list.getChildAt(0).findViewById(R.id.nameTv)).getText().toString());
        assertEquals("赞了你的动态", ((TextView) list.getChildAt(0).findViewById(R.id.contentTv)).getText().toString());

        // Reading tab 0 clears only its own flag. hasBadge(-1) is still true, and tab 1 keeps its
        // dot because its list was never read.
        assertFalse(MessageBadgeUtils.hasBadge(support.context, 0));
        assertTrue(MessageBadgeUtils.hasBadge(support.context, -1));
        assertEquals(View.VISIBLE, dot(tabs, 1).getVisibility());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theInvitedUserRejectsOneInvitationOnTheSystemPageAndAcceptsTheOtherIntoARunningTeam() {
        Account qiang = support.user("阿强", true);
        Account mei = support.user("小美", true);
        Account hua = support.user("阿花", true);
        support.signIn(mei);
        SimpleUserInfo target = new SimpleUserInfo();
        target.setUserId(qiang.id);
        ApplyForTeamActivity apply = Robolectric.buildActivity(ApplyForTeamActivity.class,
                new Intent(support.context, ApplyForTeamActivity.class).putExtra("SimpleUserInfo", target)).setup().get();
        waitFor(() -> apply.findViewById(R.id.toolbar_end_textview).isEnabled());
        ((EditText) apply.findViewById(R.id.content_edittext)).setText("一起跑步吧");
        apply.findViewById(R.id.toolbar_end_textview).performClick();
        // Waiting for isFinishing lets 小美's request finish before the session switches to 阿花.
        waitFor(apply::isFinishing);
        support.signIn(hua);
        // 阿花's request goes straight through the API. The system page must then hold two requests,
        // with hers in row 0.
        assertEquals(10000, support.api().applyForTeam(new ApplyForTeamRequest(qiang.id, "组队吗")).code);

        // 阿强 opens 消息 from the me tab, then its system page.
        support.signIn(qiang);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        ((RadioButton) home.get().findViewById(R.id.meRB)).performClick();
        // The me fragment is not there immediately after the radio click, so the test waits for
        // ME_TAG before reading its view.
        waitFor(() -> home.get().getSupportFragmentManager().findFragmentByTag("ME_TAG") != null);
        View me = home.get().getSupportFragmentManager().findFragmentByTag("ME_TAG").getView();
        me.findViewById(R.id.meMessageTv).performClick();
        // Robolectric records a started activity but does not launch it, so the center is built
        // from the intent that HomeActivity recorded.
        NotificationCenterActivity center = Robolectric.buildActivity(NotificationCenterActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        ((TabLayout) center.findViewById(R.id.notification_center_tablayout)).getTabAt(2).select();
        RecyclerView system = ((FragmentStatePagerAdapter) ((ViewPager) center.findViewById(R.id.notification_center_viewpager))
                .getAdapter()).getItem(2).getView().findViewById(R.id.message_recyclerview);
        waitFor(() -> system.getAdapter().getItemCount() == 2);

        View newest = HomeTestSupport.row(system, 0);
        assertEquals("阿花", text(newest, R.id.nameTv));
        // Rejecting removes the row and leaves both teamIds null, so no team is formed.
        newest.findViewById(R.id.inviteRejectTv).performClick();
        waitFor(() -> system.getAdapter().getItemCount() == 1);
        assertNull(qiang.teamId);
        assertNull(hua.teamId);
        View invitation = HomeTestSupport.row(system, 0);
        assertEquals("小美", text(invitation, R.id.nameTv));
        assertEquals("一起跑步吧", text(invitation, R.id.contentTv));
        // Accepting the remaining request puts 阿强 into 小美's team and empties the list.
        invitation.findViewById(R.id.inviteAcceptTv).performClick();
        waitFor(() -> system.getAdapter().getItemCount() == 0);
        assertEquals(mei.teamId, qiang.teamId);

        // His own profile's team row opens the team screen on the running team.
        me.findViewById(R.id.meAvatarImage).performClick();
        UserActionActivity profile = Robolectric.buildActivity(UserActionActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        View team = profile.findViewById(R.id.teamViewGroup);
        // The team row gets its click listener only after the profile has loaded, so the test
        // waits for the listener before clicking.
        waitFor(team::hasOnClickListeners);
        team.performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        // The extras must carry the running type and 阿强's new teamId. Here -1 is only the default
        // returned when Team_Type is absent.
        assertEquals(TeamDetailsActivity.TYPE_RUNNING, next.getIntExtra("Team_Type", -1));
        assertEquals(qiang.teamId, next.getStringExtra("Team_Id_Tag"));
    }
}
