/*
 * Lists users as rows on top of BaseUserListAdapter, which holds the list. It keeps its own copy
 * of the page size to work out the next page index from how many users are loaded. Each row shows
 * avatar, name, place and sign, and a tap opens that user's screen.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.UserActionActivity;
import com.lormevio.sports.fitness.adapter.base.BaseUserListAdapter;
import com.pelrorex.tryfits.common.data.ResponseDatas.SimpleUserInfo;

/**
 * The users who liked a moment, in pages.
 */
public class LikeListAdapter extends BaseUserListAdapter<SimpleUserInfo> {

    /**
     * Mirrors the size passed to the base class; getPageIndex divides by it, so it must not be
     * zero.
     */
    private int pageSize = 20;

    public LikeListAdapter(Context context, boolean loadMoreEnable) {
        super(context, loadMoreEnable);
    }

    @Override
    public LikeListAdapter setPageSize(int pageSize) {
        // Both copies are set so that the base class and getPageIndex agree.
        this.pageSize = pageSize;
        super.setPageSize(pageSize);
        return this;
    }

    /**
     * The page to ask for next (pages counted from 0).
     */
    public int getPageIndex() {
        // Integer division with a page size of 20: 0 users give page 0, 20 give page 1, and 45
        // give page 2.
        return list.size() / pageSize;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the row.
        return new RecyclerView.ViewHolder(inflate(R.layout.item_fans_or_follow_layout, parent, false)) {
        };
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SimpleUserInfo user = list.get(position);
        // The place line shows "province city" only when both are present, otherwise it is left
        // empty.
        View item = holder.itemView;
        Glide.with(context).load(user.getAvatar()).placeholder(R.drawable.default_avatar)
                .into((ImageView) item.findViewById(R.id.user_avatar));
        ((TextView) item.findViewById(R.id.username)).setText(user.getUserName());
        ((TextView) item.findViewById(R.id.usercity)).setText(user.getProvince() != null && user.getCity() != null
                ? user.getProvince() + " " + user.getCity() : "");
        ((TextView) item.findViewById(R.id.usersign)).setText(user.getSign());
        // The follow state view of this layout is hidden on every row.
        item.findViewById(R.id.user_follow_state).setVisibility(View.GONE);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user is captured at bind time, so the tap opens the user shown in that row.
                UserActionActivity.start(context, user.getUserId(), user.isSelf());
            }
        });
    }
}
