/*
 * Shows the team moments feed on top of BaseUserListAdapter, which holds the moment list and
 * supplies the status row and the footer. Each moment row shows the author, the text, an optional
 * picture and the praise count, and reports taps on praise and more to the MomentActionListener
 * together with the row position and the moment. When the list is empty, the base's status row
 * shows the empty text, and a tap on it asks the listener to publish. updatePraise and removeItem
 * apply results the caller gets back later, so they first check that the given position still
 * holds the given moment id before changing anything.
 */
package com.lormevio.sports.fitness.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.base.BaseUserListAdapter;
import com.lormevio.sports.fitness.adapter.base.ErrorState;
import com.lormevio.sports.fitness.adapter.base.ListStatusViewHolder;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentInfo;

/**
 * The team moments feed: each moment with its picture, praise and a more button; an empty feed
 * offers to publish the first one.
 */
public class TeamMomentsAdapter extends BaseUserListAdapter<MomentInfo> {

    public interface MomentActionListener {
        /** praise: the state asked for (true to praise). */
        void onPraise(boolean praise, int position, String momentId);

        void onMoreClick(int position, MomentInfo info);

        void onPublishClick(int position);
    }

    private final MomentActionListener listener;

    /**
     * The footer is shown only when load more is enabled, and the empty view is always turned on,
     * so an empty feed shows the empty text.
     */
    public TeamMomentsAdapter(Activity activity, boolean loadMoreEnable, MomentActionListener listener) {
        super(activity, loadMoreEnable);
        this.listener = listener;
        setShowEmptyView(true);
        setShowFooter(loadMoreEnable);
        setEmptyText(activity.getString(R.string.team_moments_empty));
    }

    public void setErrorState(ErrorState errorState) {
        showError(errorState);
    }

    /** The id of the last moment shown, or null. */
    public String getLastId() {
        return list.isEmpty() ? null : list.get(list.size() - 1).getId();
    }

    /**
     * The position may be stale, so the change applies only when that position still holds the
     * same moment id. The count moves only when the state really changes: liked false with 4
     * praises and praised true gives true and 5, and a second identical call leaves 5.
     */
    public void updatePraise(int position, boolean praised, String momentId) {
        if (position < list.size() && TextUtils.equals(list.get(position).getId(), momentId)) {
            MomentInfo info = list.get(position);
            if (info.getLiked() != praised) {
                info.setLiked(praised);
                info.setLikeCount(info.getLikeCount() + (praised ? 1 : -1));
            }
            notifyItemChanged(position);
        }
    }

    /**
     * Removes only when the position still holds the same moment id; a full redraw is used because
     * rows after it shift, and their click listeners hold the positions from their last bind.
     */
    public void removeItem(int position, String momentId) {
        if (position < list.size() && TextUtils.equals(list.get(position).getId(), momentId)) {
            list.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new MomentHolder(inflate(R.layout.item_team_moment_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base binds first; the publish listener is then added to its status row only while
        // the list is empty.
        super.onBindViewHolder(holder, position);
        if (holder instanceof ListStatusViewHolder && list.isEmpty()) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPublishClick(0);
                }
            });
        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MomentInfo info = list.get(position);
        MomentHolder momentHolder = (MomentHolder) holder;
        Glide.with(context).load(info.getAvatarUrl()).centerCrop().placeholder(R.drawable.default_avatar).into(momentHolder.avatar);
        momentHolder.name.setText(info.getUserName());
        momentHolder.content.setText(info.getContent());
        // The picture is hidden for a null or empty url, and Glide loads it only when a url is
        // present.
        momentHolder.image.setVisibility(TextUtils.isEmpty(info.getsImgUrl()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(info.getsImgUrl())) {
            Glide.with(context).load(info.getsImgUrl()).centerCrop().placeholder(R.drawable.default_thumb_icon).into(momentHolder.image);
        }
        momentHolder.likeIcon.setImageResource(info.getLiked() ? R.drawable.like_icon : R.drawable.unlike_icon);
        momentHolder.likeCount.setText(String.valueOf(info.getLikeCount()));
        momentHolder.likeGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the opposite of the current state, so a liked moment asks to remove the
                // praise; the list changes only when updatePraise is called.
                listener.onPraise(!info.getLiked(), position, info.getId());
            }
        });
        momentHolder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both listeners use the position from this bind, which updatePraise and
                // removeItem check again against the moment id.
                listener.onMoreClick(position, info);
            }
        });
    }

    static class MomentHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView content;
        final ImageView image;
        final View likeGroup;
        final ImageView likeIcon;
        final TextView likeCount;
        final View more;

        MomentHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.moment_avatar);
            name = (TextView) itemView.findViewById(R.id.moment_name);
            content = (TextView) itemView.findViewById(R.id.moment_content);
            image = (ImageView) itemView.findViewById(R.id.moment_image);
            likeGroup = itemView.findViewById(R.id.moment_like_group);
            likeIcon = (ImageView) itemView.findViewById(R.id.moment_like_icon);
            likeCount = (TextView) itemView.findViewById(R.id.moment_like_count);
            more = itemView.findViewById(R.id.moment_more);
        }
    }
}
