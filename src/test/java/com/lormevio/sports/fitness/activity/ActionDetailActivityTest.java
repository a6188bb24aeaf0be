/*
 * Each test stores a moment straight into the in-process server's document store, opens the detail
 * screen as a signed-in user, drives it by clicks, and then waits on the main looper with waitFor
 * until views or toasts show the server's answer. Rows are read by child index after list() lays
 * the RecyclerView out: child 0 is the moment's header with its follow button, and child 1 is the
 * newest comment. The result intent set on leaving and the store's documents confirm what the
 * screen reported and changed.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.CommentAdapter;
import com.pelrorex.tryfits.common.data.RequestDatas.CommentRequest;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.ApiUrls;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import apiserver.Account;

/**
 * The moment detail, opened by another user than its author, against the API server.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionDetailActivityTest {

    private TeamTestSupport support;
    private Account author;
    private Account viewer;

    @Before
    public void setUp() throws Exception {
        support = new TeamTestSupport();
        author = support.user("阿强", false);
        viewer = support.user("小美", false);
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /** A moment of the author on the server, with comments by the author. */
    static String moment(TeamTestSupport support, Account author, String content, int comments) {
        JsonObject doc = new JsonObject();
        String id = support.server.getStore().newId();
        doc.addProperty("id", id);
        doc.addProperty("userId", author.id);
        doc.addProperty("docType", "moment");
        doc.addProperty("content", content);
        doc.addProperty("createTime", System.currentTimeMillis());
        support.server.getStore().docs.put(id, doc);
        // This leaves the author signed in; open(Account) signs in the wanted user again before
        // the screen starts.
        support.signIn(author);
        for (int i = 0; i < comments; i++) {
            // A failing post stops the setup here instead of surfacing later as a wrong count on
            // screen.
            assertEquals(10000, NetServiceImpl.getInstance(support.context).postComment(new CommentRequest(id, "评论" + i, null)).code);
        }
        return id;
    }

    private ActionDetailActivity open(String momentId) {
        return open(viewer, momentId);
    }

    private ActionDetailActivity open(Account user, String momentId) {
        support.signIn(user);
        Intent intent = new Intent(support.context, ActionDetailActivity.class).putExtra(ActionDetailActivity.EXTRA_MOMENT_ID, momentId);
        // setup() takes the activity through create, start and resume before returning it.
        ActionDetailActivity activity = Robolectric.buildActivity(ActionDetailActivity.class, intent).setup().get();
        return activity;
    }

    /**
     * Measures and lays the list out at 480 by 4000 px on each call, so getChildAt sees rows for
     * the adapter's current data; callers call it again after each change instead of keeping old
     * rows.
     */
    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    @Test
    public void anotherUserLikesCommentsAndFollowsAndTheFeedLearnsWhatChanged() {
        String id = moment(support, author, "晨跑五公里", 0);
        ActionDetailActivity activity = open(id);
        View content = activity.findViewById(R.id.mCommonView);
        // mCommonView is the status view, and its going GONE is the sign that the moment has
        // loaded.
        waitFor(() -> content.getVisibility() == View.GONE);

        activity.findViewById(R.id.likeViewGroup).performClick();
        TextView likeCount = activity.findViewById(R.id.likeCountTv);
        waitFor(() -> "1".equals(likeCount.getText().toString()));

        ((EditText) activity.findViewById(R.id.commentEdit)).setText("加油");
        activity.findViewById(R.id.sendTv).performClick();
        TextView commentCount = activity.findViewById(R.id.commentTv);
        waitFor(() -> "1".equals(commentCount.getText().toString()));

        // The follow button starts as 关注 because the viewer does not yet follow the author.
        TextView follow = list(activity).getChildAt(0).findViewById(R.id.followTv);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        waitFor(() -> "已关注".equals(((TextView) list(activity).getChildAt(0).findViewById(R.id.followTv)).getText().toString()));
        assertEquals("加油", ((TextView) list(activity).getChildAt(1).findViewById(R.id.contentTv)).getText().toString());

        // Back also sets the result the feed reads: after one like and one comment, the tag, a
        // comment count of 1 and liked true.
        activity.onBackPressed();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(ActionDetailActivity.RESULT_MOMENT_UPDATED, result.getIntExtra(ActionDetailActivity.EXTRA_RESULT_TAG, 0));
        assertEquals(1, result.getIntExtra(ActionDetailActivity.EXTRA_COMMENT_COUNT, 0));
        assertTrue(result.getBooleanExtra(ActionDetailActivity.EXTRA_LIKED, false));
    }

    /** Taps the item of the latest action sheet that reads label (null: the first). */
    private static void pick(String label) {
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (label == null || label.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        // A label with no matching item fails here, naming the label, rather than silently tapping
        // nothing.
        throw new AssertionError("no item " + label);
    }

    @Test
    public void aCommentIsLikedAnsweredAndTakenBackTheMomentReportedSharedAndDeletedByItsAuthor() {
        String id = moment(support, author, "晨跑", 1);
        ActionDetailActivity detail = open(id);
        View content = detail.findViewById(R.id.mCommonView);
        waitFor(() -> content.getVisibility() == View.GONE);
        // Child 1 is the author's single comment, which the viewer likes.
        list(detail).getChildAt(1).findViewById(R.id.likeImageView).performClick();
        waitFor(() -> "1".equals(((TextView) list(detail).getChildAt(1).findViewById(R.id.likeTv)).getText().toString()));

        // Tapping a comment row opens its action sheet, and 评论 turns the edit box into a reply to
        // that comment's author, as the hint shows.
        list(detail).getChildAt(1).performClick();
        pick("评论");
        EditText edit = detail.findViewById(R.id.commentEdit);
        assertEquals("回复: 阿强", edit.getHint().toString());
        edit.setText("同去");
        detail.findViewById(R.id.sendTv).performClick();
        TextView commentCount = detail.findViewById(R.id.commentTv);
        waitFor(() -> "2".equals(commentCount.getText().toString()));
        // The reply is now the newest comment at child 1, and its text carries the replied-to
        // name.
        assertEquals("回复 阿强: 同去", ((TextView) list(detail).getChildAt(1).findViewById(R.id.contentTv)).getText().toString());
        // The viewer deletes the reply; after the confirm button, the count drops from 2 back to
        // 1.
        list(detail).getChildAt(1).performClick();
        pick("删除");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        waitFor(() -> "1".equals(commentCount.getText().toString()));

        // 举报 opens a second sheet, whose first item pick(null) taps.
        detail.findViewById(R.id.moreImageView).performClick();
        pick("举报");
        pick(null);
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.moreImageView).performClick();
        pick("分享");
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat).performClick();
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

        // A second detail screen, this time for the author, whose more menu offers 删除. Confirming
        // it finishes the screen with RESULT_MOMENT_DELETED, and the stored document stays but is
        // flagged deleted.
        ActionDetailActivity own = open(author, id);
        waitFor(() -> own.findViewById(R.id.mCommonView).getVisibility() == View.GONE);
        own.findViewById(R.id.moreImageView).performClick();
        pick("删除");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        waitFor(own::isFinishing);
        assertEquals(ActionDetailActivity.RESULT_MOMENT_DELETED, shadowOf(own).getResultIntent().getIntExtra(ActionDetailActivity.EXTRA_RESULT_TAG, 0));
        assertTrue(support.server.getStore().docs.get(id).get("deleted").getAsBoolean());
    }

    @Test
    public void commentsComeInPagesAsTheListEndShows() throws Exception {
        // 25 comments against a first load of 21 items, which is the header plus 20 comments.
        String id = moment(support, author, "有25条评论", 25);
        ActionDetailActivity activity = open(id);
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 21);

        // scrollToPosition reports no scroll state. So after a fresh layout, the first registered
        // scroll listener is called by reflection with SCROLL_STATE_IDLE, as if a scroll had
        // stopped at row 20.
        list(activity).scrollToPosition(20);
        list(activity);
        Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        ((List<RecyclerView.OnScrollListener>) listeners.get(list)).get(0).onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);

        // The 5 older comments and the "no more" footer.
        waitFor(() -> list.getAdapter().getItemCount() == 27);
        // isAllLoaded confirms the second page was the last; 评论0, posted first, is expected at
        // index 25, the end of the comments.
        CommentAdapter adapter = (CommentAdapter) list.getAdapter();
        assertTrue(adapter.isAllLoaded());
        assertEquals("评论0", adapter.getComment(25).getContent());
    }

    @Test
    public void aDeletedMomentShowsWhyAndAnEmptyCommentIsNotSent() {
        String id = moment(support, author, "删掉了", 0);
        // The flag is set on the stored document before opening, so the first load already meets a
        // deleted moment.
        support.server.getStore().docs.get(id).addProperty("deleted", true);
        ActionDetailActivity activity = open(id);
        TextView message = activity.findViewById(R.id.common_view_message);
        waitFor(() -> "该内容已被删除".equals(message.getText().toString()));

        // This is asserted without waitFor, so the empty check must toast on the tap itself,
        // before any request.
        activity.findViewById(R.id.sendTv).performClick();
        assertEquals("评论内容不能为空!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheServerTheNetworkErrorShows() {
        String id = moment(support, author, "晨跑", 0);
        // The address changes only after the moment is stored, so the screen's own request goes to
        // an address where no server answers.
        PreferenceUtils2.getInstance(support.context).put(ApiUrls.baseUrlKey, "http://127.0.0.1:1");
        ActionDetailActivity activity = open(id);
        TextView message = activity.findViewById(R.id.common_view_message);
        waitFor(() -> activity.getString(R.string.common_view_net_error).equals(message.getText().toString()));
        assertNotNull(activity.findViewById(R.id.common_view_retry));
    }
}
