package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.RequestDatas.CommentRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.MomentLikeRequest;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.TryFitsApiService;
import com.pelrorex.tryfits.common.utils.MessageBadgeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.Account;

/**
 * A user sees what another did to their moment: red dots from the server, the interaction tab's
 * list, and the dot going once the tab is read.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterActivityTest {

    private TeamTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new TeamTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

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
        MessageBadgeUtils.update(support.context, -1);
        waitFor(() -> MessageBadgeUtils.hasBadge(support.context, 0) && MessageBadgeUtils.hasBadge(support.context, 1));
        assertFalse(MessageBadgeUtils.hasBadge(support.context, 2));

        NotificationCenterActivity center = Robolectric.buildActivity(NotificationCenterActivity.class,
                new Intent(support.context, NotificationCenterActivity.class)).setup().get();
        TabLayout tabs = center.findViewById(R.id.notification_center_tablayout);
        assertEquals(View.VISIBLE, dot(tabs, 1).getVisibility());
        RecyclerView list = center.findViewById(R.id.message_recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && dot(tabs, 0).getVisibility() == View.GONE);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("小美", ((TextView) list.getChildAt(0).findViewById(R.id.nameTv)).getText().toString());
        assertEquals("赞了你的动态", ((TextView) list.getChildAt(0).findViewById(R.id.contentTv)).getText().toString());

        assertFalse(MessageBadgeUtils.hasBadge(support.context, 0));
        assertTrue(MessageBadgeUtils.hasBadge(support.context, -1));
        assertEquals(View.VISIBLE, dot(tabs, 1).getVisibility());
    }
}
