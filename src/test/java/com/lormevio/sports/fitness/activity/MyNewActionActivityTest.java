/*
 * Opens the signed-in user's own page after one moment has been posted for that user. It checks
 * that the page has three tabs and that the moments list loads. TeamTestSupport provides the
 * accounts, the sign-in and the server. It is created fresh for each test and stopped afterwards.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.lormevio.sports.fitness.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.Account;

@RunWith(RobolectricTestRunner.class)
public class MyNewActionActivityTest {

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
    public void theUsersOwnMomentsAnswersAndAlbumTabs() {
        Account self = support.user("小美", false);
        ActionDetailActivityTest.moment(support, self, "我的动态", 0);
        support.signIn(self);
        // EXTRA_IS_SELF set to true, together with this account's id, opens the page as its owner.
        // setup() runs the activity through create, start and resume before get() returns it.
        MyNewActionActivity mine = Robolectric.buildActivity(MyNewActionActivity.class, new Intent(support.context, MyNewActionActivity.class)
                .putExtra(MyNewActionActivity.EXTRA_USER_ID, self.id).putExtra(MyNewActionActivity.EXTRA_IS_SELF, true)).setup().get();
        assertEquals(3, ((TabLayout) mine.findViewById(R.id.tabLayout)).getTabCount());
        RecyclerView moments = mine.findViewById(R.id.user_docs_recyclerview);
        // The moment and the "no more" row.
        waitFor(() -> moments.getAdapter().getItemCount() == 2);
    }
}
