/*
 * Each test gets a MomentModel through the app's network client against PlayTestSupport's server,
 * hands it to ActionShareActivity as the MOMENT_MODEL_TAG extra, and checks the card. The first
 * test fetches a stored moment's detail. The second publishes a moment from a training, so the
 * card's title and totals come from the server's answer.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.RequestDatas.ActionDetailRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentModel;
import com.pelrorex.tryfits.common.net.NetServiceImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apiserver.Account;

/**
 * The share card of a just published moment (ActionAndRunShareActivity's moment form), sent to
 * WeChat through the share stand-in; leaving goes to the home screen's social tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionShareActivityTest {

    private PlayTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new PlayTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void theCardIsSharedAndBackGoesHome() {
        Account author = support.user("阿强", false);
        String id = ActionDetailActivityTest.moment(support, author, "完成了腿部训练", 0);
        support.signIn(author);
        // Fetching through the client, rather than building a model by hand, gives the extra the
        // shape the detail request returns.
        MomentModel moment = NetServiceImpl.getInstance(support.context).fetchActionDetail(new ActionDetailRequest(id, 0, 20, null, null, null)).data;
        // Granted before setup(), so the screen finds them in place when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ActionShareActivity share = Robolectric.buildActivity(ActionShareActivity.class, new Intent(support.context, ActionShareActivity.class)
                .putExtra(ActionShareActivity.MOMENT_MODEL_TAG, moment)).setup().get();
        share.findViewById(R.id.weichatView).performClick();
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

        // Back starts HomeActivity rather than only finishing, so HomeActivity is the next started
        // activity.
        share.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }

    /** The moment the feedback screen publishes with a training: its title and the totals with it. */
    @Test
    public void aTrainingsCardShowsItsTitleAndTotals() {
        // Two trainings are posted. Read as milliseconds, their first arguments of 60000 and
        // 150000 sum to 210 s, the expected 03:30, and their number matches the expected count of
        // 2.
        support.postTraining(60000, 3, "[]");
        String trainId = support.postTraining(150000, 3, "[]").getTrainId();
        // Only the second training's id is published; the other arguments are left null.
        MomentModel moment = NetServiceImpl.getInstance(support.context).publishMoment(support.context, null, trainId, null, null).data;
        ActionShareActivity share = Robolectric.buildActivity(ActionShareActivity.class, new Intent(support.context, ActionShareActivity.class)
                .putExtra(ActionShareActivity.MOMENT_MODEL_TAG, moment)).setup().get();
        assertEquals("七天燃脂入门 第1天", text(share, R.id.titleTv));
        assertEquals("03:30", text(share, R.id.usertimeTv));
        assertEquals("4", text(share, R.id.usercalorieTv));
        assertEquals("2", text(share, R.id.usercountTv));
    }

    private static String text(ActionShareActivity share, int id) {
        return ((TextView) share.findViewById(id)).getText().toString();
    }
}
