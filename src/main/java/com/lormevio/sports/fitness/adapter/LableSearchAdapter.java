/*
 * Shows a list of tag strings in a RecyclerView and reports which one the user taps. setData
 * copies in new tags and redraws; each bound row shows its tag text and, on a tap, passes that
 * same string to the LableSelectListener if one is set.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags found for what the user typed; a tap picks one.
 */
public class LableSearchAdapter extends RecyclerView.Adapter<LableSearchAdapter.LableViewHolder> {

    private final Context context;
    /**
     * Holds a copy, so later changes to the caller's list are not shown until setData is called
     * again.
     */
    private final List<String> lables = new ArrayList<>();
    private LableSelectListener listener;

    public LableSearchAdapter(Context context) {
        this.context = context;
    }

    /** Shows these tags; null shows none. */
    public void setData(List<String> data) {
        lables.clear();
        if (data != null) {
            lables.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setListener(LableSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public LableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LableViewHolder(LayoutInflater.from(context).inflate(R.layout.item_lable_search_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(LableViewHolder holder, int position) {
        // The tag is captured when the row is bound, so the tap reports the string shown in that
        // row.
        final String lable = lables.get(position);
        holder.lableTv.setText(lable);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing.
                if (listener != null) {
                    listener.onLableSelected(lable);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return lables.size();
    }

    static class LableViewHolder extends RecyclerView.ViewHolder {
        final TextView lableTv;

        LableViewHolder(View itemView) {
            super(itemView);
            lableTv = (TextView) itemView.findViewById(R.id.lableTv);
        }
    }

    public interface LableSelectListener {
        void onLableSelected(String lable);
    }
}
