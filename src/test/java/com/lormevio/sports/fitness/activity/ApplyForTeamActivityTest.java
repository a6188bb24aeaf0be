/*
 * Tests the screen for inviting another user to a team. open wraps the target's id and name in a
 * SimpleUserInfo extra. After sign-in the screen loads the sender's name into a default message.
 * The tests then send it and check three things: the server's confirm dialog and the toast, the
 * sender's enableTeam and the target's teamInvitations, and the network-error view when offline.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.ResponseDatas.SimpleUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.Account;

@RunWith(RobolectricTestRunner.class)
public class ApplyForTeamActivityTest {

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
     * Only the id and name are set. These are the fields this screen receives about its target.
     */
    private ApplyForTeamActivity open(Account target) {
        SimpleUserInfo user = new SimpleUserInfo();
        user.setUserId(target.id);
        user.setUserName(target.name);
        Intent intent = new Intent(support.context, ApplyForTeamActivity.class).putExtra("SimpleUserInfo", user);
        return Robolectric.buildActivity(ApplyForTeamActivity.class, intent).setup().get();
    }

    @Test
    public void sendsTheInvitationAfterOpeningTeamModeWhenTheServerAsksFor2205() {
        Account other = support.user("阿强", true);
        Account self = support.user("小美", false);
        support.signIn(self);
        ApplyForTeamActivity activity = open(other);
        EditText content = activity.findViewById(R.id.content_edittext);
        // No name is stored yet: it is loaded into the default text.
        waitFor(() -> content.getText().toString().contains("小美"));

        activity.findViewById(R.id.toolbar_end_textview).performClick();
        // Sending makes the server ask for team mode first, which shows a dialog. The wait lasts
        // until its positive button exists, then the button is clicked to agree.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();

        waitFor(activity::isFinishing);
        assertEquals("组队邀请发送成功", ShadowToast.getTextOfLatestToast());
        // The sender was created with false and must end with enableTeam true after agreeing.
        assertTrue(self.enableTeam);
        // The stored invitation's content is the message text as it stood in the box.
        assertEquals(content.getText().toString(), other.teamInvitations.get(0).get("content").getAsString());
    }

    @Test
    public void aRefusedInvitationShowsTheReasonAndKeepsTheScreen() {
        Account other = support.user("阿强", false);
        Account self = support.user("小美", true);
        support.signIn(self);
        ApplyForTeamActivity activity = open(other);
        View send = activity.findViewById(R.id.toolbar_end_textview);
        // The send button is enabled only once the screen is ready, so the test waits for that
        // before clicking.
        waitFor(send::isEnabled);

        send.performClick();
        waitFor(() -> "对方还没有开启组队".equals(ShadowToast.getTextOfLatestToast()));
        // A refusal shows the server's reason, keeps the screen open, turns the button back on and
        // stores no invitation.
        assertFalse(activity.isFinishing());
        assertTrue(send.isEnabled());
        assertTrue(other.teamInvitations.isEmpty());
    }

    @Test
    public void aNetworkErrorLoadingTheNameShowsTheNetworkErrorView() {
        Account other = support.user("阿强", true);
        support.signIn(support.user("小美", true));
        // The fake server goes offline before the screen opens, so loading the name fails. The
        // common view then shows the network error text.
        support.goOffline();
        ApplyForTeamActivity activity = open(other);

        View commonView = activity.findViewById(R.id.commonview);
        TextView message = commonView.findViewById(R.id.common_view_message);
        waitFor(() -> activity.getString(R.string.common_view_net_error).equals(message.getText().toString()));
        assertEquals(View.VISIBLE, commonView.getVisibility());
    }
}
