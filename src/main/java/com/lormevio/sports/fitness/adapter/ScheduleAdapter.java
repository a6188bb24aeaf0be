/*
 * Shows the days of one plan stage, one row per PlanInfoBean, with the day marked as today when
 * its date equals the date given to setData. setData stores today's date and the lesson id and
 * then loads the stage; setStage alone swaps the days but keeps the earlier date and lesson id.
 * Tapping a row opens the course detail through CourseDetailActivity, either for today or for the
 * tapped day's index, and then passes the click to the listener given to the constructor.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.CourseDetailActivity;
import com.pelrorex.tryfits.common.data.ResponseDatas.PlanInfoBean;
import com.pelrorex.tryfits.common.data.ResponseDatas.ScheduleStageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The days of one stage of the user's plan. Today's day opens the lesson's detail to train it;
 * another day opens that day's plan to look at. The click listener hears each opening.
 */
public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.DayHolder> {

    private final View.OnClickListener onClickListener;
    private final List<PlanInfoBean> plans = new ArrayList<>();
    /**
     * Today's date in yyyyMMdd form, compared against each plan's date.
     */
    private long currentDate;
    private String lessonId;

    public ScheduleAdapter(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * @param currentDate today, yyyyMMdd
     */
    public void setData(ScheduleStageBean stage, long currentDate, String lessonId) {
        this.currentDate = currentDate;
        this.lessonId = lessonId;
        setStage(stage);
    }

    /**
     * A null stage or a stage with no plans leaves the list empty.
     */
    public void setStage(ScheduleStageBean stage) {
        plans.clear();
        if (stage != null && stage.getPlans() != null) {
            plans.addAll(stage.getPlans());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    @Override
    public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DayHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_schedule_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(DayHolder holder, int position) {
        final PlanInfoBean plan = plans.get(position);
        final Context context = holder.itemView.getContext();
        // Computed at bind time and captured by the click listener, so the branch taken on a tap
        // matches what the row shows.
        final boolean today = plan.getDate() == currentDate;
        holder.dayTv.setText(today ? context.getString(R.string.schedule_today) : plan.getDayDesc());
        holder.dayTv.setTextColor(context.getResources().getColor(today ? R.color.home_accent : R.color.text_color_black));
        holder.planTv.setText(plan.getName());
        // From a yyyyMMdd value, dividing by 100 then taking mod 100 gives the month and mod 100
        // gives the day; duration / 60 uses integer division, so 1799 becomes 29.
        holder.dateTv.setText(context.getString(R.string.schedule_date, (int) (plan.getDate() / 100 % 100),
                (int) (plan.getDate() % 100), plan.getDuration() / 60));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Today's row goes to the lesson itself; any other day goes to the lesson with
                // that plan's index.
                if (today) {
                    CourseDetailActivity.newIntent(context, lessonId);
                } else {
                    CourseDetailActivity.startWithDate(context, lessonId, plan.getIndex());
                }
                // The outer listener is called after the course detail call, for both branches.
                onClickListener.onClick(v);
            }
        });
    }

    static class DayHolder extends RecyclerView.ViewHolder {
        final TextView dayTv;
        final TextView planTv;
        final TextView dateTv;

        DayHolder(View view) {
            super(view);
            dayTv = view.findViewById(R.id.scheduleDayTv);
            planTv = view.findViewById(R.id.schedulePlanTv);
            dateTv = view.findViewById(R.id.scheduleDateTv);
        }
    }
}
