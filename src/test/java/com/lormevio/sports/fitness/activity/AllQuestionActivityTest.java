/*
 * Tests the screen that lists all questions. ArticlesTestSupport starts a fake server with seeded
 * questions, including one with the id q4. The test first answers q4 as a coach so the answer
 * count can be checked. After the asynchronous load it checks the first row's title and count,
 * then checks which activity and extras the row tap and the search icon start.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.ArticlesTestSupport.list;
import static com.lormevio.sports.fitness.activity.ArticlesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * All questions, newest first: a row opens the question, the search icon the search.
 */
@RunWith(RobolectricTestRunner.class)
public class AllQuestionActivityTest {

    private ArticlesTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new ArticlesTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    @Test
    public void theSeededQuestionsOpenTheirPageAndTheSearch() {
        // One answer on q4 is what makes the first row read 1个回答.
        support.answer(support.user("教练"), "q4", " 先停跑，做臀中肌训练\n\n");
        AllQuestionActivity activity = Robolectric.buildActivity(AllQuestionActivity.class,
                new Intent(support.context, AllQuestionActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        // The list loads asynchronously. The test waits until it holds 4 items.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("跑步时膝盖疼怎么办？", ((TextView) list(list).getChildAt(0).findViewById(R.id.titleTv)).getText().toString());
        assertEquals("1个回答", ((TextView) list.getChildAt(0).findViewById(R.id.answerCountTv)).getText().toString());

        list.getChildAt(0).performClick();
        Intent question = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionListActivity.class.getName(), question.getComponent().getClassName());
        // The row passes the question's id as QuestionInfo_ID.
        assertEquals("q4", question.getStringExtra("QuestionInfo_ID"));
        // On this screen moreImageView starts the search rather than opening a menu.
        activity.findViewById(R.id.moreImageView).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
