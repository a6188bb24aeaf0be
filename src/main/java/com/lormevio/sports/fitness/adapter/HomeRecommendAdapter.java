/*
 * Feeds a RecyclerView on the home screen with a ranking card followed by one image banner per ad.
 * setData flattens a RecommendInfo into RecommendItem rows with the rank first. Each row's
 * itemType drives getItemViewType, which onCreateViewHolder uses to pick the layout;
 * onBindViewHolder then picks its binding branch from the holder class. The rank card has two
 * areas, the user's own entry and the top entry, and each switches between real text views and
 * placeholder groups; showLoadingRank and showEmptyRank put those areas back into placeholder
 * state. Images load through Glide tied to the stored activity, and taps open RankActivity or hand
 * an ad link to AppUtils.
 */
package com.lormevio.sports.fitness.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.RankActivity;
import com.lormevio.sports.fitness.helper.AppUtils;
import com.pelrorex.tryfits.common.data.Enum.RankType;
import com.pelrorex.tryfits.common.data.ResponseDatas.AdModelResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.RankModelResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.RecommendInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeRecommendAdapter extends RecyclerView.Adapter {

    /**
     * View-type codes stored in each RecommendItem; onCreateViewHolder treats any value other than
     * TYPE_RANK as an ad row.
     */
    private static final int TYPE_RANK = 1;
    private static final int TYPE_AD = 2;
    /**
     * Rows in display order; setData clears and rebuilds this list on each call.
     */
    private List<RecommendItem> items = new ArrayList<>();
    /**
     * Serves as the inflater context and the Glide owner, and is passed to RankActivity and
     * AppUtils when a row is tapped.
     */
    Activity activity;

    public HomeRecommendAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only TYPE_RANK gets the rank layout; every other type inflates the ad layout, so a new
        // row type would need its own branch here.
        return viewType == TYPE_RANK ?
                new RankViewHolder(LayoutInflater.from(activity).inflate(R.layout.recommend_adapter_item, parent, false)) :
                new AdViewHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_home_train_ad_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Branches on the holder class rather than the view type; onCreateViewHolder chose that
        // class from the same view type.
        if (holder instanceof RankViewHolder) {
            final RankViewHolder rankHolder = (RankViewHolder) holder;
            final RankModelResponse rank = items.get(position).getRank();
            // With no rank data, both areas fall back to placeholders and binding stops before the
            // title, date range and click listener are set.
            if (rank == null) {
                showLoadingRank(rankHolder);
                showEmptyRank(rankHolder);
                return;
            }

            RankModelResponse.SportBean sport = rank.getSport();
            // The same fallback applies when the sport section is missing.
            if (sport == null) {
                showLoadingRank(rankHolder);
                showEmptyRank(rankHolder);
                return;
            }

            RankModelResponse.RankListBean myself = sport.getMyself();

            rankHolder.rankTitle.setText("运动排行榜");
            // With no own entry, only the self area goes to placeholders; the top-entry area below
            // is still bound.
            if (myself == null) {
                showLoadingRank(rankHolder);
            } else {
                // Shows the real self fields and hides their placeholder groups, undoing an
                // earlier showLoadingRank on a reused holder.
                rankHolder.selfNumber.setVisibility(View.VISIBLE);
                rankHolder.selfTime.setVisibility(View.VISIBLE);
                rankHolder.selfName.setVisibility(View.VISIBLE);
                rankHolder.selfNameGroup.setVisibility(View.INVISIBLE);
                rankHolder.selfNumberGroup.setVisibility(View.INVISIBLE);
                rankHolder.selfTimeGroup.setVisibility(View.INVISIBLE);

                rankHolder.selfName.setText(myself.getName());
                Glide.with(activity).load(myself.getAvatar()).centerCrop().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(rankHolder.selfIcon);
                // A sort of 0 means the user has no position, which gets a fixed prompt at text
                // size 11 instead of the numbered text at size 13; the two rank types differ only
                // in the prefix of the numbered text.
                if (rank.getType() == RankType.total.getValue()) {
                    if (myself.getSort() == 0) {
                        rankHolder.selfNumber.setText("未进入排行，赶快去运动吧");
                        rankHolder.selfNumber.setTextSize(11);
                    } else {
                        rankHolder.selfNumber.setText(String.format(Locale.getDefault(), " 总榜排行第%d名", myself.getSort()));
                        rankHolder.selfNumber.setTextSize(13);
                    }
                    // The time line is the response's prefix, then the minutes count, then a fixed
                    // unit suffix; for example, time 45 gives the prefix, "45" and the suffix.
                    rankHolder.selfTime.setText(String.format(Locale.getDefault(), "%s%d分钟", rank.getPrefix(), myself.getTime()));
                } else {
                    if (myself.getSort() == 0) {
                        rankHolder.selfNumber.setText("未进入排行，赶快去运动吧");
                        rankHolder.selfNumber.setTextSize(11);
                    } else {
                        rankHolder.selfNumber.setText(String.format(Locale.getDefault(), "好友排行第%d名", myself.getSort()));
                        rankHolder.selfNumber.setTextSize(13);
                    }
                    rankHolder.selfTime.setText(String.format(Locale.getDefault(), "%s%d分钟", rank.getPrefix(), myself.getTime()));
                }
            }

            // Made visible on every bind, because a failed parse below hides the label and the
            // holder may be reused.
            rankHolder.rankTime.setVisibility(View.VISIBLE);
            // The total board shows only a start date; any other type shows a start-to-end range.
            if (rank.getType() == RankType.total.getValue()) {
                rankHolder.rankName.setText("总榜");
                try {
                    // Takes the part before "T" and splits it on "-", then shows the month as an
                    // int and the day as text, so month field 03 and day field 05 give "(3.05)". A
                    // null time, a missing field or a non-numeric month throws, and the catch
                    // hides the label rather than showing partial text.
                    String startTime = sport.getStartTime();
                    String[] startTimeStrs = startTime.split("T")[0].split("-");
                    rankHolder.rankTime.setText(String.format(Locale.getDefault(), "(%d.%s)", Integer.parseInt(startTimeStrs[1]), startTimeStrs[2]));
                } catch (Exception e) {
                    rankHolder.rankTime.setVisibility(View.INVISIBLE);
                }
            } else {
                rankHolder.rankName.setText("好友榜");
                try {
                    // Parses both ends the same way, so month 03 day 05 to month 03 day 11 gives
                    // "(3.05-3.11)"; a failure at either end hides the whole range label.
                    String startTime = sport.getStartTime();
                    String[] startTimeStrs = startTime.split("T")[0].split("-");
                    String endTime = sport.getEndTime();
                    String[] endTimeStrs = endTime.split("T")[0].split("-");
                    rankHolder.rankTime.setText(String.format(Locale.getDefault(), "(%d.%s-%d.%s)", Integer.parseInt(startTimeStrs[1]), startTimeStrs[2],
                            Integer.parseInt(endTimeStrs[1]), endTimeStrs[2]));
                } catch (Exception e) {
                    rankHolder.rankTime.setVisibility(View.INVISIBLE);
                }
            }

            // The top entry counts as absent when the list is null or empty or its first element
            // has sort 0, the same no-position value used for the user's own entry.
            if (sport.getRankList() == null || sport.getRankList().size() == 0 || sport.getRankList().get(0).getSort() == 0) {
                showEmptyRank(rankHolder);
            } else {
                // Only the first list element is shown, as the top entry.
                RankModelResponse.RankListBean rankListBean = sport.getRankList().get(0);
                if (rank.getType() == RankType.total.getValue()) {
                    // The number text is " No." followed by the sort, so sort 1 gives " No.1".
                    rankHolder.userNumber.setText(String.format(Locale.getDefault(), " No.%d", rankListBean.getSort()));
                    rankHolder.userTime.setText(String.format(Locale.getDefault(), "%s%d分钟", rank.getPrefix(), rankListBean.getTime()));
                    rankHolder.userName.setText(rankListBean.getName());
                } else {
                    rankHolder.userNumber.setText(String.format(Locale.getDefault(), " No.%d", rankListBean.getSort()));
                    rankHolder.userTime.setText(String.format(Locale.getDefault(), "%s%d分钟", rank.getPrefix(), rankListBean.getTime()));
                    rankHolder.userName.setText(rankListBean.getName());
                }
                // Reverses showEmptyRank: the real fields and avatar are shown, and the
                // placeholder groups and question icon are hidden.
                rankHolder.userTime.setVisibility(View.VISIBLE);
                rankHolder.userNumber.setVisibility(View.VISIBLE);
                rankHolder.userName.setVisibility(View.VISIBLE);
                rankHolder.rankNameGroup.setVisibility(View.INVISIBLE);
                rankHolder.rankNumberGroup.setVisibility(View.INVISIBLE);
                rankHolder.rankTimeGroup.setVisibility(View.INVISIBLE);
                rankHolder.questionIcon.setVisibility(View.INVISIBLE);
                rankHolder.userIcon.setVisibility(View.VISIBLE);
                Glide.with(activity).load(rankListBean.getAvatar()).placeholder(R.drawable.default_avatar).centerCrop().error(R.drawable.default_avatar).into(rankHolder.userIcon);
            }

            // Tapping the card opens RankActivity for the type of the rank captured at bind time.
            rankHolder.contentCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RankActivity.start(activity, rank.getType());
                }
            });
        } else if (holder instanceof AdViewHolder) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            // Ad rows come from the ad list in setData, with the rank field left null.
            final AdModelResponse ad = items.get(position).getAd();
            Glide.with(activity).load(ad.getImgUrl()).centerCrop().error(R.drawable.default_couse_icon).into(adViewHolder.coverImage);
            // Uses GONE rather than INVISIBLE, so a hidden tag takes no space.
            if (ad.isShow()) {
                adViewHolder.recommendTag.setVisibility(View.VISIBLE);
            } else {
                adViewHolder.recommendTag.setVisibility(View.GONE);
            }
            adViewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The link and id come from the ad captured when this row was bound.
                    AppUtils.handleLink(activity, ad.getUrl(), ad.getId());
                }
            });
        }
    }

    /**
     * 显示空排行榜
     */
    private void showEmptyRank(RankViewHolder rankHolder) {
        // Puts the top-entry area into its empty state: it hides the real name, number, time and
        // avatar, and shows their placeholder groups and the question icon.
        rankHolder.userTime.setVisibility(View.INVISIBLE);
        rankHolder.userNumber.setVisibility(View.INVISIBLE);
        rankHolder.userName.setVisibility(View.INVISIBLE);
        rankHolder.rankNameGroup.setVisibility(View.VISIBLE);
        rankHolder.rankNumberGroup.setVisibility(View.VISIBLE);
        rankHolder.rankTimeGroup.setVisibility(View.VISIBLE);
        rankHolder.questionIcon.setVisibility(View.VISIBLE);
        rankHolder.userIcon.setVisibility(View.INVISIBLE);
        // Starting a new Glide request on userIcon replaces any avatar request still attached to a
        // reused holder; question_mark serves as both placeholder and error drawable.
        Glide.with(activity).load("").placeholder(R.drawable.question_mark).centerCrop().error(R.drawable.question_mark).into(rankHolder.userIcon);
    }

    /**
     * 显示自己排行的占位
     */
    private void showLoadingRank(RankViewHolder rankHolder) {
        // Does the same reset for the self avatar with default_avatar, then swaps the self text
        // fields for their placeholder groups.
        Glide.with(activity).load("").centerCrop().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(rankHolder.selfIcon);
        rankHolder.selfNumber.setVisibility(View.INVISIBLE);
        rankHolder.selfTime.setVisibility(View.INVISIBLE);
        rankHolder.selfName.setVisibility(View.INVISIBLE);
        rankHolder.selfNameGroup.setVisibility(View.VISIBLE);
        rankHolder.selfNumberGroup.setVisibility(View.VISIBLE);
        rankHolder.selfTimeGroup.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the code set in setData, which RecyclerView then passes to onCreateViewHolder as
        // viewType.
        return items.get(position).itemType;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setData(RecommendInfo data) {
        // Rows are rebuilt from scratch, so only the latest RecommendInfo is shown.
        items.clear();

        // The rank row is added only when the response holds rank data, and it is always the first
        // row.
        RankModelResponse rank = (RankModelResponse) data.getRankModelResponseAbsResponse().getData();
        if (rank != null) {
            items.add(new RecommendItem(null, rank, TYPE_RANK));
        }

        // Each ad becomes its own row after the rank row, and a null or empty ad list adds none;
        // with a rank and 3 ads there are 4 rows, the rank at 0 and the ads at 1 to 3.
        if (data.getListAbsResponse().getData() != null && ((List) data.getListAbsResponse().getData()).size() != 0) {
            List<AdModelResponse> ad = (List<AdModelResponse>) data.getListAbsResponse().getData();
            for (AdModelResponse adbean : ad) {
                items.add(new RecommendItem(adbean, null, TYPE_AD));
            }
        }

        // Uses a full refresh because any number of rows may have changed.
        notifyDataSetChanged();
    }

    /**
     * One list row: setData fills ad for TYPE_AD rows and rank for TYPE_RANK rows, leaving the
     * other field null.
     */
    class RecommendItem {
        final AdModelResponse ad;
        final RankModelResponse rank;
        int itemType;

        private AdModelResponse getAd() {
            return ad;
        }

        private RankModelResponse getRank() {
            return rank;
        }

        private RecommendItem(AdModelResponse data, RankModelResponse rank, int itemType) {
            this.ad = data;
            this.rank = rank;
            this.itemType = itemType;
        }
    }

    /**
     * Holds the banner image and the tag view that is shown when the ad's isShow is true.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {

        private final ImageView coverImage;
        private final TextView recommendTag;

        private AdViewHolder(View view) {
            super(view);
            coverImage = (ImageView) view.findViewById(R.id.coverImage);
            recommendTag = (TextView) view.findViewById(R.id.recommendImage);
        }
    }

    /**
     * Each real field pairs with a placeholder view: selfName with selfNameGroup, selfNumber with
     * selfNumberGroup, selfTime with selfTimeGroup, and userName, userNumber and userTime with
     * rankNameGroup, rankNumberGroup and rankTimeGroup. The binding code sets the two members of a
     * pair to opposite visibility.
     */
    private class RankViewHolder extends RecyclerView.ViewHolder {
        private final TextView rankTitle;
        private final TextView rankName;
        private final TextView rankTime;
        private final TextView selfName;
        private final TextView selfNumber;
        private final TextView selfTime;
        private final TextView userName;
        private final TextView userNumber;
        private final TextView userTime;
        private final ImageView selfIcon;
        private final ImageView userIcon;
        private final View rankNameGroup;
        private final View rankNumberGroup;
        private final View rankTimeGroup;
        private final View selfNameGroup;
        private final View contentCard;
        private final View selfNumberGroup;
        private final View selfTimeGroup;
        private final View questionIcon;

        private RankViewHolder(View view) {
            super(view);
            rankTitle = (TextView) view.findViewById(R.id.tv_rank);
            rankName = (TextView) view.findViewById(R.id.tv_rank_name);
            rankTime = (TextView) view.findViewById(R.id.tv_rank_time);
            selfName = (TextView) view.findViewById(R.id.tv_rank_self_name);
            selfNumber = (TextView) view.findViewById(R.id.tv_rank_self_number);
            selfTime = (TextView) view.findViewById(R.id.tv_rank_self_time);
            userName = (TextView) view.findViewById(R.id.tv_rank_user_name);
            userNumber = (TextView) view.findViewById(R.id.tv_rank_user_number);
            userTime = (TextView) view.findViewById(R.id.tv_rank_user_time);
            selfIcon = (ImageView) view.findViewById(R.id.iv_rank_self_icon);
            userIcon = (ImageView) view.findViewById(R.id.iv_rank_user_icon);
            rankNameGroup = view.findViewById(R.id.v_name);
            rankNumberGroup = view.findViewById(R.id.v_number);
            rankTimeGroup = view.findViewById(R.id.v_time);
            selfNameGroup = view.findViewById(R.id.v_self_name);
            contentCard = view.findViewById(R.id.cv_content);
            selfNumberGroup = view.findViewById(R.id.v_self_number);
            selfTimeGroup = view.findViewById(R.id.v_self_time);
            questionIcon = view.findViewById(R.id.iv_question);
        }
    }
}
