/*
 * Builds sport records directly in the test server's store, follows one user and checks the week
 * rank and the share card it starts. record() stamps each record with the current time so it falls
 * in the current week. The share card reads its data from statics on RankShareActivity, which
 * tearDown clears.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.RequestDatas.FollowRequest;
import com.pelrorex.tryfits.common.data.Enum.SubRankType;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.viewmodel.RankHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import apiserver.Account;

/**
 * The week rank among the user and the users they follow, from the runs and trainings stored on
 * the server, and the share card it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {

    private TeamTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new TeamTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
        // The rank page hands the card its data in statics.
        RankShareActivity.imagePath = null;
        RankShareActivity.rankResponse = null;
        RankShareActivity.myRankItem = null;
    }

    private void record(Account user, String kind, int minutes, double distance) {
        JsonObject record = new JsonObject();
        record.addProperty("userId", user.id);
        record.addProperty("kind", kind);
        record.addProperty("time", System.currentTimeMillis());
        record.addProperty("minutes", minutes);
        record.addProperty("distance", distance);
        // Calories are ten per minute; for example, 30 minutes gives 300.
        record.addProperty("calorie", minutes * 10);
        support.server.getStore().sportRecords.add(record);
    }

    @Test
    public void theWeekRankListsFollowedRunnersAndOpensTheShareCard() {
        Account runner = support.user("阿强", false);
        Account self = support.user("小美", false);
        Account stranger = support.user("路人", false);
        record(runner, "run", 30, 5.2);
        // The stranger runs farther but is not followed, and the signed-in user only trains, so
        // the expected single row is the followed runner alone.
        record(stranger, "run", 60, 10);
        record(self, "train", 45, 0);
        support.signIn(self);
        // The follow is made and checked before the rank page is built.
        assertEquals(10000, NetServiceImpl.getInstance(support.context).follow(new FollowRequest(runner.id)).code);

        RankActivity rank = Robolectric.buildActivity(RankActivity.class, new Intent(support.context, RankActivity.class)).setup().get();
        RecyclerView list = rank.findViewById(R.id.rank_recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The list is measured and laid out at 480x800 so that its first child row exists to be
        // read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("阿强", ((TextView) list.getChildAt(0).findViewById(R.id.rank_name)).getText().toString());
        // The 5.2 km run is shown with two decimals.
        assertEquals("5.20千米", ((TextView) list.getChildAt(0).findViewById(R.id.rank_value)).getText().toString());

        rank.findViewById(R.id.iv_share).performClick();
        // peekNextStartedActivity leaves the intent in place, so the same intent is taken again
        // below to build the card.
        waitFor(() -> shadowOf(rank).peekNextStartedActivity() != null);
        assertEquals(RankShareActivity.class.getName(), shadowOf(rank).peekNextStartedActivity().getComponent().getClassName());
        // The card: the user's own run place (not ranked: no run) under the week's title; shared to
        // WeChat. The blurred rank page was written for it; Robolectric can't open a file as an image
        // URI in this JVM (java.io isn't opened to it), so the card goes without it.
        assertTrue(new File(RankShareActivity.imagePath).delete());
        RankShareActivity card = Robolectric.buildActivity(RankShareActivity.class, shadowOf(rank).getNextStartedActivity()).setup().get();
        assertEquals("小美", ((TextView) card.findViewById(R.id.tv_share_name)).getText().toString());
        assertEquals("未进入排行榜", ((TextView) card.findViewById(R.id.tv_share_number)).getText().toString());
        // The week's range is checked only by shape, digits and two decimals on each side of a
        // dash in brackets, so the test passes on any day.
        assertTrue(((TextView) card.findViewById(R.id.tv_share_rank_name)).getText().toString().matches("跑步排行\\(\\d+\\.\\d\\d-\\d+\\.\\d\\d\\)"));
        // The write-storage permission is granted before the share click; the toast checked next
        // is the share's result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        card.findViewById(R.id.wechatImageView).performClick();
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
