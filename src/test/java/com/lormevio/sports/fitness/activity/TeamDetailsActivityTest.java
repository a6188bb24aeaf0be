/*
 * Tests TeamDetailsActivity and the screens around it against the TeamTestSupport server. RxJava's
 * computation scheduler is replaced with one that hands out workers of a TestScheduler, so the
 * chat poll fires only when tick advances that clock. pollsStarted counts those workers so tick
 * can wait until the polls are subscribed. One test takes two users from opening team mode through
 * an invitation and a chat to a poll that shows the other user's reminder. Others check the day
 * counter, the link from the user's own page, paging of former teammates, and that each reload
 * after a network error replaces the earlier chat poll.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.RequestDatas.TeamChatRecordRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.TeamChatRecordSimpleInfo;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.TryFitsApiService;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import apiserver.Account;
import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class TeamDetailsActivityTest {

    private TeamTestSupport support;
    /** Drives the 15 s chat poll. */
    private final TestScheduler clock = new TestScheduler();
    /** The chat polls started: each takes a worker of the clock. */
    private final AtomicInteger pollsStarted = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        support = new TeamTestSupport();
        // Every computation scheduler RxJava asks for is replaced, so the screens' interval timers
        // run on the test clock. now delegates to the same clock so scheduled times and the
        // current time agree.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> new Scheduler() {
            @Override
            public Worker createWorker() {
                pollsStarted.incrementAndGet();
                return clock.createWorker();
            }

            @Override
            public long now(TimeUnit unit) {
                return clock.now(unit);
            }
        });
    }

    @After
    public void tearDown() {
        // Resetting keeps the replaced scheduler from reaching the next test.
        RxJavaPlugins.reset();
        support.stop();
    }

    private TeamDetailsActivity openTeam(Account member) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("try://team?teamId=" + member.teamId))
                .setClass(support.context, TeamDetailsActivity.class);
        TeamDetailsActivity activity = Robolectric.buildActivity(TeamDetailsActivity.class, link).setup().get();
        waitFor(() -> activity.findViewById(R.id.cCommonView).getVisibility() == View.GONE);
        return activity;
    }

    private static int chatCount(TeamDetailsActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.chatRecyclerView)).getAdapter().getItemCount();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Advances the clock once the screens' polls (subscribed on an io thread) have started. */
    private void tick(int seconds, int polls) {
        // Waiting first matters, because advancing before a poll subscribes would leave its timer
        // counting from the later time. For example, tick(15, 2) waits for two workers and then
        // fires every poll due within the next 15 s.
        waitFor(() -> pollsStarted.get() >= polls);
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
    }

    /** Lets the main looper run for a while, long enough for a request to come back. */
    private static void settle() throws InterruptedException {
        // Ten rounds with a 30 ms sleep give the looper about 300 ms in all.
        for (int i = 0; i < 10; i++) {
            waitFor(() -> true);
            Thread.sleep(30);
        }
    }

    @Test
    public void oneOpensATeamTheOtherFindsAndInvitesThemAndBothChat() throws Exception {
        Account qiang = support.user("阿强", false);
        Account mei = support.user("小美", false);

        // 阿强 opens team mode on his own team screen.
        support.signIn(qiang);
        // Built with no extras, the screen shows the signed-in user's own team state.
        TeamDetailsActivity own = Robolectric.buildActivity(TeamDetailsActivity.class).setup().get();
        waitFor(() -> own.findViewById(R.id.aCommonView).getVisibility() == View.GONE);
        own.findViewById(R.id.openBt).performClick();
        View openView = own.findViewById(R.id.openView);
        // Team mode counts as open once openView shows and bCommonView has gone.
        waitFor(() -> openView.getVisibility() == View.VISIBLE && own.findViewById(R.id.bCommonView).getVisibility() == View.GONE);
        // The flag lives on the server's account object, so it shows that the request reached the
        // server.
        assertTrue(qiang.enableTeam);
        assertEquals("阿强", text(openView, R.id.aNameTv));

        // 小美 finds him among the matching users and invites him (opening team mode on the way).
        support.signIn(mei);
        FindTeammateActivity find = Robolectric.buildActivity(FindTeammateActivity.class).setup().get();
        RecyclerView matches = find.findViewById(R.id.recyclerview);
        waitFor(() -> matches.findViewHolderForAdapterPosition(0) != null);
        assertEquals("阿强", text(matches.findViewHolderForAdapterPosition(0).itemView, R.id.teammate_name));
        matches.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.teammate_invite).performClick();
        // The invite button starts ApplyForTeamActivity, and its intent is used here to build that
        // screen.
        Intent invite = shadowOf(find).getNextStartedActivity();
        ApplyForTeamActivity apply = Robolectric.buildActivity(ApplyForTeamActivity.class, invite).setup().get();
        waitFor(() -> apply.findViewById(R.id.toolbar_end_textview).isEnabled());
        apply.findViewById(R.id.toolbar_end_textview).performClick();
        // Waits for a dialog that already has its positive button before confirming.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        // The apply screen finishing marks the invitation as sent.
        waitFor(apply::isFinishing);

        // 阿强 accepts (through the API; NotificationCenterActivityTest accepts on the system page).
        support.signIn(qiang);
        // The invitation is stored in 阿强's invitation list; its id is accepted through the API,
        // which is expected to answer with code 10000.
        String invitationId = qiang.teamInvitations.get(0).get("id").getAsString();
        assertEquals(10000, support.api().acceptTeamsInvite(
                new com.pelrorex.tryfits.common.data.RequestDatas.AcceptTeamsInviteRequest(invitationId)).code);

        // Both see the running team; 阿强 writes, 小美 sees it and reminds him, his poll shows that.
        TeamDetailsActivity qiangTeam = openTeam(qiang);
        View running = qiangTeam.findViewById(R.id.runningView);
        assertEquals("阿强", text(running, R.id.aNameTv));
        assertEquals("小美", text(running, R.id.bNameTv));
        ((EditText) qiangTeam.findViewById(R.id.commentEdit)).setText("今天一起跑五公里");
        qiangTeam.findViewById(R.id.sendTv).performClick();
        // Sending adds the message to 阿强's chat list.
        waitFor(() -> chatCount(qiangTeam) == 1);

        support.signIn(mei);
        TeamDetailsActivity meiTeam = openTeam(mei);
        assertEquals("小美", text(meiTeam.findViewById(R.id.runningView), R.id.aNameTv));
        // The message is already in the list when 小美 opens the team.
        assertEquals(1, chatCount(meiTeam));
        meiTeam.findViewById(R.id.remindTv).performClick();
        // The reminder becomes the second chat record.
        waitFor(() -> chatCount(meiTeam) == 2);

        support.signIn(qiang);
        // 小美's screen is closed before the clock moves. tick then waits until two polls have
        // started and advances 15 s, and 阿强's list shows the reminder.
        meiTeam.finish();
        tick(15, 2);
        waitFor(() -> chatCount(qiangTeam) == 2);
        List<TeamChatRecordSimpleInfo> chat = support.api().fetchTeamChatRecords(new TeamChatRecordRequest(qiang.teamId, "", "")).data;
        assertEquals("今天一起跑五公里", chat.get(0).getContent());
        assertEquals(1, chat.get(1).getType());
        // The reminder is a type 1 record whose text names 阿强.
        assertTrue(chat.get(1).getContent().contains("阿强"));
    }

    @Test
    public void aNewTeamIsOnItsFirstDayOfSeven() {
        Account qiang = support.user("阿强", true);
        support.formTeam(support.user("小美", true), qiang);
        support.signIn(qiang);
        View progress = openTeam(qiang).findViewById(R.id.mTrainProgressView);
        // progress and max are fields of the view read by reflection; a new team shows 1 of 7.
        assertEquals("1/7", ReflectionHelpers.getField(progress, "progress") + "/" + ReflectionHelpers.getField(progress, "max"));
    }

    @Test
    public void theOwnUserPageOpensTheTeamScreenOnTheRunningTeam() {
        Account qiang = support.user("阿强", true);
        support.formTeam(support.user("小美", true), qiang);
        support.signIn(qiang);
        // SELF_ID_KEY set to true opens the page as the signed-in user's own page.
        Intent page = new Intent(support.context, UserActionActivity.class)
                .putExtra(UserActionActivity.USER_ID_KEY, qiang.id).putExtra(UserActionActivity.SELF_ID_KEY, true);
        UserActionActivity activity = Robolectric.buildActivity(UserActionActivity.class, page).setup().get();
        View team = activity.findViewById(R.id.teamViewGroup);
        // The team row gets its click listener only once the page has loaded, so the click waits
        // for it.
        waitFor(team::hasOnClickListeners);

        team.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeamDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The running type and the team id travel under the Team_Type and Team_Id_Tag extras.
        assertEquals(TeamDetailsActivity.TYPE_RUNNING, next.getIntExtra("Team_Type", -1));
        assertEquals(qiang.teamId, next.getStringExtra("Team_Id_Tag"));
    }

    @Test
    public void theOpenTeamPagesFormerTeammatesAndLeadsToFindingTeammates() {
        Account me = support.user("阿强", true);
        for (int i = 0; i < 25; i++) {
            // 25 former teammates make a first page of 20 and a second page of 5.
            me.formerTeammates.add(support.user("队友" + i, false).id);
        }
        support.signIn(me);
        Intent intent = new Intent(support.context, TeamDetailsActivity.class)
                .putExtra("Team_Type", TeamDetailsActivity.TYPE_OPEN).putExtra("User_Id_Tag", me.id);
        TeamDetailsActivity activity = Robolectric.buildActivity(TeamDetailsActivity.class, intent).setup().get();
        RecyclerView friends = activity.findViewById(R.id.oldfriendView);
        waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getItemCount() == 20);

        friends.scrollToPosition(19);
        waitFor(() -> friends.findViewHolderForAdapterPosition(19) != null);
        // A small scroll at the last row makes the list load the next page, which brings it to 25.
        friends.smoothScrollBy(0, 10);
        waitFor(() -> friends.getAdapter().getItemCount() == 25);

        // teamBt inside the open view leads to FindTeammateActivity.
        activity.findViewById(R.id.openView).findViewById(R.id.teamBt).performClick();
        assertEquals(FindTeammateActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNetworkErrorIsShownAndEachReloadReplacesTheChatPoll() throws Exception {
        Account qiang = support.user("阿强", true);
        Account mei = support.user("小美", true);
        support.formTeam(mei, qiang);
        support.say(mei, "早上好");
        support.signIn(qiang);
        AtomicInteger teamLoads = new AtomicInteger();
        AtomicInteger polls = new AtomicInteger();
        AtomicInteger chatLoads = new AtomicInteger();
        NetServiceImpl.setDelegate(null);
        TryFitsApiService api = support.api();
        NetServiceImpl.setDelegate(TeamTestSupport.answeringAfterTheMainLooperRan((TryFitsApiService) Proxy.newProxyInstance(TryFitsApiService.class.getClassLoader(),
                new Class[]{TryFitsApiService.class}, (proxy, method, args) -> {
                    // The first team-detail request gets a failure response with code -2 and
                    // message 网络不可用 and never reaches the server; later ones go through.
                    if (method.getName().equals("fetchTeamDetail") && teamLoads.getAndIncrement() == 0) {
                        AbsResponse<Object> offline = new AbsResponse<>();
                        offline.code = -2;
                        offline.msg = "网络不可用";
                        return offline;
                    }
                    // A chat request whose URL has sinceId followed by a digit, such as sinceId=7,
                    // counts as a poll. Every other call that reaches the server counts in
                    // chatLoads.
                    boolean poll = method.getName().equals("fetchTeamChatRecords")
                            && ((BaseRequest<?>) args[0]).getUrl().matches(".*sinceId=\\d.*");
                    // The count is taken in finally, so a call that throws is still counted.
                    try {
                        return method.invoke(api, args);
                    } catch (InvocationTargetException e) {
                        // Unwrapping rethrows the server call's own exception rather than the
                        // reflection wrapper.
                        throw e.getCause();
                    } finally {
                        (poll ? polls : chatLoads).incrementAndGet();
                    }
                })));

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("try://team?teamId=" + qiang.teamId))
                .setClass(support.context, TeamDetailsActivity.class);
        TeamDetailsActivity activity = Robolectric.buildActivity(TeamDetailsActivity.class, link).setup().get();
        View commonView = activity.findViewById(R.id.cCommonView);
        // The first load fails, so the status view shows the network error text.
        waitFor(() -> activity.getString(R.string.common_view_net_error).equals(text(commonView, R.id.common_view_message)));

        View retry = commonView.findViewById(R.id.common_view_retry);
        retry.performClick();
        // Retrying loads the team and its one message, 早上好.
        waitFor(() -> commonView.getVisibility() == View.GONE && chatCount(activity) == 1);
        // Five seconds after that first load, one poll is running.
        tick(5, 1);
        retry.performClick(); // a second load, e.g. a double tap on retry
        waitFor(() -> chatLoads.get() == 2);
        settle();
        tick(10, 2); // 15 s after the first load: its poll is gone
        settle();
        tick(5, 2); // 15 s after the second load
        // The first load's poll was due at 15 s. The second load came at 5 s, so its poll is due
        // at 20 s. Only one poll arrives, which shows the reload replaced the earlier one.
        waitFor(() -> polls.get() >= 1);
        settle();
        assertEquals(1, polls.get());
    }
}
