/*
 * Runs MomentFeedAdapter against a live local ApiServer instead of canned data. The author's
 * moment is seeded into the server store, and the author reposts it through NetServiceImpl. The
 * fetched feed is then handed to the adapter. The test checks the row layout, binds the rows in a
 * real RecyclerView to see a like, and clicks two rows to check which detail activity each one
 * starts.
 */
package com.lormevio.sports.fitness.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.ActionDetailActivity;
import com.lormevio.sports.fitness.activity.ActionShareTryDetailActivity;
import com.pelrorex.tryfits.common.data.RequestDatas.ActionShareTryRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.ChoiceFindRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.BestTimeLineModel;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.AbsResponse;
import com.pelrorex.tryfits.common.net.response.ApiUrls;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;
import com.pelrorex.tryfits.common.utils.SpUtils;
import com.pelrorex.tryfits.common.utils.TokenStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.Account;
import apiserver.ApiServer;

/**
 * The moment feed as the social tab shows it: the server's banners and newest moments, a like,
 * and a row opening the detail that fits its type.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentFeedAdapterTest {

    private ApiServer server;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        // Clears the static singletons so that no net service or preference store from an earlier
        // test, bound to another base URL or activity, is reused.
        SpUtils.instance = null;
        NetServiceImpl.instance = null;
        NetServiceImpl.setDelegate(null);
        // The server's base URL is read back below rather than assumed, so every request made
        // through NetServiceImpl reaches this instance.
        server = ApiServer.start(0);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Written before NetServiceImpl is first used, so the fresh service picks up this server's
        // URL.
        PreferenceUtils2.getInstance(activity).put(ApiUrls.baseUrlKey, server.getBaseUrl());
    }

    @After
    public void tearDown() {
        // Also clears the singletons after the server stops, so a later test cannot keep a service
        // pointing at this stopped server.
        server.stop();
        SpUtils.instance = null;
        NetServiceImpl.instance = null;
    }

    @Test
    public void showsBannersAndMomentsAndOpensEachByItsType() {
        Account author = server.getStore().newAccount();
        author.name = "阿强";
        JsonObject doc = new JsonObject();
        doc.addProperty("id", "m1");
        doc.addProperty("userId", author.id);
        doc.addProperty("docType", "moment");
        doc.addProperty("content", "晨跑");
        doc.addProperty("createTime", System.currentTimeMillis());
        server.getStore().docs.put("m1", doc);
        // The token opens a session on the server for the author, so the repost below is made as
        // that account.
        TokenStore.getInstance(activity).setToken(server.getStore().openSession(author).token);
        // The repost has to succeed before the feed is fetched, because the feed is expected to
        // hold the repost as well as the original moment.
        assertEquals(10000, NetServiceImpl.getInstance(activity).shareActionTry(new ActionShareTryRequest("m1", "转一下")).code);
        AbsResponse<BestTimeLineModel> feed = NetServiceImpl.getInstance(activity).fetchChoiceFind(new ChoiceFindRequest(null, null, 0));

        // The adapter takes a host fragment, and commitNow attaches it synchronously so it is
        // already added when the adapter is built.
        Fragment host = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(host, "feed").commitNow();
        MomentFeedAdapter adapter = new MomentFeedAdapter(activity, host);
        adapter.setData(feed.data);
        // The banner row, the repost, the moment and the end row.
        assertEquals(4, adapter.getItemCount());
        assertEquals(MomentFeedAdapter.TYPE_HEAD, adapter.getItemViewType(0));
        assertEquals(MomentFeedAdapter.TYPE_COMPLETE, adapter.getItemViewType(3));

        // The like is applied before any view is bound, so the moment row shows the count the
        // first time it is bound.
        adapter.like(2, "m1");
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        list.setAdapter(adapter);
        // A 720 by 4000 exact size is enough for all four rows to be laid out, so
        // findViewHolderForAdapterPosition returns a holder for positions 1 and 2 rather than
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        View moment = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("1", ((TextView) moment.findViewById(R.id.likeTv)).getText().toString());

        // getNextStartedActivity hands back each started intent once, so each assertion sees only
        // the intent from its own click.
        moment.performClick();
        assertEquals(ActionDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(ActionShareTryDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
