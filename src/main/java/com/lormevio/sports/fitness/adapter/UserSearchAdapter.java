/*
 * Shows user search results held in the base adapter's data, using the same row layout as the fans
 * list: avatar, name, region, sign and a follow button. A full bind fills every view and wires the
 * clicks. A follow-button tap sends the position, user id and status to the ItemEventCallback, and
 * a row tap opens UserActionActivity. When the caller reports a follow change through
 * setFollowing, the follow bit is flipped and the row is notified with the TAG payload, so the
 * payload path redraws just the button.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.UserActionActivity;
import com.lormevio.sports.fitness.listener.ItemEventCallback;
import com.pelrorex.tryfits.common.data.Enum.FollowType;
import com.pelrorex.tryfits.common.data.ResponseDatas.SimpleUserInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.UsersSearchResponse;
import com.pelrorex.tryfits.common.utils.CheckUtils;

import java.util.List;

/**
 * 用户搜索适配器
 */
public class UserSearchAdapter extends BaseListAdapter<UsersSearchResponse, UserSearchAdapter.UserViewHolder> {
    /**
     * TAG is also the payload that setFollowing passes to notifyItemChanged and that
     * onBindViewHolder checks for.
     */
    private static final String TAG = "UserSearchAdapter";
    private Resources resources;
    /**
     * 关注回调
     */
    ItemEventCallback followListener;

    public UserSearchAdapter(Context context, ItemEventCallback listener) {
        super(context);
        this.resources = context.getResources();
        followListener = listener;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Only the first payload is compared. When it is TAG, only the follow button is redrawn,
        // which skips reloading the avatar and texts. Any other payload, or an empty payload list,
        // falls back to a full bind.
        if (payloads != null && payloads.size() > 0 && TAG.equals(payloads.get(0))){
            if (holder instanceof UserViewHolder){
                // The item is cast to SimpleUserInfo, so search items are expected to be of that
                // type.
                SimpleUserInfo userInfo = (SimpleUserInfo) data.getItems().get(position);
                ((UserViewHolder) holder).bindFollowState(userInfo);
            }
        }else {
            onBindViewHolder(holder,position);
        }
    }


    @Override
    public UserViewHolder createUserViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflate(R.layout.item_fans_or_follow_layout,parent,false);
        return new UserViewHolder(itemView);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof UserViewHolder){
            ((UserViewHolder) viewHolder).bind(position);
        }
    }


    @Override
    public void setFollowing(int index, boolean isFollow) {
        // Missing data, missing items or an index out of range leave everything unchanged.
        if (data != null && data.getItems() != null && index >= 0 && index < data.getItems().size()){
            SimpleUserInfo userInfo = (SimpleUserInfo) data.getItems().get(index);
            // The status must be non-null here, because the bitwise steps unbox it. Only the
            // follow flag changes and other bits are kept. With the follow bit 2 (FollowType.follow),
            // status 4 becomes 6 on follow, and 6 becomes 4 on unfollow.
            Integer stat = userInfo.getFollowStatus();
            if (isFollow){
                stat |= FollowType.follow.getValue();
            }else {
                stat &= (~FollowType.follow.getValue());
            }
            userInfo.setFollowStatus(stat);
            // Passing TAG makes the rebind go through the payload branch of onBindViewHolder.
            notifyItemChanged(index,TAG);
        }

    }

    class UserViewHolder extends BaseViewHolder {
        ImageView avatar;
        TextView username;
        TextView city;
        TextView sign;
        TextView followState;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.user_avatar);
            username = (TextView) itemView.findViewById(R.id.username);
            city = (TextView) itemView.findViewById(R.id.usercity);
            sign = (TextView) itemView.findViewById(R.id.usersign);
            followState = (TextView) itemView.findViewById(R.id.user_follow_state);
        }

        @Override
        public void bind(final int position){
            // Rows with an out-of-range position or no data are left as they were.
            if (position >= 0 && data != null && position < data.getItems().size()){
                SimpleUserInfo userInfo = (SimpleUserInfo) data.getItems().get(position);

                Glide.with(itemView.getContext())
                        .load(userInfo.getAvatar())
                        .centerCrop()
                        .placeholder(R.drawable.default_avatar)
                        .into(avatar);
                username.setText(userInfo.getUserName());
                city.setText(userInfo.getProvince() != null && userInfo.getCity() != null
                        ? (userInfo.getProvince()+" "+userInfo.getCity()) : "");
                sign.setText(userInfo.getSign());
                bindFollowState(userInfo);
                // Both click listeners use the position given at bind, not one read at tap time,
                // so they rely on the row being rebound when items shift.
                followState.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (followListener != null){
                            SimpleUserInfo item = (SimpleUserInfo) data.getItems().get(position);
                            followListener.onItemEvent(position, item.getUserId(), item.getFollowStatus());
                        }
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserActionActivity.start(context, ((SimpleUserInfo)data.getItems().get(position)).getUserId(),false);
                    }
                });
            }
        }

        public void bindFollowState(SimpleUserInfo userInfo){
            Integer followStatus = userInfo.getFollowStatus();
            // Own entries hide the button. For other users the button is shown, and a null status
            // leaves its look as an earlier bind set it.
            if (userInfo.isSelf()){
                followState.setVisibility(View.GONE);
            }else {
                followState.setVisibility(View.VISIBLE);
                if (followStatus != null){
                    boolean isFollowed = CheckUtils.isFollowing(followStatus) || CheckUtils.isFollowedBy(followStatus);
                    // Followed and unfollowed buttons differ in background, text color and
                    // horizontal padding, all taken from the resources cached in the constructor.
                    followState.setBackground(resources.getDrawable(isFollowed ? R.drawable.followed_text_bg :
                            R.drawable.unfollow_text_bg));
                    followState.setTextColor(resources.getColor(isFollowed ? R.color.color_bebebe : R.color.dark_color));
                    // getDimensionPixelOffset converts the dimension to whole pixels by
                    // truncating. The same value goes on the left and right, and top and bottom
                    // padding stay zero.
                    int padding = resources.getDimensionPixelOffset(isFollowed ? R.dimen.followed_state_padding :R.dimen.unfollow_state_padding);
                    followState.setPadding(padding, 0, padding, 0);
                    followState.setText(CheckUtils.followStatusText(followStatus));
                }
            }


        }
    }
}
