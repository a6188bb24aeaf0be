/*
 * Holds a growing list of members for a RecyclerView, with an optional loading row at the end.
 * setData replaces the list and addData appends a page; both set noMore when the page is null or
 * holds fewer than PAGE_SIZE members, which callers read through isNoMore. showLoading and
 * hideLoading add or drop the loading row, and getItemViewType tells it apart from member rows by
 * position alone.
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
import com.lormevio.sports.fitness.adapter.base.ListStatusViewHolder;
import com.pelrorex.tryfits.common.data.ResponseDatas.MemberInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's former teammates, in pages of PAGE_SIZE (FormerteammatesRequest); a spinner row at the
 * end while the next page loads. A shorter page is the last one.
 */
public class FriendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A page of this size or larger means more pages may follow.
     */
    private static final int PAGE_SIZE = 20;
    private static final int TYPE_LOADING = -1;

    private final Context context;
    private final List<MemberInfo> members = new ArrayList<>();
    /**
     * Set by every setData or addData from the size of the page just given.
     */
    private boolean noMore;
    /**
     * While true, one extra row is shown after the members.
     */
    private boolean loading;

    public FriendListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<MemberInfo> data) {
        // setData goes through addData, so a short first page also sets noMore.
        members.clear();
        addData(data);
    }

    public void addData(List<MemberInfo> data) {
        if (data != null) {
            members.addAll(data);
        }
        // A page of 20 leaves noMore false; a page of 7, an empty page or null sets it true.
        noMore = data == null || data.size() < PAGE_SIZE;
        notifyDataSetChanged();
    }

    public boolean isNoMore() {
        return noMore;
    }

    public void showLoading() {
        loading = true;
        notifyDataSetChanged();
    }

    public void hideLoading() {
        loading = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With 5 members and loading on, there are 6 items.
        return members.size() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the member count is the loading row; member rows use type 0,
        // which must differ from TYPE_LOADING.
        return position < members.size() ? 0 : TYPE_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            return new ListStatusViewHolder(parent);
        }
        return new FriendHolder(LayoutInflater.from(context).inflate(R.layout.item_team_friend_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row always shows the load-more text and reads no member data.
        if (holder instanceof ListStatusViewHolder) {
            ((ListStatusViewHolder) holder).show(true, R.string.list_loading_more, null);
            return;
        }
        MemberInfo member = members.get(position);
        FriendHolder friendHolder = (FriendHolder) holder;
        // The default avatar shows until the picture has loaded.
        Glide.with(context).load(member.getAvatarUrl()).centerCrop().placeholder(R.drawable.default_avatar).into(friendHolder.avatar);
        friendHolder.name.setText(member.getName());
    }

    static class FriendHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;

        FriendHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.friend_avatar);
            name = (TextView) itemView.findViewById(R.id.friend_name);
        }
    }
}
