/*
 * Seeds 25 users whose names contain 夜跑 and who are open for a team, plus one matching user who is
 * not, then signs in a third user and runs a search from the keyboard's search action. The result
 * list is checked to arrive in pages. The adapter first reports 21 items, then 26 after scrolling
 * to position 20. Each count is one above the 20 and 25 matching open users.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTeammateActivityTest {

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
    public void findsUsersOpenForATeamByNameInPages() {
        for (int i = 0; i < 25; i++) {
            support.user("夜跑" + i, true);
        }
        support.user("夜跑队长", false);
        support.signIn(support.user("小美", true));
        SearchTeammateActivity activity = Robolectric.buildActivity(SearchTeammateActivity.class).setup().get();
        EditText search = activity.findViewById(R.id.search_edit);
        // The term is padded with spaces, and the search must still find every 夜跑 user.
        search.setText(" 夜跑 ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = activity.findViewById(R.id.recyclerview);
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 21);

        results.scrollToPosition(20);
        waitFor(() -> results.getAdapter().getItemCount() == 26);
        results.scrollToPosition(24);
        waitFor(() -> results.findViewHolderForAdapterPosition(24) != null);
        // 夜跑0, the first user created, is expected at position 24, the last of the 25 matches.
        assertEquals("夜跑0", ((TextView) results.findViewHolderForAdapterPosition(24).itemView
                .findViewById(R.id.teammate_name)).getText().toString());
    }
}
