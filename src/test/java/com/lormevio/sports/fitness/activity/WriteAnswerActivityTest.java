/*
 * Runs the answer editor and the question page against ArticlesTestSupport's server, signed in as
 * a new user from setUp. The main flow opens question q1 first, so the page is already listening
 * when the answer is sent. It then writes and sends an answer, reopens the editor from the page's
 * button, and edits it. Each step waits on the main looper until the editor finishes or the page
 * shows the change. The store's docs are read directly to check what reached the server.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.ArticlesTestSupport.list;
import static com.lormevio.sports.fitness.activity.ArticlesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.widget.RichEditor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Answering a seeded question, editing the answer, and the question page showing each change.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteAnswerActivityTest {

    private ArticlesTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new ArticlesTestSupport();
        support.signIn(support.user("热心跑友"));
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    /**
     * Builds and sets up the editor, then waits until its common view is hidden, the sign that its
     * load has finished and input can begin.
     */
    private WriteAnswerActivity write(Intent intent) {
        WriteAnswerActivity activity = Robolectric.buildActivity(WriteAnswerActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.mCommonView).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void anEmptyAnswerIsNotSent() {
        WriteAnswerActivity activity = write(new Intent(support.context, WriteAnswerActivity.class).putExtra("QUESTION_TAG", "q1"));
        activity.findViewById(R.id.sendTv).performClick();
        // The toast, the still-open screen and the empty docs store together show that nothing was
        // sent.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, support.server.getStore().docs.size());
    }

    @Test
    public void theAnswerIsWrittenEditedAndShownOnTheQuestion() {
        QuestionListActivity question = Robolectric.buildActivity(QuestionListActivity.class,
                new Intent(support.context, QuestionListActivity.class).putExtra("QuestionInfo_ID", "q1")).setup().get();
        RecyclerView answers = question.findViewById(R.id.mRecyclerView);
        TextView writeAnswer = question.findViewById(R.id.writeAnswerTv);
        // Before this user answers, the page lists two items and its button offers a new answer.
        waitFor(() -> answers.getAdapter().getItemCount() == 2 && "发表回答".equals(writeAnswer.getText().toString()));

        WriteAnswerActivity activity = write(new Intent(support.context, WriteAnswerActivity.class).putExtra("QUESTION_TAG", "q1"));
        ((RichEditor) activity.findViewById(R.id.richEditor)).getLastEdit().setText("先动态热身");
        activity.findViewById(R.id.sendTv).performClick();
        // The editor finishes once the send has gone through.
        waitFor(activity::isFinishing);

        // The page hears AnswerUpdateData and reloads: the answer is listed, and is now editable.
        waitFor(() -> "编辑回答".equals(writeAnswer.getText().toString()) && answers.getAdapter().getItemCount() == 3);
        assertEquals("先动态热身", ((TextView) list(answers).getChildAt(1).findViewById(R.id.contentTv)).getText().toString());
        question.findViewById(R.id.writeAnswerViewGroup).performClick();
        // The recorded intent carries ANSWER_TAG, which is used below to find the answer in the
        // store.
        Intent edit = shadowOf(question).getNextStartedActivity();

        WriteAnswerActivity editing = write(edit);
        RichEditor editor = editing.findViewById(R.id.richEditor);
        // In edit mode, the saved text sits in the first view of the editor's first child group.
        assertEquals("先动态热身", ((TextView) ((android.view.ViewGroup) editor.getChildAt(0)).getChildAt(0)).getText().toString());
        ((TextView) ((android.view.ViewGroup) editor.getChildAt(0)).getChildAt(0)).setText("先做动态热身，再慢跑");
        editing.findViewById(R.id.sendTv).performClick();
        waitFor(editing::isFinishing);

        JsonObject answer = support.server.getStore().docs.get(edit.getStringExtra("ANSWER_TAG"));
        // One edit raises the stored answer's version to 1.
        assertEquals(1, answer.get("version").getAsInt());
        // The page reloads again after the edit, and row 1 shows the new text.
        waitFor(() -> "先做动态热身，再慢跑".equals(((TextView) list(answers).getChildAt(1).findViewById(R.id.contentTv)).getText().toString()));
    }
}
