/*
 * Drives the tag-editing screen against the in-process server from ArticlesTestSupport. The
 * activity is built from an intent carrying one starting tag. A typed query fills a result list
 * asynchronously, and a found row and a submitted tag are both appended to the chip layout.
 * Tapping a chip removes it, and the toolbar's end text hands the remaining tags back as the
 * activity result.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.ArticlesTestSupport.list;
import static com.lormevio.sports.fitness.activity.ArticlesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.widget.SearchLableLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Editing an article's tags: typing finds known tags, a found or typed tag is added, a tapped one
 * removed, and the screen gives the tags back.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleLableActivityTest {

    /**
     * Created fresh in setUp. Its constructor resets the app's client singletons and starts the
     * server, so it must exist before any activity is built.
     */
    private ArticlesTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new ArticlesTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server and unregisters any activity still on the default EventBus, so none
        // carries over into the next test.
        support.stop();
    }

    @Test
    public void tagsAreFoundAddedRemovedAndGivenBack() {
        // The extra carries the tags the article already has; this one stays first among the
        // chips.
        Intent intent = new Intent(support.context, ArticleLableActivity.class)
                .putStringArrayListExtra(ArticleLableActivity.lableTagsExtra, new ArrayList<>(Arrays.asList("跑步")));
        ArticleLableActivity activity = Robolectric.buildActivity(ArticleLableActivity.class, intent).setup().get();
        SearchLableLayout lables = activity.findViewById(R.id.mSearchLableLayout);
        RecyclerView found = activity.findViewById(R.id.mRecyclerView);

        ((EditText) activity.findViewById(R.id.lable_input_edit)).setText("马拉");
        // The lookup answers later, so waitFor idles the main looper until exactly one match is
        // listed.
        waitFor(() -> found.getAdapter().getItemCount() == 1);
        // list() measures and lays out the RecyclerView so that row 0 is bound as a child.
        // Clicking it adds the match, and the result list then empties, as the next assertion
        // checks.
        list(found).getChildAt(0).performClick();
        assertEquals(0, found.getAdapter().getItemCount());

        EditText input = activity.findViewById(R.id.lable_input_edit);
        input.setText("晨练");
        // The editor action with id 0 submits the typed text, which is appended after the found
        // tag.
        input.onEditorAction(0);
        assertEquals(Arrays.asList("跑步", "马拉松", "晨练"), lables.getLables());

        // The first chip is 跑步: a tap removes it.
        lables.getChildAt(0).performClick();
        ((TextView) activity.findViewById(R.id.toolbar_end_textview)).performClick();
        // The result code and intent are read from the Robolectric shadow, since no calling
        // activity receives them.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("马拉松", "晨练"),
                shadowOf(activity).getResultIntent().getStringArrayListExtra(ArticleLableActivity.lableTagsExtra));
    }
}
