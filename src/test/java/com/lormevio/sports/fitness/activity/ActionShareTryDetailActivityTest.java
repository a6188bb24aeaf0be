/*
 * Reposts a moment, comments on the repost, and checks that its detail screen, opened from a deep
 * link naming one comment, shows the card and then that comment. TeamTestSupport supplies the fake
 * server, the accounts, sign-in and the context. A new instance is created before each test and
 * stopped after it. Setup goes through the API while the reposter is signed in. The screen is then
 * built from the link, the test waits for its asynchronous load, and the list is laid out by hand
 * so its rows exist as child views.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.RequestDatas.ActionShareTryRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.CommentRequest;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.TryFitsApiService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.Account;

/**
 * A repost opened from its try://repostMoment link to one of its comments: the reposted card and
 * the linked comment first.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionShareTryDetailActivityTest {

    private TeamTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new TeamTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void theLinkedCommentOfARepostComesFirst() {
        Account author = support.user("阿强", false);
        Account reposter = support.user("小美", false);
        String original = ActionDetailActivityTest.moment(support, author, "晨跑五公里", 0);
        support.signIn(reposter);
        TryFitsApiService api = NetServiceImpl.getInstance(support.context);
        // The share must return code 10000 before the test goes looking for the new repost.
        assertEquals(10000, api.shareActionTry(new ActionShareTryRequest(original, "一起跑")).code);
        String repost = null;
        // shareActionTry's response is not used for an id, so the repost is found in the server
        // store instead. The loop keeps the last key that is not the original, which assumes the
        // store holds only these two moments at this point.
        for (String id : support.server.getStore().docs.keySet()) {
            repost = id.equals(original) ? repost : id;
        }
        // Only this first comment's id goes into the link. A second comment is posted after it, so
        // the linked one has a neighbour it must come before.
        String linked = api.postComment(new CommentRequest(repost, "第一条", null)).data.getId();
        api.postComment(new CommentRequest(repost, "第二条", null));

        // The link carries the repost id and the comment id as query parameters. setClass points
        // the intent straight at the activity, so no link resolution is involved.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("try://repostMoment?id=" + repost + "&commentId=" + linked));
        link.setClass(support.context, ActionShareTryDetailActivity.class);
        ActionShareTryDetailActivity detail = Robolectric.buildActivity(ActionShareTryDetailActivity.class, link).setup().get();
        RecyclerView list = detail.findViewById(R.id.mRecyclerView);
        // The adapter fills in asynchronously after the network calls. The test waits until it
        // holds 4 items.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Robolectric does not lay out the RecyclerView by itself. Without this measure and layout
        // at 480x4000 pixels, getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Row 0 is the repost card. Its contentTv shows the reposter's words and its titleTv shows
        // the original moment's text.
        View head = list.getChildAt(0);
        assertEquals("一起跑", ((TextView) head.findViewById(R.id.contentTv)).getText().toString());
        assertEquals("晨跑五公里", ((TextView) head.findViewById(R.id.titleTv)).getText().toString());
        assertEquals("第一条", ((TextView) list.getChildAt(1).findViewById(R.id.contentTv)).getText().toString());
    }
}
