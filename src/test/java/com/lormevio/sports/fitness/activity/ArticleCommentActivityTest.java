/*
 * Tests an article's comment list as seen by a reader. A coach writes the article and a first
 * comment before the reader signs in and opens the screen with momentIdExtra. A like, a new
 * comment and a reply are each sent, and the test waits for the asynchronous list to show the
 * result. text reads a row's contentTv, and the rows checked move as new comments are added.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.ArticlesTestSupport.chooseInSheet;
import static com.lormevio.sports.fitness.activity.ArticlesTestSupport.list;
import static com.lormevio.sports.fitness.activity.ArticlesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.RequestDatas.CommentRequest;
import com.pelrorex.tryfits.common.net.NetServiceImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.Account;

/**
 * An article's comments: liking one (CommentAdapter's one listener), writing one and replying
 * through a comment's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleCommentActivityTest {

    private ArticlesTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new ArticlesTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    private static String text(RecyclerView list, int row) {
        return ((TextView) list(list).getChildAt(row).findViewById(R.id.contentTv)).getText().toString();
    }

    @Test
    public void aReaderLikesWritesAndRepliesToComments() {
        Account author = support.user("教练");
        String article = support.article(author, "核心训练", " 平板支撑\n\n");
        // This first comment comes from the coach, as the reply hint later shows with 教练.
        NetServiceImpl.getInstance(support.context).postComment(new CommentRequest(article, "欢迎提问", null));
        support.signIn(support.user("学员"));
        ArticleCommentActivity activity = Robolectric.buildActivity(ArticleCommentActivity.class,
                new Intent(support.context, ArticleCommentActivity.class).putExtra(ArticleCommentActivity.momentIdExtra, article))
                .setup().get();
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        // The screen is ready when the list holds 3 items.
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        // Row 1 holds the coach's comment. Its like count must become 1 once the server replies.
        list(list).getChildAt(1).findViewById(R.id.likeImageView).performClick();
        waitFor(() -> "1".equals(((TextView) list(list).getChildAt(1).findViewById(R.id.likeTv)).getText().toString()));

        EditText input = activity.findViewById(R.id.commentEdit);
        input.setText("每天几组？");
        activity.findViewById(R.id.sendTv).performClick();
        // The new comment appears at row 1, which moves the coach's comment down to row 2.
        waitFor(() -> "每天几组？".equals(text(list, 1)));

        // Tapping the coach's comment at row 2 opens a sheet. Its 评论 entry turns the input into a
        // reply, as the hint shows.
        list(list).getChildAt(2).performClick();
        chooseInSheet("评论");
        assertEquals("回复: 教练", input.getHint().toString());
        input.setText("谢谢");
        activity.findViewById(R.id.sendTv).performClick();
        // A reply is shown as 回复, the coach's name, a colon and the text, at the top row.
        waitFor(() -> "回复 教练: 谢谢".equals(text(list, 1)));
    }
}
