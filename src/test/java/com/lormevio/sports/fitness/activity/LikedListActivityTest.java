/*
 * Checks that the screen listing who liked a moment shows the likers newest first. The author
 * posts a moment through the ActionDetailActivityTest helper, two other users sign in in turn and
 * like it through the network service, and the activity is then opened on the moment id. The list
 * is laid out by hand before its rows are read.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.RequestDatas.MomentLikeRequest;
import com.pelrorex.tryfits.common.net.NetServiceImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.Account;

@RunWith(RobolectricTestRunner.class)
public class LikedListActivityTest {

    private TeamTestSupport support;

    @Before
    public void setUp() throws Exception {
        // A fresh TeamTestSupport per test; tearDown stops it.
        support = new TeamTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void listsWhoLikedTheMomentNewestFirst() {
        Account author = support.user("阿强", false);
        String id = ActionDetailActivityTest.moment(support, author, "晨跑", 0);
        // 小美 likes first and 小明 second, so newest first puts 小明 in row 0. Each like is made while
        // that user is signed in, and 10000 is the code the test takes as success.
        for (String name : new String[]{"小美", "小明"}) {
            support.signIn(support.user(name, false));
            assertEquals(10000, NetServiceImpl.getInstance(support.context).likeMoment(new MomentLikeRequest(id, null)).code);
        }
        LikedListActivity likers = Robolectric.buildActivity(LikedListActivity.class,
                new Intent(support.context, LikedListActivity.class).putExtra("momentId", id)).setup().get();
        RecyclerView list = likers.findViewById(R.id.liked_recyclerview);
        // Loading is asynchronous, so the test waits until the adapter holds both likers before
        // touching rows.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // A RecyclerView creates no child views until it is measured and laid out. The exact
        // 480×800 size gives it room for both rows, so getChildAt(0) and getChildAt(1) are not
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("小明", ((TextView) list.getChildAt(0).findViewById(R.id.username)).getText().toString());
        assertEquals("小美", ((TextView) list.getChildAt(1).findViewById(R.id.username)).getText().toString());
    }
}
