/*
 * Tests the answer detail screen for two kinds of user. A fresh answer to question q1 is written
 * by a coach before each test, with one heading line and one paragraph. The helper open starts the
 * screen with the answer id and waits until the loading view is hidden. A reader's taps must show
 * new like and favourite counts and a changed follow label. For the author, the edit button and
 * the menu's delete must start the editor or end the screen with a deleted result.
 */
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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import apiserver.Account;

/**
 * An answer's detail: another user likes and favourites it and follows its author; the author
 * edits or deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerDetailActivityTest {

    private ArticlesTestSupport support;
    private Account author;
    private String answer;

    @Before
    public void setUp() throws Exception {
        support = new ArticlesTestSupport();
        author = support.user("教练");
        // The body's ## heading shows at level 1 and its paragraph at level 2, with the spaces and
        // markup removed. That is why shownBody expects 1:热身 and 2:先做动态热身.
        answer = support.answer(author, "q1", "## 热身\n\n 先做动态热身\n\n");
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    private AnswerDetailActivity open() {
        AnswerDetailActivity activity = Robolectric.buildActivity(AnswerDetailActivity.class,
                new Intent(support.context, AnswerDetailActivity.class).putExtra(AnswerDetailActivity.EXTRA_MOMENT_ID, answer))
                .setup().get();
        // mCommonView covers the screen while loading. Once it is GONE, the answer has arrived and
        // the views are filled.
        waitFor(() -> activity.findViewById(R.id.mCommonView).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void aReaderLikesFavouritesAndFollowsTheAuthor() {
        support.signIn(support.user("学员"));
        AnswerDetailActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        assertEquals(Arrays.asList("1:热身", "2:先做动态热身"), shownBody(list));
        activity.findViewById(R.id.likeViewGroup).performClick();
        // The count is updated only after the server replies, so the test waits for the text
        // rather than reading it straight away.
        waitFor(() -> "1".equals(((TextView) activity.findViewById(R.id.likeCountTv)).getText().toString()));
        activity.findViewById(R.id.favoriteViewGroup).performClick();
        waitFor(() -> "1".equals(((TextView) activity.findViewById(R.id.favoriteTv)).getText().toString()));

        // Row 0 of the list carries the author's follow button. After the server accepts the
        // follow, its label becomes 已关注.
        list(list).getChildAt(0).findViewById(R.id.followTv).performClick();
        waitFor(() -> "已关注".equals(((TextView) list(list).getChildAt(0).findViewById(R.id.followTv)).getText().toString()));
    }

    @Test
    public void theAuthorOpensTheEditorOrDeletesTheAnswer() {
        support.signIn(author);
        AnswerDetailActivity activity = open();
        // For the author, the write button starts WriteAnswerActivity with the answer and its
        // question as ANSWER_TAG and QUESTION_TAG.
        activity.findViewById(R.id.writeViewGroup).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(WriteAnswerActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(answer, edit.getStringExtra("ANSWER_TAG"));
        assertEquals("q1", edit.getStringExtra("QUESTION_TAG"));

        // Deleting takes three steps: the menu, the 删除 entry in the bottom sheet, and the confirm
        // dialog.
        activity.findViewById(R.id.moreImageView).performClick();
        chooseInSheet("删除");
        confirm();
        waitFor(activity::isFinishing);
        assertEquals(AnswerDetailActivity.RESULT_TAG_DELETED,
                shadowOf(activity).getResultIntent().getIntExtra(AnswerDetailActivity.EXTRA_RESULT_TAG, 0));
        // The server keeps the document and sets its deleted field to true.
        assertTrue(support.server.getStore().docs.get(answer).get("deleted").getAsBoolean());
    }
}
