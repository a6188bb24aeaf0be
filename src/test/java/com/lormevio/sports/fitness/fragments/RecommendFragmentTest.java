/*
 * Opens HomeActivity, switches to the social tab and its second sub-tab, and checks the recommend
 * list. With the server answering, the list has two rows: the rank card, whose click starts
 * RankActivity, and an ad with a visible cover. With the server stopped, the common view shows the
 * network-error string instead. socialTab builds the activity into the controller field, which
 * tearDown destroys without a null check, so every test has to call it.
 */
package com.lormevio.sports.fitness.fragments;

import static com.lormevio.sports.fitness.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lormevio.sports.fitness.HomeTestSupport;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.HomeActivity;
import com.lormevio.sports.fitness.activity.RankActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The social tab's recommend page: the rank card, which opens the ranks, and the feed's ads.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendFragmentTest {

    private HomeTestSupport support;
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() throws Exception {
        support = new HomeTestSupport();
    }

    @After
    public void tearDown() {
        // No null check: each test calls socialTab, which sets controller.
        controller.pause().stop().destroy();
        support.stop();
    }

    private View socialTab() {
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent(support.context, HomeActivity.class)).setup();
        ((RadioButton) controller.get().findViewById(R.id.socialRB)).performClick();
        ((TabLayout) controller.get().findViewById(R.id.socialTabLayout)).getTabAt(1).select();
        // The page is found through the fragment tagged Social_TAG; its list can appear after the
        // view exists, hence the wait.
        View tab = controller.get().getSupportFragmentManager().findFragmentByTag("Social_TAG").getView();
        waitFor(() -> tab.findViewById(R.id.mRecyclerView) != null);
        return tab;
    }

    @Test
    public void theRankCardOpensTheRanksAndTheAdsFollowIt() {
        View tab = socialTab();
        RecyclerView list = tab.findViewById(R.id.mRecyclerView);
        // Exactly two rows: the rank card and one ad.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The common view stays hidden once the list has loaded.
        assertEquals(View.GONE, tab.findViewById(R.id.mCommonView).getVisibility());
        View card = HomeTestSupport.row(list, 0);
        assertEquals("好友榜", ((TextView) card.findViewById(R.id.tv_rank_name)).getText().toString());
        assertEquals(View.VISIBLE, HomeTestSupport.row(list, 1).findViewById(R.id.coverImage).getVisibility());
        // The row is looked up again before the click instead of reusing card.
        HomeTestSupport.row(list, 0).findViewById(R.id.cv_content).performClick();
        assertEquals(RankActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnreachableServerShowsTheNetworkError() {
        // The server is stopped before Home is built; hold and release bracket the tab's opening.
        support.stop();
        support.hold();
        View tab = socialTab();
        support.release();
        TextView message = tab.findViewById(R.id.mCommonView).findViewById(R.id.common_view_message);
        // The message must become the common_view_net_error string.
        waitFor(() -> support.context.getString(R.string.common_view_net_error).equals(message.getText().toString()));
    }
}
