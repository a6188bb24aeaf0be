/*
 * Exercises Home's social tab against the test server. The doc() helper seeds moments of several
 * types, all by one author, straight into the server store. socialFeed() opens Home, picks the
 * social tab and waits for a given row count. The count includes a banner row and an end row, so
 * an empty feed has 2 rows. The tests then click rows, likes and share panels, and read the next
 * started activity to see where each click leads. Some flows open further activities through
 * support.open and go back to the feed afterwards.
 */
package com.lormevio.sports.fitness.fragments;

import static com.lormevio.sports.fitness.HomeTestSupport.row;
import static com.lormevio.sports.fitness.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lormevio.sports.fitness.HomeTestSupport;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.ActionDetailActivity;
import com.lormevio.sports.fitness.activity.ActionShareActivity;
import com.lormevio.sports.fitness.activity.ActionShareTryActivity;
import com.lormevio.sports.fitness.activity.ActionShareTryDetailActivity;
import com.lormevio.sports.fitness.activity.AllQuestionActivity;
import com.lormevio.sports.fitness.activity.ArticleDetailActivity;
import com.lormevio.sports.fitness.activity.HomeActivity;
import com.lormevio.sports.fitness.activity.RunDetailActivity;
import com.pelrorex.tryfits.common.data.RequestDatas.LikedUserRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentModel;
import com.pelrorex.tryfits.common.net.NetServiceImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import apiserver.Account;

