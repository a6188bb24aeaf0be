/*
 * Seeds accounts, moments and sport records straight into the in-process server's store, signs in
 * as a visitor or owner, and opens the profile, fans list or achievements screen with Robolectric.
 * Each screen loads over the API through TeamTestSupport's proxy, which holds background requests
 * until the main looper has run. So every check first calls waitFor, which runs the looper until
 * the expected text or count appears. Lists are measured and laid out by hand before their rows
 * are read.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.RequestDatas.FollowRequest;
import com.pelrorex.tryfits.common.net.NetServiceImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import apiserver.Account;

/**
 * Another user's profile: their numbers and badges from the server, following them, their
 * moments tab, and their fans in pages.
 */
@RunWith(RobolectricTestRunner.class)
public class UserActionActivityTest {

    /**
     * Each test gets a new TeamTestSupport: its constructor clears the API singletons, starts a
     * new server and points the app's base URL at it.
     */
    private TeamTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new TeamTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * Lays the list out at a fixed 480 by 20000 pixels so that the rows the tests read are created
     * as children, with getChildAt(0) being the first row.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        return list;
    }

    @Test
    public void aVisitorFollowsFromTheProfileAndSeesTheMomentsAndFans() {
        Account owner = support.user("阿强", false);
        Account visitor = support.user("小美", false);
        // Two moments by the owner; the moments tab later shows the second one first.
        ActionDetailActivityTest.moment(support, owner, "第一条", 0);
        ActionDetailActivityTest.moment(support, owner, "第二条", 0);
        JsonObject record = new JsonObject();
        record.addProperty("userId", owner.id);
        record.addProperty("kind", "train");
        record.addProperty("time", System.currentTimeMillis());
        record.addProperty("minutes", 30);
        record.addProperty("calorie", 200);
        // The record goes into the store directly. One 30-minute, 200-calorie training done now is
        // what the profile shows as 200 calories and 1 training day.
        support.server.getStore().sportRecords.add(record);

        support.signIn(visitor);
        Intent intent = new Intent(support.context, UserActionActivity.class).putExtra(UserActionActivity.USER_ID_KEY, owner.id);
        UserActionActivity profile = Robolectric.buildActivity(UserActionActivity.class, intent).setup().get();
        TextView fans = profile.findViewById(R.id.usermomentFanTv);
        // The fan count reading "0 粉丝" shows the profile data has been applied, so the other
        // fields can be read without their own waits.
        waitFor(() -> "0 粉丝".equals(fans.getText().toString()));
        assertEquals("阿强", ((TextView) profile.findViewById(R.id.nameTv)).getText().toString());
        assertEquals("200", ((TextView) profile.findViewById(R.id.usercalorieTv)).getText().toString());
        assertEquals("1", ((TextView) profile.findViewById(R.id.trainDaysTv)).getText().toString());

        TextView follow = profile.findViewById(R.id.followStatusTv);
        assertEquals("关注", follow.getText().toString());
        // Following goes through the API, so the wait needs both the fan count to reach 1 and the
        // button to read "已关注".
        follow.performClick();
        waitFor(() -> "1 粉丝".equals(fans.getText().toString()) && "已关注".equals(follow.getText().toString()));

        RecyclerView moments = profile.findViewById(R.id.user_docs_recyclerview);
        // The moments tab sets its adapter later, so the wait also covers a null adapter.
        waitFor(() -> moments.getAdapter() != null && moments.getAdapter().getItemCount() >= 2);
        assertEquals("第二条", ((TextView) laidOut(moments).getChildAt(0).findViewById(R.id.search_item_title)).getText().toString());

        fans.performClick();
        // Robolectric only records the started activity, so the test builds the fans screen itself
        // from the recorded intent.
        Intent fansIntent = shadowOf(profile).getNextStartedActivity();
        FansOrFollowActivity fansList = Robolectric.buildActivity(FansOrFollowActivity.class, fansIntent).setup().get();
        RecyclerView list = fansList.findViewById(R.id.recyclerview);
        // Two items: the visitor as the only fan, plus the loading footer, as in the paging test
        // below.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("小美", ((TextView) laidOut(list).getChildAt(0).findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void theProfileShowsTheLatestTrainingOrNone() {
        Account owner = support.user("阿强", false);
        Account visitor = support.user("小美", false);
        // Two trainings, 26 hours and 2 hours ago; the profile should show the later one as
        // "2小时前".
        for (int hours : new int[] {26, 2}) {
            JsonObject record = new JsonObject();
            record.addProperty("userId", owner.id);
            record.addProperty("kind", "train");
            record.addProperty("time", System.currentTimeMillis() - hours * 3600_000L);
            record.addProperty("minutes", 30);
            support.server.getStore().sportRecords.add(record);
        }
        support.signIn(visitor);
        assertEquals("2小时前", trainTime(owner));
        // The visitor has no records, so the same field shows "-".
        assertEquals("-", trainTime(visitor));
    }

    /**
     * Opens the given user's profile and waits only until the fan count has any text, taking that
     * as the sign that the profile answer has been applied before the training time is read.
     */
    private String trainTime(Account user) {
        Intent intent = new Intent(support.context, UserActionActivity.class).putExtra(UserActionActivity.USER_ID_KEY, user.id);
        UserActionActivity profile = Robolectric.buildActivity(UserActionActivity.class, intent).setup().get();
        TextView fans = profile.findViewById(R.id.usermomentFanTv);
        waitFor(() -> fans.getText().length() > 0);
        return ((TextView) profile.findViewById(R.id.traintimeTv)).getText().toString();
    }

    @Test
    public void aVisitorOpensTheOwnersAchievementsFromTheProfile() {
        Account owner = support.user("阿强", false);
        JsonObject record = new JsonObject();
        record.addProperty("userId", owner.id);
        record.addProperty("kind", "train");
        record.addProperty("time", System.currentTimeMillis());
        record.addProperty("minutes", 30);
        support.server.getStore().sportRecords.add(record);
        support.signIn(support.user("小美", false));
        ActivityController<UserActionActivity> profile = Robolectric.buildActivity(UserActionActivity.class,
                new Intent(support.context, UserActionActivity.class).putExtra(UserActionActivity.USER_ID_KEY, owner.id)).setup();
        RecyclerView achievementRow = profile.get().findViewById(R.id.machieveRecyclerView);
        // A set adapter on the achievement row shows that the profile has loaded before the click.
        waitFor(() -> achievementRow.getAdapter() != null);
        profile.get().findViewById(R.id.actionAchieveView).performClick();
        Intent intent = shadowOf(profile.get()).getNextStartedActivity();
        assertEquals(AchievementActivity.class.getName(), intent.getComponent().getClassName());
        // The userId extra carries the owner's id, so the achievements shown are the owner's and
        // not those of the signed-in visitor.
        assertEquals(owner.id, intent.getStringExtra("userId"));

        // The owner's 30 minutes reach the first of the three levels only.
        ActivityController<AchievementActivity> achievements = Robolectric.buildActivity(AchievementActivity.class, intent).setup();
        assertEquals("阿强的成就", ((TextView) achievements.get().findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView list = achievements.get().findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        laidOut(list);
        assertEquals("运动新人", ((TextView) list.getChildAt(0).findViewById(R.id.achievement_name)).getText().toString());
        // An alpha of 1 marks a reached level and 0.3 marks one not reached.
        assertEquals(1f, list.getChildAt(0).findViewById(R.id.achievement_image).getAlpha(), 0f);
        assertEquals(0.3f, list.getChildAt(1).findViewById(R.id.achievement_image).getAlpha(), 0f);
        achievements.destroy();
        profile.destroy();
    }

    @Test
    public void fansComeInPagesAndAreFollowedBackFromTheList() {
        Account owner = support.user("阿强", false);
        // Twenty-five new users each sign in and follow the owner through the API; 10000 is the
        // success code checked.
        for (int i = 0; i < 25; i++) {
            support.signIn(support.user("粉丝" + i, false));
            assertEquals(10000, NetServiceImpl.getInstance(support.context).follow(new FollowRequest(owner.id)).code);
        }
        support.signIn(owner);
        FansOrFollowActivity fansList = Robolectric.buildActivity(FansOrFollowActivity.class, new Intent(support.context, FansOrFollowActivity.class)
                .putExtra("isFans", true).putExtra("userId", owner.id)).setup().get();
        RecyclerView list = fansList.findViewById(R.id.recyclerview);
        // 20 fans and the loading footer; shown, the footer brings the last 5.
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        laidOut(list);
        // Laying the list out shows the footer, which requests the next page: 20 + 5 fans plus the
        // footer make 26.
        waitFor(() -> list.getAdapter().getItemCount() == 26);

        TextView followBack = laidOut(list).getChildAt(0).findViewById(R.id.user_follow_state);
        // The owner follows none of the fans, so the first row offers "关注"; clicking it follows
        // back, and the row should turn to "互相关注".
        assertEquals("关注", followBack.getText().toString());
        followBack.performClick();
        // The list is laid out again on every poll so that the rebound first row is read after the
        // answer arrives.
        waitFor(() -> "互相关注".equals(((TextView) laidOut(list).getChildAt(0).findViewById(R.id.user_follow_state)).getText().toString()));
    }

    @Test
    public void theFollowingListUnfollowsAfterAConfirmation() {
        Account owner = support.user("小美", false);
        Account followed = support.user("阿强", false);
        support.signIn(owner);
        assertEquals(10000, NetServiceImpl.getInstance(support.context).follow(new FollowRequest(followed.id)).code);
        FansOrFollowActivity following = Robolectric.buildActivity(FansOrFollowActivity.class, new Intent(support.context, FansOrFollowActivity.class)
                .putExtra("isFans", false).putExtra("userId", owner.id)).setup().get();
        RecyclerView list = following.findViewById(R.id.recyclerview);
        // One followed user plus the loading footer.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        TextView state = laidOut(list).getChildAt(0).findViewById(R.id.user_follow_state);
        assertEquals("已关注", state.getText().toString());
        state.performClick();
        // Clicking the state only opens a confirmation dialog; the unfollow is sent when its
        // positive button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        waitFor(() -> "关注".equals(((TextView) laidOut(list).getChildAt(0).findViewById(R.id.user_follow_state)).getText().toString()));
    }
}
