package com.lormevio.sports.fitness.listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A list row was long-pressed. Returns true when the press was handled.
 */
public interface OnItemLongClickCallback {
    boolean onItemLongClick(RecyclerView.Adapter adapter, View view, int position);
}
