/*
 * Checks that a viewer's repost of another user's moment reaches the server. The screen gets the
 * moment's id, its author's name and its title as extras; the viewer types words and taps the
 * toolbar's end text, and the screen finishes with a 分享成功 toast. The stored repost document must
 * then carry the typed words, the title and the viewer's id.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lormevio.sports.fitness.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.Account;

@RunWith(RobolectricTestRunner.class)
public class ActionShareTryActivityTest {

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
    public void repostsTheMomentWithTheUsersWords() {
        Account author = support.user("阿强", false);
        Account viewer = support.user("小美", false);
        String id = ActionDetailActivityTest.moment(support, author, "晨跑五公里", 0);
        // moment() left the author signed in, so this switches to the viewer and the repost
        // becomes the viewer's.
        support.signIn(viewer);
        Intent intent = new Intent(support.context, ActionShareTryActivity.class)
                .putExtra(ActionShareTryActivity.MOMENT_ID_TAG, id)
                .putExtra(ActionShareTryActivity.USER_NAME_TAG, author.name)
                .putExtra(ActionShareTryActivity.TITLE_TAG, "晨跑五公里");
        ActionShareTryActivity activity = Robolectric.buildActivity(ActionShareTryActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.contentEdit)).setText("一起跑");
        activity.findViewById(R.id.toolbar_end_textview).performClick();

        // Finishing marks the end of the send, so the toast is checked only after it.
        waitFor(activity::isFinishing);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        JsonObject repost = null;
        // Keeps the last repost document the store yields, and only one is posted here; if none is
        // found, repost stays null and the next line fails with a NullPointerException.
        for (JsonObject doc : support.server.getStore().docs.values()) {
            repost = "repost".equals(doc.get("docType").getAsString()) ? doc : repost;
        }
        assertEquals("一起跑", repost.get("content").getAsString());
        assertEquals("晨跑五公里", repost.get("title").getAsString());
        assertEquals(viewer.id, repost.get("userId").getAsString());
    }
}
