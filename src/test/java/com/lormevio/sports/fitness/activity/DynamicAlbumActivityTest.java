/*
 * Robolectric test of album paging. It creates 25 moments with an image for one user and signs
 * that user in. It then opens the user's profile, follows its album row to the album screen, and
 * checks that the grid first holds 20 pictures and then all 25.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.activity.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.lormevio.sports.fitness.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.Account;

@RunWith(RobolectricTestRunner.class)
public class DynamicAlbumActivityTest {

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
    public void theAlbumGridLoadsItsNextPageAtTheEnd() {
        Account user = support.user("阿强", false);
        for (int i = 0; i < 25; i++) {
            // The moment helper belongs to ActionDetailActivityTest and returns the new doc's id
            // in the server store.
            String id = ActionDetailActivityTest.moment(support, user, "图" + i, 0);
            JsonObject doc = support.server.getStore().docs.get(id);
            // Every moment's doc gets an img URL pointing at a file on the test server.
            doc.addProperty("img", support.server.getBaseUrl() + "/files/ad_box.png");
        }
        support.signIn(user);
        // The album row of the profile opens the album.
        UserActionActivity profile = Robolectric.buildActivity(UserActionActivity.class,
                new Intent(support.context, UserActionActivity.class).putExtra(UserActionActivity.USER_ID_KEY, user.id)).setup().get();
        RecyclerView albumRow = profile.findViewById(R.id.malbumRecyclerView);
        // Waiting for the album row's adapter ensures the profile has loaded before the album view
        // is clicked.
        waitFor(() -> albumRow.getAdapter() != null);
        profile.findViewById(R.id.actionAlbumView).performClick();
        // The album screen is built from the intent the profile started, so it gets the same
        // extras the profile sends.
        Intent intent = shadowOf(profile).getNextStartedActivity();
        DynamicAlbumActivity activity = Robolectric.buildActivity(DynamicAlbumActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        // 20 pictures and the loading footer.
        waitFor(() -> grid.getAdapter().getItemCount() == 21);

        // Showing the footer asks for the next page.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        // A fixed 480 by 20000 layout has room for every row at once, so the footer gets laid out.
        grid.layout(0, 0, 480, 20000);
        // 26 is the 25 pictures plus one more row.
        waitFor(() -> grid.getAdapter().getItemCount() == 26);
        assertEquals(View.GONE, activity.findViewById(R.id.commonview).getVisibility());
    }
}
