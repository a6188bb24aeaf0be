/*
 * Opens another user's team-information screen, in invite mode or joined mode, and checks what it
 * loads from the in-process server. The invite test seeds 25 former teammates and expects them in
 * pages of 20 and then 5; the invite button must start the apply screen for that user. The joined
 * test first forms a team through the API and then checks both names and the button state.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.ResponseDatas.SimpleUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.Account;

@RunWith(RobolectricTestRunner.class)
public class UserTeamInformationActivityTest {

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
     * Every call signs in as a new team-enabled user, so the signed-in user is never the one
     * shown. The extras give the mode, plus the shown user's id and name.
     */
    private UserTeamInformationActivity open(int teamType, Account user) {
        support.signIn(support.user("小美", true));
        Intent intent = new Intent(support.context, UserTeamInformationActivity.class)
                .putExtra("Team_Type", teamType).putExtra("User_Id_Tag", user.id).putExtra("User_Name_Str", user.name);
        return Robolectric.buildActivity(UserTeamInformationActivity.class, intent).setup().get();
    }

    private static String text(UserTeamInformationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pagesTheFormerTeammatesOfAUserOpenForATeamAndInvitesThem() {
        Account qiang = support.user("阿强", true);
        for (int i = 0; i < 25; i++) {
            qiang.formerTeammates.add(support.user("队友" + i, false).id);
        }
        UserTeamInformationActivity activity = open(UserTeamInformationActivity.TYPE_INVITE, qiang);
        RecyclerView friends = activity.findViewById(R.id.oldfriendView);
        // The first page holds 20 of the 25 teammates.
        waitFor(() -> friends.getAdapter().getItemCount() == 20);
        // With rows present, the common view stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.aCommonView).getVisibility());

        // Bringing the last row of the first page into view and then scrolling a little further
        // makes the list ask for the next page, bringing the total to 25.
        friends.scrollToPosition(19);
        waitFor(() -> friends.findViewHolderForAdapterPosition(19) != null);
        friends.smoothScrollBy(0, 10);
        waitFor(() -> friends.getAdapter().getItemCount() == 25);

        activity.findViewById(R.id.teamBt).performClick();
        Intent apply = shadowOf(activity).getNextStartedActivity();
        assertEquals(ApplyForTeamActivity.class.getName(), apply.getComponent().getClassName());
        // The SimpleUserInfo parcel carries the id of the user whose screen this is.
        assertEquals(qiang.id, apply.<SimpleUserInfo>getParcelableExtra("SimpleUserInfo").getUserId());
    }

    @Test
    public void showsTheRunningTeamOfAUserWhoIsInOne() {
        Account qiang = support.user("阿强", true);
        Account jun = support.user("小军", true);
        // formTeam has 小军 invite 阿强 and 阿强 accept, both through the app's API calls.
        support.formTeam(jun, qiang);
        UserTeamInformationActivity activity = open(UserTeamInformationActivity.TYPE_JOINED, qiang);
        // The common view going away is taken as the sign that the team data has loaded.
        waitFor(() -> activity.findViewById(R.id.aCommonView).getVisibility() == View.GONE);

        assertEquals("阿强", text(activity, R.id.aNameTv));
        assertEquals("小军", text(activity, R.id.bNameTv));
        assertEquals("已组队", text(activity, R.id.teamBt));
    }
}
