/*
 * Builds the lesson page as one head row followed by one row per video action of the plan. setData
 * keeps only segments that have a video URL, and it must run before anything shows, because the
 * count stays zero while no plan is set. showJoined, showNotJoined, setBarrages and addBarrages
 * only change state and rebind row 0, where bindHead applies that state. Barrage text is staged in
 * the adapter and handed to the head's BarrageView on its next bind, either replacing what the
 * view shows or appended to it. Clicks go to listeners set from outside, which are read at click
 * time.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.widget.BarrageView;
import com.pelrorex.tryfits.common.data.ResponseDatas.Lesson;
import com.pelrorex.tryfits.common.data.ResponseDatas.Plan;
import com.pelrorex.tryfits.common.data.ResponseDatas.TimerSegment;
import com.pelrorex.tryfits.common.play.control.SimplePlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A lesson's detail: the plan's cover with its barrages, name and the join button, then one row
 * per action of the plan whose video can be opened in place.
 */
public class CourseDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEAD = 1;
    private static final int TYPE_ACTION = 2;
    /**
     * Pending barrage states: KEPT means the view already has everything, SET means the view must
     * replace its barrages with the list, and ADDED means it must append the list.
     */
    private static final int BARRAGES_KEPT = 0;
    private static final int BARRAGES_SET = 1;
    private static final int BARRAGES_ADDED = 2;

    public interface OnJoinClickListener {
        void onJoinClick();
    }

    public interface OnVideoClickListener {
        void onVideoClick(TimerSegment timerSegment, SimplePlayerView playerView, View itemView, ImageView rotateIcon);
    }

    private final Context context;
    private Plan plan;
    /**
     * Holds only segments with a video URL, in plan order; row n shows actions[n - 1] because row
     * 0 is the head.
     */
    private final List<TimerSegment> actions = new ArrayList<>();
    private boolean joined = false;
    /**
     * Barrages waiting to go to the view: the whole set after setBarrages, or only the new ones
     * after addBarrages.
     */
    private final List<String> barrages = new ArrayList<>();
    /** What the head's BarrageView still has to take on the next bind. */
    private int barrageChange = BARRAGES_KEPT;
    private OnJoinClickListener onJoinClickListener;
    private OnVideoClickListener onVideoClickListener;
    private BarrageView.OnBarrageScrollListener onBarrageScrollListener;

    public CourseDetailAdapter(Context context) {
        this.context = context;
    }

    public void setOnJoinClickListener(OnJoinClickListener onJoinClickListener) {
        this.onJoinClickListener = onJoinClickListener;
    }

    public void setOnVideoClickListener(OnVideoClickListener onVideoClickListener) {
        this.onVideoClickListener = onVideoClickListener;
    }

    public void setOnBarrageScrollListener(BarrageView.OnBarrageScrollListener onBarrageScrollListener) {
        this.onBarrageScrollListener = onBarrageScrollListener;
    }

    public void setData(Plan plan, Lesson lesson) {
        this.plan = plan;
        // Clearing first makes each call replace the rows rather than add to them.
        actions.clear();
        if (plan.getContent() != null) {
            for (TimerSegment segment : plan.getContent()) {
                // Segments without a video are dropped, so every action row can open a player.
                if (!TextUtils.isEmpty(segment.getVideoUrl())) {
                    actions.add(segment);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void showJoined() {
        joined = true;
        notifyItemChanged(0);
    }

    public void showNotJoined() {
        joined = false;
        notifyItemChanged(0);
    }

    public void setBarrages(List<String> barrages) {
        this.barrages.clear();
        this.barrages.addAll(barrages);
        barrageChange = BARRAGES_SET;
        notifyItemChanged(0);
    }

    public void addBarrages(List<String> barrages) {
        // With nothing pending, the list still holds what the view already shows, so it is emptied
        // and only the new barrages get appended; e.g. after a bind, addBarrages([d]) leaves [d]
        // and ADDED.
        if (barrageChange == BARRAGES_KEPT) {
            this.barrages.clear();
        }
        this.barrages.addAll(barrages);
        // A pending SET stays SET so the bind replaces with the full list; e.g. setBarrages([a,
        // b]) then addBarrages([c]) before a bind ends in setBarrages([a, b, c]) on the view.
        barrageChange = barrageChange == BARRAGES_SET ? BARRAGES_SET : BARRAGES_ADDED;
        notifyItemChanged(0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEAD : TYPE_ACTION;
    }

    @Override
    public int getItemCount() {
        // There are no rows at all until setData has given a plan, so bindHead never reads a null
        // plan; otherwise the count is one head plus the actions.
        return plan == null ? 0 : 1 + actions.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEAD) {
            return new HeadHolder(inflater.inflate(R.layout.adapter_course_detail_head_layout, parent, false));
        }
        return new ActionHolder(inflater.inflate(R.layout.adapter_course_detail_action_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeadHolder) {
            bindHead((HeadHolder) holder);
            return;
        }
        final ActionHolder actionHolder = (ActionHolder) holder;
        // Minus one skips the head row.
        final TimerSegment action = actions.get(position - 1);
        actionHolder.nameTv.setText(action.getName());
        actionHolder.infoTv.setText(context.getString(R.string.course_action_info, action.getDuration(), action.getCount()));
        // The page finds the playing row by this tag.
        actionHolder.playerView.setTag(position);
        // The listener field is read when the row is tapped, so a listener set after binding still
        // receives the click.
        actionHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onVideoClickListener != null) {
                    onVideoClickListener.onVideoClick(action, actionHolder.playerView, actionHolder.itemView, actionHolder.arrowImage);
                }
            }
        });
    }

    private void bindHead(HeadHolder holder) {
        Glide.with(context).load(plan.getCover()).centerCrop().placeholder(R.drawable.default_couse_icon)
                .error(R.drawable.default_couse_icon).into(holder.coverImage);
        holder.planNameTv.setText(plan.getName());
        // Whole minutes come from integer division, e.g. 150 gives 2; a missing duration or
        // intensity shows as 0.
        int minutes = plan.getDuration() == null ? 0 : plan.getDuration() / 60;
        int intensity = plan.getIntensityVal() == null ? 0 : plan.getIntensityVal();
        holder.planInfoTv.setText(context.getString(R.string.train_plan_info, minutes, intensity));
        // Once joined, the button is gone; showNotJoined brings it back.
        holder.joinTv.setVisibility(joined ? View.GONE : View.VISIBLE);
        holder.joinTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onJoinClickListener != null) {
                    onJoinClickListener.onJoinClick();
                }
            }
        });
        holder.barrageView.setOnBarrageScrollListener(onBarrageScrollListener);
        if (barrageChange == BARRAGES_SET) {
            holder.barrageView.setBarrages(barrages);
        } else if (barrageChange == BARRAGES_ADDED) {
            holder.barrageView.addBarrages(barrages);
        }
        // The state is reset after applying it, so later rebinds of the head, such as from
        // showJoined or from scrolling back, do not hand the same barrages over again.
        barrageChange = BARRAGES_KEPT;
    }

    static class HeadHolder extends RecyclerView.ViewHolder {
        final ImageView coverImage;
        final BarrageView barrageView;
        final TextView planNameTv;
        final TextView planInfoTv;
        final TextView joinTv;

        HeadHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.coverImage);
            barrageView = view.findViewById(R.id.barrageView);
            planNameTv = view.findViewById(R.id.planNameTv);
            planInfoTv = view.findViewById(R.id.planInfoTv);
            joinTv = view.findViewById(R.id.joinTv);
        }
    }

    static class ActionHolder extends RecyclerView.ViewHolder {
        final TextView nameTv;
        final TextView infoTv;
        final ImageView arrowImage;
        final SimplePlayerView playerView;

        ActionHolder(View view) {
            super(view);
            nameTv = view.findViewById(R.id.actionNameTv);
            infoTv = view.findViewById(R.id.actionInfoTv);
            arrowImage = view.findViewById(R.id.actionArrowImage);
            playerView = view.findViewById(R.id.actionPlayerView);
        }
    }
}
