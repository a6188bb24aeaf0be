/*
 * Tests the extra-training feedback list against PlayTestSupport's server. After joinLesson the
 * list holds a single feedback row. Choosing the first feedback option and committing through the
 * toolbar menu replaces that row with the next round's row. Without a lesson, the screen must stay
 * empty and report no RxJava error.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.plugins.RxJavaPlugins;

@RunWith(RobolectricTestRunner.class)
public class PassTrainActivityTest {

    private PlayTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new PlayTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private String name(RecyclerView list) {
        return ((TextView) PlayTestSupport.row(list, 0).findViewById(R.id.item_segment_name)).getText().toString();
    }

    @Test
    public void anEasyAnswerAtTheFeedbackPointBringsTheNextRound() {
        support.joinLesson();
        PassTrainActivity activity = Robolectric.buildActivity(PassTrainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.pass_train_recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("训练反馈", name(list));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The menu items are fired by id through the toolbar's menu. pass_feedback_1 is chosen
        // before pass_commit sends it.
        toolbar.getMenu().performIdentifierAction(R.id.pass_feedback_1, 0);
        toolbar.getMenu().performIdentifierAction(R.id.pass_commit, 0);
        waitFor(() -> "加练反馈".equals(name(list)));
        // The next round's row starts with its feedback shown as 0.
        assertEquals("0", ((TextView) PlayTestSupport.row(list, 0).findViewById(R.id.item_segment_feedback)).getText().toString());
    }

    @Test
    public void aUserWithoutALessonGetsAnEmptyListAndNoError() throws Exception {
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        // Errors that RxJava cannot deliver go to its global handler. Collecting them here and
        // resetting in finally keeps this handler from affecting other tests.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            PassTrainActivity activity = Robolectric.buildActivity(PassTrainActivity.class).setup().get();
            RecyclerView list = activity.findViewById(R.id.pass_train_recycler);
            // With no state change to wait for, the main looper is idled twenty times, 50 ms
            // apart, about one second in all.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(0, list.getAdapter().getItemCount());
            assertEquals(0, errors.size());
        } finally {
            RxJavaPlugins.reset();
        }
    }
}
