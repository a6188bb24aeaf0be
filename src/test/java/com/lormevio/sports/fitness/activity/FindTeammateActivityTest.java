/*
 * Checks the team-moments page of FindTeammateActivity, the pager's second page. teamMoment()
 * writes moment documents straight into the test server's store, so the list can be filled without
 * going through publishing. The test shows that a signed-in user sees another user's team moment
 * and that the bottom action opens PublishActionActivity for a team moment. It also shows that a
 * PublishActionSuccess event posted on EventBus makes the list reload and show the moment stored
 * last at the top.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.Enum.MomentType;
import com.pelrorex.tryfits.common.data.eventData.PublishActionSuccess;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.Account;

@RunWith(RobolectricTestRunner.class)
public class FindTeammateActivityTest {

    private TeamTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new TeamTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /** A team moment as the moments routes keep a published one. */
    private void teamMoment(Account author, String content) {
        // The fields follow a stored moment: one generated id serves as both the store key and the
        // document's id, docType is moment, the current time is the createTime, and momentType is
        // the team value.
        JsonObject doc = new JsonObject();
        String id = support.server.getStore().newId();
        doc.addProperty("id", id);
        doc.addProperty("userId", author.id);
        doc.addProperty("docType", "moment");
        doc.addProperty("createTime", System.currentTimeMillis());
        doc.addProperty("content", content);
        doc.addProperty("momentType", MomentType.team.getValue());
        support.server.getStore().docs.put(id, doc);
    }

    @Test
    public void theTeamMomentsTabPublishesATeamMomentAndShowsItOncePublished() {
        Account qiang = support.user("阿强", true);
        teamMoment(qiang, "求组队，每天晚上跑五公里");
        // A different user from the moment's author is signed in, so the list is showing someone
        // else's moment.
        support.signIn(support.user("小美", true));
        FindTeammateActivity activity = Robolectric.buildActivity(FindTeammateActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.find_teammate_viewpager);
        // The second page is selected before its RecyclerView is looked up; pager.getChildAt(1)
        // needs the adapter to have created that page's view.
        pager.setCurrentItem(1);
        RecyclerView moments = pager.getChildAt(1).findViewById(R.id.recyclerview);
        // Rows load from the server asynchronously, so the test waits until the first row is bound
        // and has its content view.
        waitFor(() -> moments.findViewHolderForAdapterPosition(0) != null
                && moments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.moment_content) != null);
        assertEquals("求组队，每天晚上跑五公里", ((TextView) moments.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.moment_content)).getText().toString());

        // The publish action must be visible on this page. The click only starts
        // PublishActionActivity, which is never run here.
        View publish = activity.findViewById(R.id.bottom_action);
        assertEquals(View.VISIBLE, publish.getVisibility());
        publish.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PublishActionActivity.class.getName(), intent.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the comparison.
        assertEquals(MomentType.team.getValue(), intent.getIntExtra(PublishActionActivity.momentTypeTag, -1));

        // Stored directly, as if publishing had succeeded; the event posted next tells the page to
        // reload, and the final wait expects this moment at position 0.
        teamMoment(qiang, "周末一起骑车");
        EventBus.getDefault().post(new PublishActionSuccess());
        waitFor(() -> ((TextView) moments.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.moment_content)).getText().toString().equals("周末一起骑车"));
    }
}
