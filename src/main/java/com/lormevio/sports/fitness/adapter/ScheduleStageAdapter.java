/*
 * Shows the plan's stages as a row of numbered tabs and tracks which one is selected. The selected
 * index starts at 0 and returns to 0 whenever setStages loads a new list. A tap moves the
 * selection to the tapped tab, redraws every tab so the old one loses its accent color and the new
 * one gains it, and then reports the tab's position and stage to the listener.
 */
package com.lormevio.sports.fitness.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.ResponseDatas.ScheduleStageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The stages of the user's plan as tabs ("第1周", ...); the first is chosen at the start.
 */
public class ScheduleStageAdapter extends RecyclerView.Adapter<ScheduleStageAdapter.StageHolder> {

    public interface OnStageClickListener {
        void onStageClick(View view, int position, ScheduleStageBean scheduleStageBean);
    }

    private final OnStageClickListener onStageClickListener;
    private final List<ScheduleStageBean> stages = new ArrayList<>();
    /**
     * Index of the highlighted tab; bound rows compare their position with it.
     */
    private int selected = 0;

    public ScheduleStageAdapter(OnStageClickListener onStageClickListener) {
        this.onStageClickListener = onStageClickListener;
    }

    /**
     * Resets the selection to the first tab, since an old index may not fit the new list.
     */
    public void setStages(List<ScheduleStageBean> stages) {
        this.stages.clear();
        this.stages.addAll(stages);
        selected = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return stages.size();
    }

    @Override
    public StageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StageHolder((TextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_schedule_stage_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final StageHolder holder, int position) {
        // Tab labels are numbered from 1, so position 0 shows as stage 1.
        holder.stageTv.setText(holder.stageTv.getContext().getString(R.string.schedule_stage, position + 1));
        holder.stageTv.setTextColor(holder.stageTv.getResources()
                .getColor(position == selected ? R.color.home_accent : R.color.home_hint_text));
        holder.stageTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, so a tab
                // that moved since binding still reports where it is now; NO_POSITION means the
                // holder is no longer in the adapter and the tap is ignored.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                selected = position;
                // Redraws all tabs because both the old and the new selection need new colors.
                notifyDataSetChanged();
                onStageClickListener.onStageClick(v, position, stages.get(position));
            }
        });
    }

    static class StageHolder extends RecyclerView.ViewHolder {
        final TextView stageTv;

        StageHolder(TextView view) {
            super(view);
            stageTv = view;
        }
    }
}
