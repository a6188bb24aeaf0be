/*
 * Drives BaseListAdapter inside a bare Activity under a plain Application, with a stub view holder
 * and a listener that counts load-more and refresh calls. A single test walks the adapter through
 * its states in order. First comes a network error with a single retry row, then a first page of
 * two items whose footer triggers loading. Last comes the final page, after which nothing more is
 * requested.
 */
package com.lormevio.sports.fitness.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lormevio.sports.fitness.adapter.base.ListStatus;
import com.lormevio.sports.fitness.adapter.base.LoadMoreListener;
import com.pelrorex.tryfits.common.data.ResponseDatas.UsersSearchResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseListAdapterTest {

    /**
     * The listener increments these counters, and the test reads them after each layout.
     */
    private int loadMoreCalls;
    private int refreshCalls;

    @Test
    public void pagesAddUpUntilTheLastAndAFailedSearchCanBeRepeated() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(recyclerView);
        // The subclass supplies empty item views, since the test checks counts and listener calls,
        // not content.
        BaseListAdapter<UsersSearchResponse, BaseViewHolder> adapter = new BaseListAdapter<UsersSearchResponse, BaseViewHolder>(activity) {
            @Override
            public BaseViewHolder createUserViewHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder(new TextView(parent.getContext())) {
                    @Override
                    public void bind(int position) {
                    }
                };
            }

            @Override
            public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            }
        };
        adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreCalls++;
            }

            @Override
            public void onRefresh() {
                refreshCalls++;
            }
        });
        recyclerView.setAdapter(adapter);

        adapter.setListStatus(ListStatus.NetError);
        layout(recyclerView);
        // In NetError the adapter shows a single row, and clicking it calls onRefresh once.
        assertEquals(1, adapter.getItemCount());
        recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(1, refreshCalls);

        adapter.setData(page("[{},{}]", 0, 2));
        layout(recyclerView);
        // The page is currentPage 0 of totalPage 2, so the next page is 1; two items plus the
        // footer make 3, and laying out the footer called onLoadMore once.
        assertEquals(1, adapter.getNextPage());
        assertEquals(3, adapter.getItemCount());
        assertEquals(1, loadMoreCalls);

        adapter.addData(page("[{}]", 1, 2));
        layout(recyclerView);
        // Page 1 of 2 is the last, so the next page is -1. The data holds all 3 items, and the
        // layout asks for nothing more, so loadMoreCalls stays at 1.
        assertEquals(-1, adapter.getNextPage());
        assertEquals(3, adapter.data.getItems().size());
        assertEquals(1, loadMoreCalls);
    }

    /**
     * Builds a response with Gson from the given items array and page numbers; each {} becomes an
     * empty item.
     */
    private static UsersSearchResponse page(String items, int currentPage, int totalPage) {
        return new Gson().fromJson("{\"items\":" + items + ",\"currentPage\":" + currentPage
                + ",\"totalPage\":" + totalPage + "}", UsersSearchResponse.class);
    }

    /**
     * Runs the looper before and after a fixed 480 by 800 layout, so posted adapter updates apply
     * and rows bind, including the footer that calls the listener.
     */
    private static void layout(RecyclerView recyclerView) {
        shadowOf(Looper.getMainLooper()).idle();
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
