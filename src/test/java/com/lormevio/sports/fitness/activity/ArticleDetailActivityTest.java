package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.ArticlesTestSupport.chooseInSheet;
import static com.lormevio.sports.fitness.activity.ArticlesTestSupport.confirm;
import static com.lormevio.sports.fitness.activity.ArticlesTestSupport.list;
import static com.lormevio.sports.fitness.activity.ArticlesTestSupport.shownBody;
import static com.lormevio.sports.fitness.activity.ArticlesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.widget.ShareDialog;
import com.pelrorex.tryfits.common.data.RequestDatas.CommentRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.FavoriteRequest;
import com.pelrorex.tryfits.common.data.eventData.ArticleUpdateData;
import com.pelrorex.tryfits.common.net.NetServiceImpl;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import apiserver.Account;

/**
 * An article's detail: a reader (from a link to one comment) likes, favourites, comments and
 * shares it; its author edits and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailActivityTest {

    private ArticlesTestSupport support;
    private Account author;
    private String article;

    @Before
    public void setUp() throws Exception {
        support = new ArticlesTestSupport();
        author = support.user("教练");
        article = support.article(author, "核心训练", " 平板支撑\n\n", "增肌");
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    /**
     * Any intent can be passed in, either a deep link or an explicit extra. mCommonView going GONE
     * marks the end of the load.
     */
    private ArticleDetailActivity open(Intent intent) {
        ArticleDetailActivity activity = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.mCommonView).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void aReaderFromACommentLinkLikesFavouritesCommentsAndShares() {
        // The older of two comments is the one linked, and row 1 must show it.
        String older = NetServiceImpl.getInstance(support.context).postComment(new CommentRequest(article, "第一条", null)).data.getId();
        NetServiceImpl.getInstance(support.context).postComment(new CommentRequest(article, "第二条", null));
        Account reader = support.user("学员");
        support.signIn(reader);
        ArticleDetailActivity activity = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("try://article?id=" + article + "&commentId=" + older)));
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        assertEquals("第一条", ((TextView) list(list).getChildAt(1).findViewById(R.id.contentTv)).getText().toString());
        // The reader did not write the article, so the edit button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.writeViewGroup).getVisibility());

        activity.findViewById(R.id.likeViewGroup).performClick();
        waitFor(() -> "1".equals(((TextView) activity.findViewById(R.id.likeCountTv)).getText().toString()));
        activity.findViewById(R.id.favoriteViewGroup).performClick();
        waitFor(() -> "1".equals(((TextView) activity.findViewById(R.id.favoriteTv)).getText().toString()));
        // The favourite is stored on the server as the reader's id in the article's favoritedBy
        // array.
        assertEquals(reader.id, support.server.getStore().docs.get(article).getAsJsonArray("favoritedBy").get(0).getAsString());

        activity.findViewById(R.id.commentViewGroup).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleCommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(article, comments.getStringExtra(ArticleCommentActivity.momentIdExtra));

        // The share entry is chosen from the bottom sheet of the more menu and opens a
        // ShareDialog.
        activity.findViewById(R.id.moreImageView).performClick();
        chooseInSheet("分享");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }

    @Test
    public void theBodyShowsAsTheItemsOfItsMarkdown() {
        // Each markdown block becomes one item: # becomes level 0, ## level 1, and a plain
        // paragraph level 2 with its leading space dropped. The image line yields its URL and the
        // size 120x80 taken from the second quoted field.
        String body = "# 误区一\n\n## 补给\n\n 多喝水\n\n![1 2]( http://127.0.0.1/files/9.jpg \"1\" \"120x80\" ) \n\n";
        ArticleDetailActivity activity = open(new Intent(support.context, ArticleDetailActivity.class)
                .putExtra(ArticleDetailActivity.EXTRA_MOMENT_ID, support.article(author, "补水", body, "增肌")));
        assertEquals(Arrays.asList("0:误区一", "1:补给", "2:多喝水", "image:http://127.0.0.1/files/9.jpg:120x80"),
                shownBody(activity.findViewById(R.id.mRecyclerView)));
    }

    @Test
    public void aRefreshTakesTheFavouriteMadeElsewhere() {
        support.signIn(support.user("学员"));
        ArticleDetailActivity activity = open(new Intent(support.context, ArticleDetailActivity.class)
                .putExtra(ArticleDetailActivity.EXTRA_MOMENT_ID, article));
        // The favourite is made through the API, so the open screen does not know about it. Only
        // the ArticleUpdateData event posted next makes it reload and show a count of 1.
        assertEquals(10000, NetServiceImpl.getInstance(support.context).favorite(new FavoriteRequest(1, article)).code);
        EventBus.getDefault().post(new ArticleUpdateData(1));
        waitFor(() -> "1".equals(((TextView) activity.findViewById(R.id.favoriteTv)).getText().toString()));

        // Known as favourited, the tap takes the favourite back.
        activity.findViewById(R.id.favoriteViewGroup).performClick();
        waitFor(() -> "取消收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The server's favoritedBy array must be empty again after that tap.
        assertEquals(0, support.server.getStore().docs.get(article).getAsJsonArray("favoritedBy").size());
    }

    @Test
    public void theAuthorEditsAndDeletesHisArticle() {
        ArticleDetailActivity activity = open(new Intent(support.context, ArticleDetailActivity.class)
                .putExtra(ArticleDetailActivity.EXTRA_MOMENT_ID, article));
        // The write button starts EditArticleActivity with the article's id in EXTRA_ARTICLE_ID.
        activity.findViewById(R.id.writeViewGroup).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditArticleActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(article, edit.getStringExtra(EditArticleActivity.EXTRA_ARTICLE_ID));

        activity.findViewById(R.id.moreImageView).performClick();
        chooseInSheet("删除");
        confirm();
        // After the confirm dialog the screen finishes with RESULT_ARTICLE_DELETED. The server
        // only marks the document deleted and keeps it.
        waitFor(activity::isFinishing);
        assertEquals(ArticleDetailActivity.RESULT_ARTICLE_DELETED,
                shadowOf(activity).getResultIntent().getIntExtra(ArticleDetailActivity.EXTRA_RESULT_TAG, 0));
        assertTrue(support.server.getStore().docs.get(article).get("deleted").getAsBoolean());
    }
}
