/*
 * Seeds answers on the test server, opens the question screen as a signed-in reader and checks
 * paging, favouriting and the write-answer hand-off. A second test points the app at an
 * unreachable address instead. open() signs the reader in before building the screen, so the first
 * load goes out as that user.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.ArticlesTestSupport.list;
import static com.lormevio.sports.fitness.activity.ArticlesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.net.response.ApiUrls;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import apiserver.Account;

/**
 * A seeded question with its answers in pages of 20, favouriting it, and the way to write an
 * answer.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionListActivityTest {

    private ArticlesTestSupport support;
    private Account reader;

    @Before
    public void setUp() throws Exception {
        support = new ArticlesTestSupport();
        reader = support.user("读者");
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    private QuestionListActivity open(String questionId) {
        support.signIn(reader);
        Intent intent = new Intent(support.context, QuestionListActivity.class).putExtra("QuestionInfo_ID", questionId);
        return Robolectric.buildActivity(QuestionListActivity.class, intent).setup().get();
    }

    static void scrolledToEnd(RecyclerView list) throws Exception {
        list(list).scrollToPosition(list.getAdapter().getItemCount() - 1);
        list(list);
        // The paging listener is reached through RecyclerView's private scroll-listener list and
        // called with SCROLL_STATE_IDLE, as when a real scroll stops; it is taken to be the first
        // listener registered.
        Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        ((List<RecyclerView.OnScrollListener>) listeners.get(list)).get(0).onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
    }

    @Test
    public void answersComePagedAndTheQuestionIsFavourited() throws Exception {
        for (int i = 0; i < 25; i++) {
            // Answers are written with a leading space and trailing blank lines, and the screen is
            // expected to show them trimmed.
            support.answer(support.user("答主" + i), "q4", " 第" + i + "个回答\n\n");
        }
        QuestionListActivity activity = open("q4");
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        // 21 items are the question row plus the first page of 20 answers.
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        assertEquals("跑步时膝盖疼怎么办？", ((TextView) list(list).getChildAt(0).findViewById(R.id.titleTv)).getText().toString());
        // The newest answer, number 24, comes first, right below the question row.
        assertEquals("第24个回答", ((TextView) list.getChildAt(1).findViewById(R.id.contentTv)).getText().toString());

        // Once the end of the list is reached, 1 question row + 25 answers + 1 end row make 27
        // items.
        scrolledToEnd(list);
        // The 5 older answers and the "all loaded" row.
        waitFor(() -> list.getAdapter().getItemCount() == 27);

        TextView favorite = activity.findViewById(R.id.favoriteTv);
        // Each click on the favourite group flips the state: the label gains the count (1) and
        // then loses it again.
        activity.findViewById(R.id.favoriteViewGroup).performClick();
        waitFor(() -> " 收藏话题(1)".equals(favorite.getText().toString()));
        activity.findViewById(R.id.favoriteViewGroup).performClick();
        waitFor(() -> " 收藏话题".equals(favorite.getText().toString()));

        activity.findViewById(R.id.writeAnswerViewGroup).performClick();
        Intent write = shadowOf(activity).getNextStartedActivity();
        assertEquals(WriteAnswerActivity.class.getName(), write.getComponent().getClassName());
        assertEquals("q4", write.getStringExtra("QUESTION_TAG"));
        // Only the question id is passed on; the answer extra stays unset.
        assertNull(write.getStringExtra("ANSWER_TAG"));
    }

    @Test
    public void withoutTheServerTheNetworkErrorShows() {
        // The base address is set before the screen opens, so its first request goes to port 1 on
        // the loopback address, where it is expected to fail to connect.
        PreferenceUtils2.getInstance(support.context).put(ApiUrls.baseUrlKey, "http://127.0.0.1:1");
        QuestionListActivity activity = open("q1");
        TextView message = activity.findViewById(R.id.common_view_message);
        waitFor(() -> activity.getString(R.string.common_view_net_error).equals(message.getText().toString()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mCommonView).getVisibility());
    }
}
