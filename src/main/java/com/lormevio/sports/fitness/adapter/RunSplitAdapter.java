/*
 * Lists the splits of a run, one plain TextView row per split with its number, distance and
 * elapsed time. The row views are built in code with padding converted from dp, so no layout file
 * is needed, and setData replaces the whole list before redrawing.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrorex.tryfits.common.db.entity.RunSplitModel;
import com.pelrorex.tryfits.common.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The splits of a run on the running screen: one row each, its distance and time.
 */
public class RunSplitAdapter extends RecyclerView.Adapter<RunSplitAdapter.SplitHolder> {

    private final Context context;
    private final List<RunSplitModel> data = new ArrayList<>();

    public RunSplitAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the splits into the adapter's own list and redraws all rows.
     */
    public void setData(List<RunSplitModel> splits) {
        data.clear();
        data.addAll(splits);
        notifyDataSetChanged();
    }

    @Override
    public SplitHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // 12 dp converted to pixels for the screen density, used on all four sides.
        int padding = DensityUtils.dp2px(context, 12);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextColor(0xFFFFFFFF);
        return new SplitHolder(view);
    }

    @Override
    public void onBindViewHolder(SplitHolder holder, int position) {
        RunSplitModel split = data.get(position);
        // Time is end minus start in milliseconds, clamped at 0 when the end is before the start,
        // then divided down to whole seconds: start 1000 and end 301000 give 300 seconds.
        long seconds = Math.max(0, split.getEndLongTime() - split.getStartLongTime()) / 1000;
        // Rows are numbered from 1, so position 0 shows as split 1.
        holder.textView.setText((position + 1) + "    " + DensityUtils.formatDistance(split.getDistance())
                + " 公里    " + DensityUtils.formatDuration(seconds));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class SplitHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        SplitHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }
    }
}
