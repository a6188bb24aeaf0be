/*
 * Shows pages of courses, with an extra footer row at index courses.size() while loadingMore is
 * true. setData replaces the list and addData appends a page; both drop the footer and refresh
 * everything. showLoadMore and hideLoadMore toggle only the footer and notify just that position.
 * getRefreshId and getLoadMoreId give the ids of the first and last course for the caller's next
 * request.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.ResponseDatas.CourseIntroduction;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of courses (cover, name, description, days), with a loading footer while the next page
 * comes.
 */
public class CourseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_COURSE = 1;
    private static final int TYPE_FOOTER = 2;

    private final Context context;
    private final List<CourseIntroduction> courses = new ArrayList<>();
    /**
     * Whether the footer row is present; both getItemCount and the footer's position depend on it.
     */
    private boolean loadingMore = false;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(String courseId);
    }

    public CourseListAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setData(List<CourseIntroduction> data) {
        courses.clear();
        if (data != null) {
            courses.addAll(data);
        }
        // A fresh list starts without the footer, even if one was showing.
        loadingMore = false;
        notifyDataSetChanged();
    }

    public void addData(List<CourseIntroduction> data) {
        loadingMore = false;
        if (data != null) {
            courses.addAll(data);
        }
        // The whole list is refreshed because the footer disappears and new rows appear at the
        // same time.
        notifyDataSetChanged();
    }

    public void showLoadMore() {
        // The guard keeps a second call from announcing an insert that did not happen, which would
        // put the count and the notifications out of step.
        if (!loadingMore) {
            loadingMore = true;
            // The footer sits right after the last course, so its index equals courses.size();
            // e.g. with 10 courses it is row 10.
            notifyItemInserted(courses.size());
        }
    }

    public void hideLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            // The footer is removed from the same index it was inserted at.
            notifyItemRemoved(courses.size());
        }
    }

    /**
     * The id of the first course, or null while the list is empty.
     */
    public String getRefreshId() {
        return courses.isEmpty() ? null : courses.get(0).getId();
    }

    /**
     * The id of the last course, which the next page starts after.
     */
    public String getLoadMoreId() {
        // Unlike getRefreshId, an empty list gives an empty string here, not null.
        return courses.isEmpty() ? "" : courses.get(courses.size() - 1).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the courses is the footer.
        return position < courses.size() ? TYPE_COURSE : TYPE_FOOTER;
    }

    @Override
    public int getItemCount() {
        return courses.size() + (loadingMore ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.adapter_courseinfo_foot_layout, parent, false)) {
            };
        }
        return new CourseHolder(inflater.inflate(R.layout.adapter_course_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer has nothing to bind.
        if (!(holder instanceof CourseHolder)) {
            return;
        }
        final CourseIntroduction course = courses.get(position);
        CourseHolder courseHolder = (CourseHolder) holder;
        Glide.with(context).load(course.getCover()).centerCrop().placeholder(R.drawable.default_couse_icon)
                .error(R.drawable.default_couse_icon).into(courseHolder.coverImage);
        courseHolder.nameTv.setText(course.getName());
        courseHolder.descTv.setText(course.getDescription());
        courseHolder.daysTv.setText(context.getString(R.string.course_days, course.getDays()));
        // The click hands on the id of the course captured at bind time; nothing happens without a
        // listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(course.getId());
                }
            }
        });
    }

    static class CourseHolder extends RecyclerView.ViewHolder {
        final ImageView coverImage;
        final TextView nameTv;
        final TextView descTv;
        final TextView daysTv;

        CourseHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.courseCoverImage);
            nameTv = view.findViewById(R.id.courseNameTv);
            descTv = view.findViewById(R.id.courseDescTv);
            daysTv = view.findViewById(R.id.courseDaysTv);
        }
    }
}
