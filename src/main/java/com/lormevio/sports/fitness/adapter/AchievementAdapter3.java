/*
 * Adapter for a list of AchievementInfo badges bound to item_achievement_badge_layout. setData
 * replaces the whole list; each bind loads the image with Glide, dims badges not reached to 30%
 * opacity and attaches the one shared item listener.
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
import com.pelrorex.tryfits.common.data.ResponseDatas.AchievementInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The achievements in a row on the profile; the ones not reached are dimmed. A tap goes to the
 * item listener.
 */
public class AchievementAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<AchievementInfo> achievements = new ArrayList<>();
    /**
     * One listener shared by every item; it receives only the tapped view.
     */
    private View.OnClickListener itemClickListener;

    public AchievementAdapter3(Context context) {
        this.context = context;
    }

    public void setData(List<AchievementInfo> achievements) {
        this.achievements.clear();
        // The items are copied, replacing any earlier ones; AchievementActivity passes a list it
        // has checked to be non-empty.
        this.achievements.addAll(achievements);
        notifyDataSetChanged();
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        // Takes effect for rows bound after this call; rows already on screen keep the listener
        // they were bound with until rebound.
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_achievement_badge_layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AchievementInfo achievement = achievements.get(position);
        ImageView image = (ImageView) holder.itemView.findViewById(R.id.achievement_image);
        Glide.with(context).load(achievement.getImgUrl()).placeholder(R.drawable.default_thumb_icon).into(image);
        image.setAlpha(achievement.isGet() ? 1f : 0.3f);
        ((TextView) holder.itemView.findViewById(R.id.achievement_name)).setText(achievement.getName());
        // A null listener clears any click handling left on a recycled row.
        holder.itemView.setOnClickListener(itemClickListener);
    }

    @Override
    public int getItemCount() {
        return achievements.size();
    }
}
