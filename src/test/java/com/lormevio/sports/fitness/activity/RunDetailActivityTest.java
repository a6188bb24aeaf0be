/*
 * Creates a run and a run moment directly through the API service against the body test server. It
 * then opens the moment's detail screen and checks loading, liking and commenting. Each step waits
 * with BodyTestServer.await on a visible result before the next click.
 */
package com.lormevio.sports.fitness.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.pelrorex.tryfits.common.data.RequestDatas.PutRunRecordRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.RunCreateModel;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.TryFitsApiService;
import com.lormevio.sports.fitness.adapter.CommentAdapter;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * A published run moment (the moment detail presenter of the moments part): loaded, liked and
 * commented on.
 */
@RunWith(RobolectricTestRunner.class)
public class RunDetailActivityTest {

    private BodyTestServer server;

    @Before
    public void setUp() throws Exception {
        server = new BodyTestServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void runMomentIsShownLikedAndCommented() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RunCreateModel run = new RunCreateModel();
        run.setDistance(3000);
        TryFitsApiService service = NetServiceImpl.getInstance(app);
        // The run record comes back with its server id, and the moment is published against that
        // id with its text and no media.
        String runId = service.putRunRecord(new PutRunRecordRequest(Collections.singletonList(run))).data.get(0).getId();
        String momentId = service.publishMomentWithMedia(app, ApiUrls.getInstance().getMomentRunUrl(), null, false, runId, "第一次跑步").data.getId();

        final RunDetailActivity detail = Robolectric.buildActivity(RunDetailActivity.class,
                new Intent(app, RunDetailActivity.class).putExtra(RunDetailActivity.EXTRA_MOMENT_ID, momentId)).setup().get();
        // The common view being gone marks the moment as loaded.
        BodyTestServer.await(() -> detail.mCommonView.getVisibility() == View.GONE);
        detail.likeViewGroup.performClick();
        // One like from this user makes the count read 1.
        BodyTestServer.await(() -> "1".equals(detail.likeCountTv.getText().toString()));

        detail.commentEdit.setText("加油");
        detail.sendTv.performClick();
        final CommentAdapter adapter = (CommentAdapter) detail.mRecyclerView.getAdapter();
        BodyTestServer.await(() -> {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // getComment can return null for some positions, so each is checked before its
                // content is read; the new comment may land at any position.
                if (adapter.getComment(i) != null && "加油".equals(adapter.getComment(i).getContent())) {
                    return true;
                }
            }
            return false;
        });
    }
}
