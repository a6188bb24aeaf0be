/*
 * Lists fans or followed users from the base adapter's list, each row showing an avatar loaded by
 * Glide, the name, the region, the sign and a follow button. The button's background and text come
 * from the bit flags in the item's follow status, and a tap on it sends the position, user id and
 * status to the ItemEventCallback. The caller then reports the outcome through setFollowStatus,
 * which flips the follow bit and redraws that row. A tap elsewhere on the row opens
 * UserActionActivity for that user.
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
import com.lormevio.sports.fitness.listener.ItemEventCallback;
import com.lormevio.sports.fitness.adapter.base.BaseUserListAdapter;
import com.pelrorex.tryfits.common.data.Enum.FollowType;
import com.pelrorex.tryfits.common.data.ResponseDatas.FansAndFollowBean;
import com.pelrorex.tryfits.common.utils.CheckUtils;

/**
 * The type Fans follow adapter.
 */
public class FansFollowAdapter extends BaseUserListAdapter<FansAndFollowBean> {

    /**
     * The Follow listener.
     */
    ItemEventCallback followListener;
    /**
     * 关注是否可用
     */
    boolean followEnabled;

    /**
     * Instantiates a new Fans follow adapter.
     *
     * @param context   the context
     * @param listener  the listener
     * @param isFollowEnable the is follow enable
     */
    public FansFollowAdapter(Context context, ItemEventCallback listener, boolean isFollowEnable) {
        super(context, true);
        this.followEnabled = isFollowEnable;
        this.followListener = listener;
    }

    @Override
    public FansFollowViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflate(R.layout.item_fans_or_follow_layout, parent, false);
        return new FansFollowViewHolder(itemView);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FansFollowViewHolder){
            ((FansFollowViewHolder) holder).bind();
        }
    }


    /**
     * Gets last id.
     *
     * @return the last id
     */
    public String getLastId(){
        // Returns the id of the last item, so ids a, b, c give "c". A null or empty list gives the
        // empty string.
        if (list != null && list.size() > 0){
           return list.get(list.size() - 1).getId();
        }
        return "";
    }


    /**
     * Set follow status boolean.
     *
     * @param index      the index
     * @param isFollowed the is followed
     * @return the boolean
     */
    public boolean setFollowStatus(int index, boolean isFollowed) {
        // Bounds are checked against list only. Out-of-range indexes change nothing. The status
        // must be non-null, since it is unboxed for the bit operations. Only the follow flag is
        // set or cleared, and other bits stay. With the follow bit 2 (FollowType.follow), status
        // 4 becomes 6 on follow.
        if (list != null && index >= 0 && index < list.size()){
            FansAndFollowBean  userInfo = list.get(index);
            Integer stat = userInfo.getFollowStatus();
            if (isFollowed){
                stat |= FollowType.follow.getValue();
            }else {
                stat &= (~FollowType.follow.getValue());
            }
            userInfo.setFollowStatus(stat);
            // No payload is passed, so the whole row rebinds, including the avatar load.
            notifyItemChanged(index);
        }
        // The result is false in every case, whether or not a status changed.
        return false;
    }


    /**
     * The type Fans follow view holder.
     */
    class FansFollowViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView username;
        TextView city;
        TextView sign;
        TextView followState;

        /**
         * Instantiates a new Fans follow view holder.
         *
         * @param itemView the item view
         */
        public FansFollowViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.user_avatar);
            username = (TextView) itemView.findViewById(R.id.username);
            city = (TextView) itemView.findViewById(R.id.usercity);
            sign = (TextView) itemView.findViewById(R.id.usersign);
            followState = (TextView) itemView.findViewById(R.id.user_follow_state);
        }

        /**
         * Bind.
         */
        public void bind(){
            final int position = getLayoutPosition();

            // A negative position, or one past the end of list, leaves the row as it was.
            if (position < 0  || list == null || position >= list.size()){
                return;
            }

            FansAndFollowBean  userInfo = list.get(position);

            Glide.with(itemView.getContext())
                    .load(userInfo.getAvatar())
                    .centerCrop()
                    .placeholder(R.drawable.default_avatar)
                    .into(avatar);
            username.setText(userInfo.getUserName());
            // The region shows "province city" only when both parts are non-null. A province with
            // a null city gives an empty string, not half a value.
            city.setText(userInfo.getProvince() != null && userInfo.getCity() != null
                    ? (userInfo.getProvince()+" "+userInfo.getCity()) : "");
            sign.setText(userInfo.getSign());
            Integer followStatus = userInfo.getFollowStatus();
            if (followStatus != null){
                // The button counts as followed when either CheckUtils.isFollowing or
                // CheckUtils.isFollowedBy holds for the status bits, and its background is chosen
                // from that.
                boolean isFollowed = CheckUtils.isFollowing(followStatus) || CheckUtils.isFollowedBy(followStatus);
                followState.setBackgroundResource(isFollowed ? R.drawable.followed_text_bg : R.drawable.unfollow_text_bg);
                followState.setText(CheckUtils.followStatusText(followStatus));
                followState.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read again at tap time because the row may have moved
                        // since it was bound.
                        final int pos = getLayoutPosition();
                        if (followListener != null && pos >= 0 && pos < list.size()){
                            FansAndFollowBean item = list.get(pos);
                            followListener.onItemEvent(pos, item.getUserId(), item.getFollowStatus());
                        }
                    }
                });
            } else {
                // With no status the button is reset, so a recycled view does not keep the look or
                // click handler of the user it showed before.
                followState.setBackgroundResource(0);
                followState.setText("");
                followState.setOnClickListener(null);
            }


            // Rows for the user's own entry hide the button, whatever their status.
            if (userInfo.isSelf()){
                followState.setVisibility(View.GONE);
            }else {
                followState.setVisibility(View.VISIBLE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int pos = getLayoutPosition();
                    // Re-checked at tap time, so a tap on a row that is no longer in the list does
                    // nothing.
                    if (pos < 0 || pos >= list.size()){
                        return;
                    }
                    UserActionActivity.start(context, ((FansAndFollowBean) list.get(pos)).getUserId(),false);
                }
            });
        }
    }
}