/**
 * Home's social tab: the moment feed (pictures, a like, each type's detail, an article by its title,
 * the new post first back from a publish), the forum entry, and a
 * moment reposted from its share panel coming into the feed.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSocialFragmentTest {

    /**
     * A picture address given to some docs so their rows show the image view; only that view's
     * visibility is checked.
     */
    private static final String IMG = "http://127.0.0.1:1/img/run.jpg";

    private HomeTestSupport support;
    private Account author;
    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        support = new HomeTestSupport();
        author = support.user("阿强");
    }

    @After
    public void tearDown() {
        homeController.pause().stop().destroy();
        support.stop();
    }

    /**
     * Saves a doc under a fresh store id, authored by author and timestamped now, and returns that
     * id for later lookups and extras.
     */
    private String doc(String docType, int momentType, String content, String img) {
        JsonObject doc = new JsonObject();
        String id = support.server.getStore().newId();
        doc.addProperty("id", id);
        doc.addProperty("userId", author.id);
        doc.addProperty("docType", docType);
        doc.addProperty("momentType", momentType);
        doc.addProperty("content", content);
        doc.addProperty("img", img);
        doc.addProperty("createTime", System.currentTimeMillis());
        support.server.getStore().docs.put(id, doc);
        return id;
    }

    /** Home's social tab, its feed page loaded with rows rows. */
    private RecyclerView socialFeed(int rows) {
        homeController = Robolectric.buildActivity(HomeActivity.class, new Intent(support.context, HomeActivity.class)).setup();
        home = homeController.get();
        ((RadioButton) home.findViewById(R.id.socialRB)).performClick();
        waitFor(() -> home.findViewById(R.id.feedRecyclerView) != null);
        RecyclerView feed = home.findViewById(R.id.feedRecyclerView);
        waitFor(() -> feed.getAdapter().getItemCount() == rows);
        return feed;
    }

    /**
     * Clicks the row and returns the class name of the activity that the click started.
     */
    private String opened(View row) {
        row.performClick();
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theFeedShowsOthersMomentsWithPicturesTakesALikeAndOpensEachTypesDetail() {
        doc("run", 3, "5公里", null);
        doc("article", 1, "拉伸要点", null);
        doc("repost", 2, "转一下", null);
        String moment = doc("moment", 0, "晨跑", IMG);
        // The banners, four moments and the end row.
        RecyclerView feed = socialFeed(6);
        View first = row(feed, 1);
        assertEquals("阿强", ((TextView) first.findViewById(R.id.nameTv)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.momentImageView).getVisibility());

        first.findViewById(R.id.likeViewGroup).performClick();
        // The row is looked up again inside the wait because rebinding may put the moment in
        // another view.
        waitFor(() -> "1".equals(((TextView) row(feed, 1).findViewById(R.id.likeTv)).getText().toString()));
        // This check goes through the service rather than the view, so it proves the like reached
        // the server and was stored under the signed-in user.
        assertEquals("晨练者", NetServiceImpl.getInstance(support.context)
                .fetchLikedUsers(new LikedUserRequest(moment, null, null, 20)).data.get(0).getUserName());

        assertEquals(ActionDetailActivity.class.getName(), opened(row(feed, 1)));
        assertEquals(ActionShareTryDetailActivity.class.getName(), opened(row(feed, 2)));
        assertEquals(ArticleDetailActivity.class.getName(), opened(row(feed, 3)));
        assertEquals(RunDetailActivity.class.getName(), opened(row(feed, 4)));
    }

    @Test
    public void anArticlesRowShowsItsTitle() {
        String article = doc("article", 1, "# 为什么要拉伸\n\n![拉伸](" + IMG + ")", null);
        // The title is added to the stored doc after creation. The row must show this title rather
        // than the Markdown body held in content.
        support.server.getStore().docs.get(article).addProperty("title", "为什么要拉伸");
        RecyclerView feed = socialFeed(3);
        assertEquals("为什么要拉伸", ((TextView) row(feed, 1).findViewById(R.id.contentTv)).getText().toString());
    }

    @Test
    public void backOnHomeFromAPublishedMomentTheFeedShowsItFirst() {
        doc("moment", 0, "晨跑", null);
        RecyclerView feed = socialFeed(3);
        // The moment is published through the service and then handed to ActionShareActivity as
        // its extra, as the publish screen would do.
        MomentModel moment = NetServiceImpl.getInstance(support.context).publishMoment(support.context, "一起跑", null, null, null).data;
        ActionShareActivity share = support.open(ActionShareActivity.class, new Intent(support.context, ActionShareActivity.class)
                .putExtra(ActionShareActivity.MOMENT_MODEL_TAG, moment));
        share.onBackPressed();
        // The intent that ActionShareActivity starts on back is delivered to the paused Home as a
        // new intent. After resume the feed reloads and gains one row.
        homeController.pause().newIntent(shadowOf(share).getNextStartedActivity()).resume();
        waitFor(() -> feed.getAdapter().getItemCount() == 4);
        assertEquals("一起跑", ((TextView) row(feed, 1).findViewById(R.id.contentTv)).getText().toString());
    }

    @Test
    public void theForumEntryOpensTheQuestions() {
        // Two rows means the feed is empty, with only the banner and end rows; the forum entry is
        // still reachable.
        socialFeed(2);
        assertEquals(AllQuestionActivity.class.getName(), opened(home.findViewById(R.id.forumTv)));
    }

    @Test
    public void aMomentRepostedFromItsSharePanelShowsInTheFeed() {
        String moment = doc("moment", 0, "晨跑", IMG);
        RecyclerView feed = socialFeed(3);
        row(feed, 1).performClick();
        ActionDetailActivity detail = support.open(ActionDetailActivity.class, shadowOf(home).getNextStartedActivity());
        // The detail's common view is hidden once the moment has loaded, so the more button acts
        // on loaded data.
        waitFor(() -> detail.findViewById(R.id.mCommonView).getVisibility() == View.GONE);
        detail.findViewById(R.id.moreImageView).performClick();
        // The first entry of the action sheet is expected to be the share action.
        TextView share = (TextView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_items)).getChildAt(0);
        assertEquals("分享", share.getText().toString());
        share.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_try).performClick();

        // The repost intent has to carry the moment's id, author name, text and picture, which are
        // the values the test seeded.
        Intent repost = shadowOf(detail).getNextStartedActivity();
        assertEquals(moment, repost.getStringExtra(ActionShareTryActivity.MOMENT_ID_TAG));
        assertEquals("阿强", repost.getStringExtra(ActionShareTryActivity.USER_NAME_TAG));
        assertEquals("晨跑", repost.getStringExtra(ActionShareTryActivity.TITLE_TAG));
        assertEquals(IMG, repost.getStringExtra(ActionShareTryActivity.IMG_TAG));
        ActionShareTryActivity publish = support.open(ActionShareTryActivity.class, repost);
        ((EditText) publish.findViewById(R.id.contentEdit)).setText("一起跑");
        // The toolbar's end text is the publish button; the activity finishes once the repost
        // succeeds.
        publish.findViewById(R.id.toolbar_end_textview).performClick();
        waitFor(publish::isFinishing);

        // Back on Home: the feed loads again when it is chosen again.
        TabLayout tabs = home.findViewById(R.id.socialTabLayout);
        // Moving to the second tab and back makes the feed load again. The repost then appears
        // first, by the signed-in user 晨练者 and with the text just typed.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        waitFor(() -> feed.getAdapter().getItemCount() == 4);
        assertEquals("晨练者", ((TextView) row(feed, 1).findViewById(R.id.nameTv)).getText().toString());
        assertEquals("一起跑", ((TextView) row(feed, 1).findViewById(R.id.contentTv)).getText().toString());
    }
}
