/*
 * Holds a copy of a segment list together with the id of its lesson. setFeedback writes one answer
 * into every segment, and exercises() packs the same segment objects into a PlanExerciseRequest
 * for that lesson. setSegments must come before exercises(), or the request is built with a null
 * lesson id.
 */
package com.lormevio.sports.fitness.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.RequestDatas.PlanExerciseRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.TimerSegment;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback points of a lesson's stage with the answer set for each (the debug screen that
 * passes a training without playing it).
 */
public class TrainSegmentAdapter extends RecyclerView.Adapter<TrainSegmentAdapter.ViewHolder> {

    private final List<TimerSegment> segments = new ArrayList<>();
    private String lessonId;

    public void setSegments(List<TimerSegment> segments, String lessonId) {
        this.segments.clear();
        // The list is copied but the TimerSegment objects are shared, so setFeedback also changes
        // the caller's segments.
        this.segments.addAll(segments);
        this.lessonId = lessonId;
        notifyDataSetChanged();
    }

    /**
     * Sets this answer at every feedback point shown.
     */
    public void setFeedback(int feedback) {
        for (TimerSegment segment : segments) {
            segment.setFeedback(feedback);
        }
        notifyDataSetChanged();
    }

    /**
     * The answers shown, as the request that sends them for the lesson.
     */
    public PlanExerciseRequest exercises() {
        PlanExerciseRequest request = new PlanExerciseRequest(lessonId);
        // A fresh list, so a later setSegments that clears this adapter's list leaves a request
        // already built intact; the segments inside it are still the shown objects.
        request.setExercises(new ArrayList<>(segments));
        return request;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_train_segment_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TimerSegment segment = segments.get(position);
        holder.name.setText(segment.getName());
        // The answer is shown as its plain number.
        holder.feedback.setText(String.valueOf(segment.getFeedback()));
    }

    @Override
    public int getItemCount() {
        return segments.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView feedback;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.item_segment_name);
            feedback = (TextView) itemView.findViewById(R.id.item_segment_feedback);
        }
    }
}
