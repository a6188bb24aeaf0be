/*
 * Flattens an AchievementResponse into one row list in which each group is a header followed by
 * its medals, with a second list keeping the group of every row at the same index. Headers span
 * the full width of a StaggeredGridLayoutManager grid; medals are filled by
 * AchievementAdapter.bindMedal. A medal tap passes the row's top edge in pixels, the medal and its
 * group's description to AchievementClickCallback.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.listener.AchievementClickCallback;
import com.pelrorex.tryfits.common.data.ResponseDatas.AchievementInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.AchievementResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The medals in their groups: a full-width group title, then the group's medals in the grid. A
 * tap hands the medal and its group's description to the callback, with the row's top.
 */
public class AchievementAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_MEDAL = 1;

    private final Context context;
    private final AchievementClickCallback callback;
    /** Group titles (AchievementResponse.Group) and medals (AchievementInfo) in display order. */
    private final List<Object> rows = new ArrayList<>();
    /** The group of each row. */
    private final List<AchievementResponse.Group> groups = new ArrayList<>();

    public AchievementAdapter2(Context context, AchievementClickCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setData(AchievementResponse response) {
        // rows and groups grow together, so both stay the same length. Example: G1 with medals a,
        // b and G2 with c give rows [G1, a, b, G2, c] and groups [G1, G1, G1, G2, G2]. A null
        // response or group list leaves both empty; a group with a null medal list still gets its
        // header.
        rows.clear();
        groups.clear();
        if (response != null && response.getGroups() != null) {
            for (AchievementResponse.Group group : response.getGroups()) {
                rows.add(group);
                groups.add(group);
                if (group.getList() != null) {
                    for (AchievementInfo info : group.getList()) {
                        rows.add(info);
                        groups.add(group);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Any row that is not an AchievementInfo is treated as a group header.
        return rows.get(position) instanceof AchievementInfo ? TYPE_MEDAL : TYPE_GROUP;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_GROUP ? R.layout.item_achievement_group_layout : R.layout.item_achievement_layout;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        if (viewType == TYPE_GROUP) {
            // The full-span flag is only read by StaggeredGridLayoutManager, which then lays the
            // header across every column.
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
            params.setFullSpan(true);
            view.setLayoutParams(params);
        }
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof AchievementResponse.Group) {
            AchievementResponse.Group group = (AchievementResponse.Group) row;
            ((TextView) holder.itemView.findViewById(R.id.item_achievement_group_name)).setText(group.getName());
            ((TextView) holder.itemView.findViewById(R.id.item_achievement_group_description)).setText(group.getDescription());
            return;
        }
        final AchievementInfo info = (AchievementInfo) row;
        // The parallel groups list gives the medal's group without searching backward for its
        // header.
        final String description = groups.get(position).getDescription();
        AchievementAdapter.bindMedal(holder.itemView, info);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v.getTop() is the item's top in pixels within the RecyclerView, read at click
                // time; the plain AchievementAdapter passes a position in this argument instead.
                callback.onAchievementClick(v.getTop(), info, description);
            }
        });
    }
}
