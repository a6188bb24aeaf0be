/*
 * Drives BaseUserListAdapter through its paging footer with a two-item page size, using a trivial
 * text-row subclass. A full first page binds the footer and asks for more. An error turns the
 * footer into a retry row whose click asks again. A page shorter than the page size ends paging
 * with a no-more footer. loadMoreCalls counts the listener calls between these steps, and layout()
 * rebinds the list after each change.
 */
package com.lormevio.sports.fitness.adapter.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseUserListAdapterTest {

    /**
     * Counts onLoadMore calls over the whole test; each assertion checks the running total.
     */
    private int loadMoreCalls;

    @Test
    public void failedPageShowsRetryRowAndShortPageEndsPaging() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(recyclerView);
        BaseUserListAdapter<String> adapter = new BaseUserListAdapter<String>(activity, true) {
            @Override
            public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
                // The rows are bare TextViews; only the footer comes from the adapter's own
                // layout.
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                };
            }

            @Override
            public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(list.get(position));
            }
        };
        // A page size of 2 makes the first two-item page count as full and the later one-item page
        // count as short.
        adapter.setShowFooter(true).setPageSize(2).setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreCalls++;
            }
        });
        recyclerView.setAdapter(adapter);

        adapter.setData(Arrays.asList("a", "b"));
        layout(recyclerView);
        // Two items plus the footer give a count of 3.
        assertEquals(3, adapter.getItemCount());
        // Binding the footer after a full page triggers one load-more call.
        assertEquals(1, loadMoreCalls);

        adapter.showError(ErrorState.NetError);
        layout(recyclerView);
        TextView status = footerText(recyclerView);
        assertEquals(activity.getString(R.string.list_net_error), status.getText().toString());
        ((ViewGroup) status.getParent()).performClick();
        // Runs whatever the click posted to the main looper, so the retry has happened before the
        // count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, loadMoreCalls);

        // One item is fewer than the page size of 2, so the footer switches to no-more and binding
        // it does not ask for another page; the count stays at 2.
        adapter.addData(Arrays.asList("c"));
        layout(recyclerView);
        assertEquals(activity.getString(R.string.list_no_more), footerText(recyclerView).getText().toString());
        assertEquals(2, loadMoreCalls);
    }

    /**
     * Idles the looper before measuring so posted adapter updates are applied first, and again
     * afterwards so anything binding posts has run.
     */
    private static void layout(RecyclerView recyclerView) {
        shadowOf(Looper.getMainLooper()).idle();
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView footerText(RecyclerView recyclerView) {
        // The footer is always the adapter's last position.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(
                recyclerView.getAdapter().getItemCount() - 1);
        return (TextView) holder.itemView.findViewById(R.id.list_status_text);
    }
}
