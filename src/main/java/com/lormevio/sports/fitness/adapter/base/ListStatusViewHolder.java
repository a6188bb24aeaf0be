package com.lormevio.sports.fitness.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;

/**
 * The row at the end of a list (or in place of an empty one): a spinner and/or a line of text,
 * tappable when it offers a retry.
 */
public class ListStatusViewHolder extends RecyclerView.ViewHolder {

    private final ProgressBar progressBar;
    private final TextView textView;

    public ListStatusViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_status_layout, parent, false));
        progressBar = (ProgressBar) itemView.findViewById(R.id.list_status_progress);
        textView = (TextView) itemView.findViewById(R.id.list_status_text);
    }

    public void show(boolean progress, int textRes, View.OnClickListener onClick) {
        show(progress, itemView.getResources().getString(textRes), onClick);
    }

    public void show(boolean progress, CharSequence text, View.OnClickListener onClick) {
        progressBar.setVisibility(progress ? View.VISIBLE : View.GONE);
        textView.setText(text);
        itemView.setOnClickListener(onClick);
        itemView.setClickable(onClick != null);
    }
}
