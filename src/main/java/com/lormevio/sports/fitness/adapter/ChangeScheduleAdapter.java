/*
 * Shows LessonModifyInfo days as rows with a name and a checkbox, and a tap on a row flips that
 * day's selected flag in place. getData returns that same list, so the caller reads the user's
 * choices straight from the edited models.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.ResponseDatas.LessonModifyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The weekdays of the user's plan, each ticked when the plan trains on it; a tap changes it.
 */
public class ChangeScheduleAdapter extends RecyclerView.Adapter<ChangeScheduleAdapter.DayHolder> {

    private final Context context;
    /**
     * setData copies the items into this list, but the LessonModifyInfo objects themselves are
     * shared and are changed by taps.
     */
    private final List<LessonModifyInfo> days = new ArrayList<>();

    public ChangeScheduleAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<LessonModifyInfo> days) {
        this.days.clear();
        this.days.addAll(days);
        notifyDataSetChanged();
    }

    /**
     * The days as the user has ticked them.
     */
    public List<LessonModifyInfo> getData() {
        return days;
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    @Override
    public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DayHolder(LayoutInflater.from(context).inflate(R.layout.adapter_change_schedule_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final DayHolder holder, int position) {
        final LessonModifyInfo day = days.get(position);
        holder.dayTv.setText(day.getName());
        holder.dayCB.setChecked(day.isSelected());
        // The checkbox ignores touches, so only the row's click changes state, which keeps the box
        // and the model in step.
        holder.dayCB.setClickable(false);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the model first and then redraws the box from it, without notifying the
                // adapter.
                day.setSelected(!day.isSelected());
                holder.dayCB.setChecked(day.isSelected());
            }
        });
    }

    static class DayHolder extends RecyclerView.ViewHolder {
        final TextView dayTv;
        final CheckBox dayCB;

        DayHolder(View view) {
            super(view);
            dayTv = view.findViewById(R.id.changeDayTv);
            dayCB = view.findViewById(R.id.changeDayCB);
        }
    }
}
