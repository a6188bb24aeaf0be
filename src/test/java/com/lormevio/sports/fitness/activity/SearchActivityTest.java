/*
 * Tests the search screen through the TeamTestSupport harness. One test creates two users, signs
 * in as one, searches for the other by name with the keyboard's search action, and follows them
 * from the users tab. The other test searches for a lesson name taken from the server store and
 * finds it in the lessons tab. Tab lists are found by adapter type, and rows are read only after
 * the list has been measured and laid out by hand.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.CourseSearchAdapter;
import com.lormevio.sports.fitness.adapter.UserSearchAdapter;
import com.pelrorex.tryfits.common.db.AppDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.Account;

/**
 * Two users find each other: a search by name, kept in the history, then the users tab and its
 * follow button.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private TeamTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new TeamTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void aUserIsFoundByNameAndFollowedFromTheResults() {
        // The user being searched for is created first, but the signed-in session belongs to the
        // second user.
        Account other = support.user("阿强", false);
        support.signIn(support.user("小美", false));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent(support.context, SearchActivity.class)).setup().get();

        EditText box = search.findViewById(R.id.search_edit);
        box.setText("阿强");
        // The keyboard search action starts the search. Once the result pager is visible, the
        // keyword is the newest history record.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ViewPager pages = search.findViewById(R.id.search_result_viewpage);
        waitFor(() -> pages.getVisibility() == View.VISIBLE);
        assertEquals("阿强", AppDatabase.getInstance(search).getSearchRecords().get(0).getKeyword());

        // Tab 1 holds users. findUsersList picks the list by adapter type rather than by page
        // index.
        pages.setCurrentItem(1);
        RecyclerView users = findUsersList(pages);
        waitFor(() -> users.getAdapter().getItemCount() >= 1 && laidOut(users).getChildAt(0).findViewById(R.id.username) != null);
        assertEquals(other.name, ((TextView) laidOut(users).getChildAt(0).findViewById(R.id.username)).getText().toString());

        // The follow button's text changes to the followed label only after the request completes,
        // so it is awaited.
        laidOut(users).getChildAt(0).findViewById(R.id.user_follow_state).performClick();
        waitFor(() -> "已关注".equals(((TextView) laidOut(users).getChildAt(0).findViewById(R.id.user_follow_state)).getText().toString()));
    }

    @Test
    public void theLessonsTabFindsALessonByName() {
        support.signIn(support.user("小美", false));
        // The lesson name is read from the server store, so the test works with whichever lesson
        // comes first.
        String name = support.server.getStore().lessons.values().iterator().next().get("name").getAsString();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent(support.context, SearchActivity.class)).setup().get();
        EditText box = search.findViewById(R.id.search_edit);
        box.setText(name);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ViewPager pages = search.findViewById(R.id.search_result_viewpage);
        waitFor(() -> pages.getVisibility() == View.VISIBLE);
        // Tab 4 holds lessons.
        pages.setCurrentItem(4);
        RecyclerView lessons = findList(pages, CourseSearchAdapter.class);
        waitFor(() -> lessons.getAdapter().getItemCount() >= 1 && laidOut(lessons).getChildAt(0).findViewById(R.id.search_item_title) != null);
        assertEquals(name, ((TextView) laidOut(lessons).getChildAt(0).findViewById(R.id.search_item_title)).getText().toString());
    }

    /** The users tab's list: the one whose rows have a follow button. */
    private static RecyclerView findUsersList(ViewPager pages) {
        return findList(pages, UserSearchAdapter.class);
    }

    /**
     * Walks the pager's child views, which are the pages it has built, and returns the first list
     * whose adapter is an instance of the given class. It throws an AssertionError when no built
     * page has one.
     */
    private static RecyclerView findList(ViewPager pages, Class<?> adapterClass) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            RecyclerView list = pages.getChildAt(i).findViewById(R.id.search_result_recyclerview);
            if (adapterClass.isInstance(list.getAdapter())) {
                return list;
            }
        }
        throw new AssertionError("no such tab");
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // Measuring and laying out the list at exactly 480 by 2000 px makes the RecyclerView
        // create its visible rows now, so getChildAt(0) returns a row straight away.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }
}
