package com.lormevio.sports.fitness.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row of a BaseListAdapter, filled from the item at a position.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(int position);
}
