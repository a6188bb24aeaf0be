/*
 * Builds the rows of a two-column staggered feed: a full-width banner carousel at the top, moment
 * cards, at most one ad after each full page, and full-width marker rows for empty, complete and
 * loading states. setData rebuilds the whole row list from a timeline response, and appendMoments
 * adds later pages to it. Both first call hideFooter, so the loading footer, when shown, stays the
 * last row. A page whose size equals ChoiceFindRequest.momentCount counts as full: it gets one ad
 * from the filtered pool and leaves paging open. A shorter page sets noMore and appends the
 * complete row, after which appendMoments does nothing until setData runs again. like, unlike and
 * updateMoment edit a moment in place and refresh only that row.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.ActionDetailActivity;
import com.lormevio.sports.fitness.activity.ActionShareTryDetailActivity;
import com.lormevio.sports.fitness.activity.ArticleDetailActivity;
import com.lormevio.sports.fitness.activity.RunDetailActivity;
import com.lormevio.sports.fitness.helper.AppUtils;
import com.lormevio.sports.fitness.widget.CardGallery.CardGalleryHelper;
import com.lormevio.sports.fitness.widget.CardGallery.CardGallerySnapper;
import com.pelrorex.tryfits.common.data.Enum.AdPosition;
import com.pelrorex.tryfits.common.data.Enum.AdType;
import com.pelrorex.tryfits.common.data.RequestDatas.ChoiceFindRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.AdModelResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.BannerInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.BestTimeLineModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentInfo;
import com.pelrorex.tryfits.common.net.NetworkUtils;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class MomentFeedAdapter extends RecyclerView.Adapter {
    /**
     * View-type codes stored in each FeedItem and returned by getItemViewType; onCreateViewHolder
     * maps each code to its own layout and holder class.
     */
    public static final int TYPE_HEAD = 1;
    public static final int TYPE_MOMENT = 2;
    public static final int TYPE_FOOTER = 3;
    public static final int TYPE_EMPTY = 4;
    public static final int TYPE_COMPLETE = 5;
    public static final int TYPE_AD = 6;

    private Context context;
    private Fragment fragment;

    /**
     * Pixel width given to moment images; for example, a 1080px-wide screen at density 3 gives
     * (1080 - 84) / 2 = 498.
     */
    private int imageWidth;

    /**
     * Rows in display order; positions given to notify calls and to listener callbacks are indices
     * into this list, so every change to it is paired with a matching notify call.
     */
    private List<FeedItem> items = new ArrayList<FeedItem>();
    /**
     * Holds the list object returned by the latest timeline; setData wraps it in the head row only
     * when it is non-empty.
     */
    private List<BannerInfo> banners = new ArrayList<BannerInfo>();
    /**
     * Accumulates moments across setData and appendMoments, and is the list getFirstId and
     * getLastId read from.
     */
    private List<MomentInfo> moments = new ArrayList<MomentInfo>();
    public OnMomentActionListener listener;
    /**
     * Set by a short page or setNoMore, and cleared only by setData; while true, appendMoments
     * ignores new pages.
     */
    private boolean noMore = false;
    /**
     * True while a TYPE_FOOTER row is in items; hideFooter relies on that row being the last one.
     */
    private boolean footerShown = false;

    /**
     * Ads eligible for this feed, together with the index of the next one to insert; each ad
     * appears at most once between two setData calls.
     */
    private List<AdModelResponse> adModels = new ArrayList<>();
    private int adIndex = 0;

    public MomentFeedAdapter(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        // width of one column in the two-column grid
        this.imageWidth = (NetworkUtils.getScreenSize(context)[0] - DensityUtils.dp2px(context, 28.0F)) / 2;
    }

    /**
     * Keeps only ads whose position bit mask contains every bit of AdPosition.momentFeed; for
     * example, with a flag value of 2, a position of 3 passes and a position of 1 fails. When
     * DensityUtils.isEmpty reports the input empty, the previous pool is kept. adIndex is not
     * reset here.
     */
    public void setAds(List<AdModelResponse> ads) {
        if (!DensityUtils.isEmpty(ads)) {
            adModels.clear();
            for (AdModelResponse ad : ads) {
                if ((ad.getPosition() & AdPosition.momentFeed.getValue()) == AdPosition.momentFeed.getValue()) {
                    adModels.add(ad);
                }
            }
        }
    }

    /**
     * Appends the next unused ad without notifying; the caller's notifyDataSetChanged or
     * notifyItemRangeInserted covers the new row. Once the pool is used up, full pages get no ad.
     */
    public void addAd() {
        if (adIndex < adModels.size()) {
            items.add(new FeedItem(adModels.get(adIndex), TYPE_AD));
            adIndex++;
        }
    }

    /**
     * The footer is removed and notified before the list is cleared. A null timeline returns after
     * that step, leaving the other rows unchanged. An empty moment list yields a single empty row
     * and leaves noMore false. A page larger than momentCount gets neither an ad nor the complete
     * row.
     */
    public void setData(BestTimeLineModel timeLine) {
        hideFooter();
        if (timeLine == null) return;
        items.clear();
        adIndex = 0;

        banners = timeLine.getBanners();
        if (banners != null && banners.size() != 0) {
            items.add(new FeedItem(banners, TYPE_HEAD));
        }

        moments = timeLine.getMoments();
        noMore = false;
        if (moments == null || moments.size() == 0) {
            items.add(new FeedItem(null, TYPE_EMPTY));
        } else {
            for (MomentInfo moment : moments) {
                items.add(new FeedItem(moment, TYPE_MOMENT));
            }
            if (moments.size() == ChoiceFindRequest.momentCount) {
                addAd();
            }
            if (moments.size() < ChoiceFindRequest.momentCount) {
                noMore = true;
                items.add(new FeedItem(null, TYPE_COMPLETE));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Same as setData; a refresh rebuilds every row and restarts the ad pool from the first ad.
     */
    public void refresh(BestTimeLineModel timeLine) {
        setData(timeLine);
    }

    /**
     * pos is taken before anything is added, so a single range insert covers the new moments, the
     * optional ad and the optional complete row. For example, with 21 rows and a full page of 10
     * moments plus an ad, rows 21 to 31 are inserted, a count of 11. A page with zero moments is
     * smaller than momentCount, so it still adds the complete row and sets noMore.
     */
    public void appendMoments(BestTimeLineModel timeLine) {
        hideFooter();

        if (timeLine == null || noMore) {
            return;
        }

        List<MomentInfo> moments = timeLine.getMoments();
        if (moments == null) return;

        // this.moments is null when the last setData got a timeline without a moment list.
        if (this.moments == null) {
            this.moments = new ArrayList<MomentInfo>();
        }
        this.moments.addAll(moments);
        int pos = items.size();

        for (MomentInfo moment : moments) {
            items.add(new FeedItem(moment, TYPE_MOMENT));
        }

        if (moments.size() == ChoiceFindRequest.momentCount) {
            addAd();
        }

        if (moments.size() < ChoiceFindRequest.momentCount) {
            noMore = true;
            items.add(new FeedItem(null, TYPE_COMPLETE));
        }
        notifyItemRangeInserted(pos, items.size() - pos);
    }

    /**
     * Sets only the flag; no complete row is added, and no notify call is made.
     */
    public void setNoMore() {
        noMore = true;
    }

    public boolean isNoMore() {
        return noMore;
    }

    /**
     * Ignored while a footer is already shown, so at most one footer row exists.
     */
    public void showFooter() {
        if (!footerShown) {
            int pos = items.size();
            items.add(new FeedItem(null, TYPE_FOOTER));
            notifyItemInserted(pos);
            footerShown = true;
        }
    }

    /**
     * Removes the last row, which is the footer because setData and appendMoments call this before
     * they add anything.
     */
    public void hideFooter() {
        if (footerShown) {
            int pos = items.size() - 1;
            items.remove(pos);
            notifyItemRemoved(pos);
            footerShown = false;
        }
    }

    /**
     * Returns the id of the last entry in the accumulated moments, or null when there is none.
     */
    public String getLastId() {
        if (moments == null || moments.size() == 0) return null;
        return moments.get(moments.size() - 1).getId();
    }

    /**
     * Returns the id of the first entry in the accumulated moments, or null when there is none.
     */
    public String getFirstId() {
        if (moments == null || moments.size() == 0) return null;
        return moments.get(0).getId();
    }

    /**
     * Applies a like state and comment count that come from outside the list. The like count
     * changes only when the liked flag flips; for example, liked false with a count of 5, updated
     * to liked true, gives 6, while liked true updated to liked true stays 5. The id check keeps
     * the update off a row that no longer holds that moment. Positions past the end are ignored.
     */
    public void updateMoment(int position, String momentId, boolean liked, int commentCount) {
        if (position >= items.size()) {
            return;
        }
        FeedItem item = items.get(position);
        if (item == null) {
            return;
        }
        MomentInfo moment = item.getData() instanceof MomentInfo ? (MomentInfo) item.getData() : null;
        if (moment == null) {
            return;
        }
        if (moment.getId() != null && moment.getId().equals(momentId)) {
            if (!moment.getLiked() && liked) {
                moment.setLikeCount(moment.getLikeCount() + 1);
            } else if (moment.getLiked() && !liked) {
                moment.setLikeCount(moment.getLikeCount() - 1);
            }
            moment.setLiked(liked);
            moment.setCommentCount(commentCount);
            notifyItemChanged(position);
        }
    }


    /**
     * Does nothing if the moment is already liked, so repeated calls add only one to the like
     * count.
     */
    public void like(int position, String momentId) {
        FeedItem item = items.get(position);
        if (item == null) {
            return;
        }
        MomentInfo moment = (MomentInfo) item.getData();
        if (moment == null) {
            return;
        }
        if (moment.getId() != null && moment.getId().equals(momentId)) {
            if (moment.getLiked()) {
                return;
            }
            moment.setLiked(true);
            moment.setLikeCount(moment.getLikeCount() + 1);
            notifyItemChanged(position);
        }
    }

    /**
     * Does nothing if the moment is not liked, so repeated calls take only one from the like
     * count.
     */
    public void unlike(int position, String momentId) {
        FeedItem item = items.get(position);
        if (item == null) {
            return;
        }
        MomentInfo moment = (MomentInfo) item.getData();
        if (moment == null) {
            return;
        }
        if (moment.getId() != null && moment.getId().equals(momentId)) {
            if (!moment.getLiked()) {
                return;
            }
            moment.setLiked(false);
            moment.setLikeCount(moment.getLikeCount() - 1);
            notifyItemChanged(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == TYPE_HEAD) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_find_choice_head_layout, parent, false);
            vh = new HeadViewHolder(view);
        } else if (viewType == TYPE_MOMENT) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_find_choice_body_layout, parent, false);
            vh = new MomentViewHolder(view);
        } else if (TYPE_EMPTY == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_useraction_empty_item_layout, parent, false);
            vh = new EmptyViewHolder(view);
        } else if (TYPE_FOOTER == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_courseinfo_foot_layout, parent, false);
            vh = new FooterViewHolder(view);
        } else if (TYPE_COMPLETE == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_myaction_complete_layout, parent, false);
            vh = new CompleteViewHolder(view);
        } else if (TYPE_AD == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_myaction_ad_layout, parent, false);
            vh = new AdViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeadViewHolder) {
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setFullSpan(true);
            holder.itemView.setLayoutParams(params);

            // The head row's data is the banner list that setData stored with TYPE_HEAD.
            List<BannerInfo> banners = (List<BannerInfo>) items.get(position).data;
            ((HeadViewHolder) holder).setBanners(banners);
        } else if (holder instanceof MomentViewHolder) {
            final MomentInfo moment = (MomentInfo) items.get(position).data;
            final MomentViewHolder vh = (MomentViewHolder) holder;
            // The bind-time position is captured by the click handlers and passed to the listener
            // and to detail screens.
            vh.bind(moment, position, vh);
        } else if (holder instanceof FooterViewHolder) {
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setFullSpan(true);
            holder.itemView.setLayoutParams(params);
        } else if (holder instanceof EmptyViewHolder) {
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setFullSpan(true);
            holder.itemView.setLayoutParams(params);
        } else if (holder instanceof CompleteViewHolder) {
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setFullSpan(true);
            holder.itemView.setLayoutParams(params);
        } else if (holder instanceof AdViewHolder) {
            AdViewHolder vh = (AdViewHolder) holder;
            AdModelResponse model = (AdModelResponse) items.get(position).data;
            vh.bind(model);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    /**
     * Returns the pixel width of text as drawn with the view's current paint.
     */
    public static float measureTextWidth(TextView textView, String text) {
        return textView.getPaint().measureText(text);
    }

    /**
     * Hosts a horizontal banner strip with its own adapter. The snapper's attach call is posted to
     * the view's queue, so it runs after this constructor has returned.
     */
    class HeadViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup cardContainer;
        private RecyclerView cardList;
        private BannerAdapter bannerAdapter;
        private CardGallerySnapper cardGallery;

        public HeadViewHolder(View itemView) {
            super(itemView);
            cardContainer = (ViewGroup) itemView.findViewById(R.id.cardViewGroup);
            cardList = (RecyclerView) itemView.findViewById(R.id.cardRecyclerView);
            cardList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            bannerAdapter = new BannerAdapter();
            cardList.setAdapter(bannerAdapter);
            cardGallery = new CardGallerySnapper();
            cardGallery.setCurrentItem(0);
            cardList.post(new Runnable() {
                @Override
                public void run() {
                    cardGallery.attach(cardList);
                }
            });
            ViewGroup.LayoutParams params = cardContainer.getLayoutParams();
            // Gives the banner area a height of half the screen width; for example, a 1080px-wide
            // screen gives 540px.
            params.height = DensityUtils.getScreenWidth(context) / 2;
            cardContainer.setLayoutParams(params);
        }

        public void setBanners(List<BannerInfo> banners) {
            bannerAdapter.setBanners(banners);
        }
    }

    /**
     * Binds banner cards inside the head row. The gallery helper is configured on each
     * onCreateViewHolder, and onBindItem receives the position and total count for every card.
     */
    class BannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<BannerInfo> banners = new ArrayList<BannerInfo>();
        private CardGalleryHelper gallery = new CardGalleryHelper();

        public BannerAdapter() {

        }

        public void setBanners(List<BannerInfo> banners) {
            // Keeps the caller's list and rebinds all cards.
            this.banners = banners;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_card_item_layout, parent, false);
            gallery.setPagePadding(5);
            gallery.setSideCardWidth(4);
            gallery.onCreateItem(parent, view);
            return new BannerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            gallery.onBindItem(holder.itemView, position, getItemCount());
            BannerViewHolder vh = null;
            if (holder instanceof BannerViewHolder) {
                vh = (BannerViewHolder) holder;
                vh.bind(banners.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return banners.size();
        }

        class BannerViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private TextView titleView;
            private ImageView typeIcon;

            public BannerViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.mImageView);
                titleView = (TextView) itemView.findViewById(R.id.mTitleTv);
                typeIcon = (ImageView) itemView.findViewById(R.id.BannerTypeImageView);
            }

            /**
             * On click, type 4 banners pass their id to AppUtils.handleLink along with the url,
             * and other types pass only the url. The type icon is shown only for type 3.
             */
            public void bind(final BannerInfo banner) {
                Glide.with(context).load(banner.getCoverUrl()).centerCrop().dontAnimate().placeholder(R.drawable.default_thumb_icon).into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (banner.getType() == 4) {
                            AppUtils.handleLink(context, banner.getUrl(), banner.getId());
                        } else {
                            AppUtils.handleLink(context, banner.getUrl());
                        }
                    }
                });
                titleView.setText("" + banner.getTitle());
                if (banner.getType() == 3) {
                    typeIcon.setVisibility(View.VISIBLE);
                } else {
                    typeIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    class MomentViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView contentView;
        private ImageView imageView;

        private TextView commentView;
        private ImageView likeIcon;
        private TextView likeCountView;
        private View likeLayout;

        public MomentViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.avatarImageView);
            nameView = (TextView) itemView.findViewById(R.id.nameTv);
            contentView = (TextView) itemView.findViewById(R.id.contentTv);
            imageView = (ImageView) itemView.findViewById(R.id.momentImageView);

            commentView = (TextView) itemView.findViewById(R.id.commentTv);
            likeIcon = (ImageView) itemView.findViewById(R.id.likeImageView);
            likeCountView = (TextView) itemView.findViewById(R.id.likeTv);
            likeLayout = itemView.findViewById(R.id.likeViewGroup);
        }

        /**
         * A moment without a small image url shows up to 8 lines of text and hides the image. With
         * one, ImageUtils.fitImageSize sizes the image for the column width, and Glide decodes at
         * those same params so the bitmap matches the view. The text is then limited to 2 lines.
         */
        public void bind(final MomentInfo moment, final int position, MomentViewHolder vh) {
            Glide.with(context).load(moment.getAvatarUrl()).centerCrop().placeholder(R.drawable.default_avatar).into(avatarView);
            nameView.setText("" + moment.getUserName());
            String content = moment.getContent() == null ? "" : moment.getContent();

            if (moment.getsImgUrl() == null || moment.getsImgUrl().equals("")) {
                contentView.setMaxLines(8);
                contentView.setText(content);
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                ImageUtils.fitImageSize(context, imageView, moment.getImgSize(), imageWidth);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                imageView.setLayoutParams(params);

                Glide.with(context).load(moment.getImgUrl()).asBitmap().override(params.width, params.height).fitCenter().dontAnimate().placeholder(R.drawable.default_thumb_icon).into(imageView);
                contentView.setMaxLines(2);
                contentView.setText(content);
            }

            contentView.setLineSpacing(DensityUtils.dp2px(context, 1.0F), 1.0F);
            // setLetterSpacing needs API 21, so older devices keep the default spacing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                contentView.setLetterSpacing(0.02F);
            }

            // A count of zero shows as empty text instead of "0"; the like count below is handled
            // the same way.
            if (moment.getCommentCount() != 0) {
                commentView.setText("" + moment.getCommentCount());
            } else {
                commentView.setText("");
            }

            if (moment.getLikeCount() != 0) {
                likeCountView.setText("" + moment.getLikeCount());
            } else {
                likeCountView.setText("");
            }

            likeIcon.setImageResource(moment.getLiked() ? R.drawable.social_like_icon : R.drawable.social_unlike_icon);
            // A tap chooses unlike or like from the moment's current flag; the adapter changes
            // only when the listener later calls like, unlike or updateMoment.
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (moment.getLiked()) {
                            listener.onUnlike(position, moment.getId());
                        } else {
                            listener.onLike(position, moment.getId());
                        }
                    }
                }
            });

            // Moment type selects the detail screen: types 0 and 6 share one, while types 1, 2 and
            // 3 each have their own. Any other type ignores the click. Each screen is started
            // through the fragment with request code 1001, the row position and the moment id.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moment.getType() == 0 || 6 == moment.getType()) {
                        ActionDetailActivity.startMomentForResultFromFragment(fragment, context, 1001, position, moment.getId());
                    } else if (1 == moment.getType()) {
                        ArticleDetailActivity.startActivity(fragment, context, 1001, position, moment.getId());
                    } else if (2 == moment.getType()) {
                        ActionShareTryDetailActivity.start(fragment, context, 1001, position, moment.getId());
                    } else if (3 == moment.getType()) {
                        RunDetailActivity.start(fragment, context, 1001, position, moment.getId());
                    }
                }
            });

        }

    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }

    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.progressView).setBackgroundColor(Color.parseColor("#f1f3f6"));
            itemView.setBackgroundColor(Color.parseColor("#f1f3f6"));
        }
    }

    class CompleteViewHolder extends RecyclerView.ViewHolder {

        public CompleteViewHolder(View itemView) {
            super(itemView);
            itemView.setBackgroundColor(Color.parseColor("#f1f3f6"));
        }
    }

    class AdViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView contentView;
        ImageView imageView;
        TextView labelView;

        public AdViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.avatarImageView);
            nameView = (TextView) itemView.findViewById(R.id.nameTv);
            contentView = (TextView) itemView.findViewById(R.id.contentTv);
            imageView = (ImageView) itemView.findViewById(R.id.momentImageView);
            labelView = (TextView) itemView.findViewById(R.id.adLableTv);
        }

        /**
         * Ad rows follow the moment layout: 8 lines of title without an image, and 2 lines with
         * one.
         */
        public void bind(final AdModelResponse model) {
            Glide.with(context).load(model.getAvatarUrl()).centerCrop().dontAnimate().placeholder(R.drawable.default_avatar).into(avatarView);
            nameView.setText(model.getNickname() + "");
            if (model.getImgUrl() == null || model.getImgUrl().equals("")) {
                contentView.setMaxLines(8);
                contentView.setText(model.getTitle() + "");
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);

                Glide.with(context).load(model.getImgUrl()).centerCrop().dontAnimate().placeholder(R.drawable.default_thumb_icon).into(imageView);
                contentView.setMaxLines(2);
                contentView.setText(model.getTitle() + "");
            }

            // The label is set only for article and link types; for other types the label text is
            // left unchanged.
            if (model.getType() == AdType.article.getValue()) {
                labelView.setText("心得");
            } else if (model.getType() == AdType.link.getValue()) {
                labelView.setText("推广");
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.handleLink(context, model.getUrl(), model.getId());
                }
            });
        }
    }

    /**
     * The listener receives like and unlike taps from moment rows.
     */
    public void setListener(OnMomentActionListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks receive the row position captured at bind time and the moment id.
     */
    public interface OnMomentActionListener {
        void onLike(int pos, String id);

        void onUnlike(int pos, String id);
    }
}
