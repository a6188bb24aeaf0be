/*
 * Adapter for a list of AchievementInfo medals with one user name shared by all rows. setData
 * replaces the list and name and redraws everything; each bind fills the row through the static
 * bindMedal, which AchievementAdapter2 reuses, and sets a click listener that passes the row's
 * current position, the medal and the name to AchievementClickCallback.
 */
package com.lormevio.sports.fitness.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.listener.AchievementClickCallback;
import com.pelrorex.tryfits.common.data.ResponseDatas.AchievementInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of medals, the ones not yet earned faded. A tap hands the medal and the user's name to
 * the callback.
 */
public class AchievementAdapter extends RecyclerView.Adapter<AchievementAdapter.ViewHolder> {

    private final AchievementClickCallback callback;
    private final List<AchievementInfo> list = new ArrayList<>();
    private String userName;

    public AchievementAdapter(AchievementClickCallback callback) {
        this.callback = callback;
    }

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's list do
     * not show; a null list leaves the grid empty.
     */
    public void setData(List<AchievementInfo> list, String userName) {
        this.list.clear();
        if (list != null) {
            this.list.addAll(list);
        }
        this.userName = userName;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_achievement_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final AchievementInfo info = list.get(position);
        bindMedal(holder.itemView, info);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, so it reflects moves since binding and
                // is RecyclerView.NO_POSITION (-1) once the row is gone.
                callback.onAchievementClick(holder.getAdapterPosition(), info, userName);
            }
        });
    }

    /**
     * Fills a medal row (item_achievement_layout).
     */
    static void bindMedal(View itemView, AchievementInfo info) {
        ImageView image = (ImageView) itemView.findViewById(R.id.item_achievement_img);
        Glide.with(itemView.getContext()).load(info.getImgUrl()).placeholder(R.drawable.default_gain_icon).into(image);
        // Medals not earned are drawn at 30% opacity; the placeholder shows until Glide has the
        // image.
        image.setAlpha(info.isGet() ? 1f : 0.3f);
        ((TextView) itemView.findViewById(R.id.item_achievement_name)).setText(info.getName());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
