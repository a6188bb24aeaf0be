/*
 * Lists the segments of a training, one row per segment with its name and a detail line. setData
 * copies the given list into the adapter's own list and redraws it, so later changes to the
 * caller's list are not seen until setData is called again. Each row's detail depends on the
 * segment: a feedback segment shows its answer, a counted action shows its repetitions, and
 * anything else shows its length in seconds.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.ResponseDatas.TimerSegment;

import java.util.ArrayList;
import java.util.List;

/**
 * The segments of a training: an action with its repetitions or length, a rest, or a feedback
 * point with the answer given there.
 */
public class RecordsAdapter extends RecyclerView.Adapter<RecordsAdapter.ViewHolder> {

    /**
     * Segment type that marks a feedback point; it is checked before the count, so a feedback
     * segment never shows a count or duration.
     */
    private static final int FEEDBACK_TYPE = 5;
    private final Context context;
    private final List<TimerSegment> segments = new ArrayList<>();

    public RecordsAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list empties the rows rather than failing; notifyDataSetChanged redraws every row
     * because the whole list may have changed.
     */
    public void setData(List<TimerSegment> segments) {
        this.segments.clear();
        if (segments != null) {
            this.segments.addAll(segments);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_records_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TimerSegment segment = segments.get(position);
        holder.name.setText(segment.getName());
        String detail;
        // Order of checks: a count of 12 shows "12" with the count unit, while a count of 0 with a
        // duration of 30 falls through to "30" with the seconds unit.
        if (segment.getType() == FEEDBACK_TYPE) {
            detail = "反馈 " + segment.getFeedback();
        } else if (segment.getCount() > 0) {
            detail = segment.getCount() + "次";
        } else {
            detail = segment.getDuration() + "秒";
        }
        holder.detail.setText(detail);
    }

    @Override
    public int getItemCount() {
        return segments.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView detail;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.item_records_name);
            detail = (TextView) itemView.findViewById(R.id.item_records_detail);
        }
    }
}
