package com.lormevio.sports.fitness.adapter.base;

/**
 * Asked for the next page when the list's end shows (and again when its error row is tapped).
 * onRefresh repeats the first load when the error shown in place of the whole list is tapped.
 */
public interface LoadMoreListener {

    void onLoadMore();

    default void onRefresh() {
    }
}
