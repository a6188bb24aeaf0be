/*
 * Feeds a RecyclerView with a user's drafts and published articles, then one status row, then any
 * added footer rows. Rows are placed by position: items holds drafts and then MomentInfo articles,
 * the status row follows them when hasStatusRow allows, and each footer follows with its own view
 * type. setData starts a list and addData appends pages; both decide from the page length whether
 * loadMoreFooter offers more, and getLastItemId supplies the cursor for the next page. Taps open
 * activities, and long presses go to the ItemActionListener.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.ArticleDetailActivity;
import com.lormevio.sports.fitness.activity.EditArticleActivity;
import com.lormevio.sports.fitness.activity.FindArticleByTagActivity;
import com.lormevio.sports.fitness.adapter.base.ErrorState;
import com.lormevio.sports.fitness.adapter.base.ListStatus;
import com.lormevio.sports.fitness.adapter.base.ListStatusViewHolder;
import com.lormevio.sports.fitness.adapter.base.LoadMoreFooter;
import com.lormevio.sports.fitness.adapter.base.LoadMoreListener;
import com.lormevio.sports.fitness.listener.OnItemLongClickCallback;
import com.pelrorex.tryfits.common.data.ResponseDatas.ArticleEditModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.ArticlesTagInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Article rows (drafts first, then published articles, each with its tags), then a status row (the
 * empty text or a first-load error in place of an empty list, else the load-more row), then the
 * footer views. A tap opens the draft in the editor or the article's detail; a long press asks the
 * ItemActionListener to delete the row.
 */
public class ArticleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Types 0 to 2 are the row kinds. Footer i gets TYPE_FOOTER + i, such as 100 or 101, so each
     * footer layout keeps its own holders.
     */
    private static final int TYPE_DRAFT = 0;
    private static final int TYPE_ARTICLE = 1;
    private static final int TYPE_STATUS = 2;
    private static final int TYPE_FOOTER = 100;

    private final Context context;
    /**
     * Mixed list with ArticleEditModel drafts at the front and MomentInfo articles after them;
     * getItemViewType and bind tell them apart with instanceof.
     */
    private final List<Object> items = new ArrayList<>();
    private final List<Footer> footers = new ArrayList<>();
    /**
     * Shared load-more state; it is bound into the status row whenever items is non-empty.
     */
    private final LoadMoreFooter loadMoreFooter = new LoadMoreFooter();
    private LoadMoreListener loadMoreListener;
    private ItemActionListener itemActionListener;
    /**
     * Null until setData or setListStatus is called; while it is null, an empty list gets no
     * status row.
     */
    private ListStatus listStatus;
    private boolean loadMoreEnabled;
    /**
     * Off by default, so an empty list shows no status row unless a caller turns this on.
     */
    private boolean statusViewEnabled;
    /**
     * Colour resource for the status row's background; 0 keeps the holder's own.
     */
    private int statusBackground;
    /** The tag whose articles are listed: its chips are drawn as selected. */
    private String selectedTag;

    /**
     * A null list starts the adapter empty.
     */
    public ArticleListAdapter(Context context, List<MomentInfo> articles) {
        this.context = context;
        if (articles != null) {
            items.addAll(articles);
        }
    }

    /**
     * These setters return this so they can be chained after the constructor. statusBackground is
     * read only when a status holder is created, so set it before the first layout.
     */
    public ArticleListAdapter setStatusBackground(int colorRes) {
        this.statusBackground = colorRes;
        return this;
    }

    public ArticleListAdapter setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
        return this;
    }

    public ArticleListAdapter setStatusViewEnabled(boolean statusViewEnabled) {
        this.statusViewEnabled = statusViewEnabled;
        return this;
    }

    public void setSelectedTag(String selectedTag) {
        this.selectedTag = selectedTag;
    }

    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        // The same listener serves the load-more row and the retry on the empty-list error row.
        this.loadMoreListener = loadMoreListener;
        loadMoreFooter.setListener(loadMoreListener);
    }

    /**
     * The first page: drafts, then articles. A full page of articles leaves load-more on.
     */
    public void setData(List<MomentInfo> articles, List<ArticleEditModel> drafts) {
        // Drafts are placed only here, never by addData, so they stay ahead of every article page.
        items.clear();
        if (drafts != null) {
            items.addAll(drafts);
        }
        // Resets any earlier error, so an empty result shows the empty text instead.
        listStatus = ListStatus.Normal;
        addData(articles);
    }

    public void addData(List<MomentInfo> articles) {
        if (articles != null) {
            items.addAll(articles);
        }
        // A page counts as full at 20. For example, 20 articles sets has-more, while 7 articles or
        // a null page sets NotShowNoMore, which ends paging.
        if (articles != null && articles.size() >= 20) {
            loadMoreFooter.setHasMore(true);
        } else {
            loadMoreFooter.setError(ErrorState.NotShowNoMore);
        }
        notifyDataSetChanged();
    }

    /**
     * Puts the footer back into the has-more state after a page request finishes, without adding
     * rows.
     */
    public void loadMoreComplete() {
        loadMoreFooter.setHasMore(true);
        notifyDataSetChanged();
    }

    /**
     * For a failed page request: the footer takes the given ErrorState.
     */
    public void setLoadMoreState(ErrorState state) {
        loadMoreFooter.setError(state);
        notifyDataSetChanged();
    }

    public void setListStatus(ListStatus listStatus) {
        this.listStatus = listStatus;
        notifyDataSetChanged();
    }

    /**
     * Drops the row without notifying the view, so a notifying call such as refreshList must
     * follow to keep the RecyclerView's count in step.
     */
    public void removeItem(int index) {
        if (index >= 0 && index < items.size()) {
            items.remove(index);
        }
    }

    public void refreshList() {
        notifyDataSetChanged();
    }

    /** The id of the last published article, the cursor of the next page; null when none. */
    public String getLastItemId() {
        // Walks back from the end and skips drafts. Because drafts come first, the result is the
        // last item unless no articles are loaded.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) instanceof MomentInfo) {
                return ((MomentInfo) items.get(i)).getId();
            }
        }
        return null;
    }

    public int getFooterCount() {
        return footers.size();
    }

    /** A footer row of this layout; a tap on its view clickId runs listener. */
    public void addFooterView(int layoutRes, int clickId, View.OnClickListener listener) {
        footers.add(new Footer(layoutRes, clickId, listener));
        notifyDataSetChanged();
    }

    /**
     * With no items, the row is the empty text or an error, shown only when enabled and a status
     * other than Loading is set. With items, it is the load-more row, shown when load-more is on
     * and the footer reports itself shown.
     */
    private boolean hasStatusRow() {
        if (items.isEmpty()) {
            return statusViewEnabled && listStatus != null && listStatus != ListStatus.Loading;
        }
        return loadMoreEnabled && loadMoreFooter.isShown();
    }

    @Override
    public int getItemCount() {
        // For example, 3 items, a status row and 2 footers give 6 rows.
        return items.size() + (hasStatusRow() ? 1 : 0) + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < items.size()) {
            return items.get(position) instanceof ArticleEditModel ? TYPE_DRAFT : TYPE_ARTICLE;
        }
        // Continuing the example: position 3 gives 3 − 3 − 1 = −1, the status row; position 4
        // gives 0, type 100; position 5 gives type 101. Without a status row, position 3 would be
        // footer 0.
        int footer = position - items.size() - (hasStatusRow() ? 1 : 0);
        return footer < 0 ? TYPE_STATUS : TYPE_FOOTER + footer;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_STATUS) {
            ListStatusViewHolder holder = new ListStatusViewHolder(parent);
            if (statusBackground != 0) {
                // Applied once, when the holder is created.
                holder.itemView.setBackgroundResource(statusBackground);
            }
            return holder;
        }
        if (viewType >= TYPE_FOOTER) {
            // Reverses the type encoding, so type 101 maps to footers.get(1).
            final Footer footer = footers.get(viewType - TYPE_FOOTER);
            View view = LayoutInflater.from(context).inflate(footer.layoutRes, parent, false);
            // clickId must be a view inside the footer layout, or findViewById returns null and
            // this call throws.
            view.findViewById(footer.clickId).setOnClickListener(footer.listener);
            // An anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return new ArticleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_articles_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ArticleViewHolder) {
            ((ArticleViewHolder) holder).bind(position);
        } else if (holder instanceof ListStatusViewHolder) {
            ListStatusViewHolder status = (ListStatusViewHolder) holder;
            // In a non-empty list the status row is always the load-more row.
            if (!items.isEmpty()) {
                loadMoreFooter.bind(status);
            } else if (listStatus == ListStatus.Normal) {
                status.show(false, R.string.articles_empty, null);
            } else {
                status.show(false, listStatus == ListStatus.NetError ? R.string.list_net_error
                        : R.string.list_service_error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onRefresh();
                        }
                    }
                });
            }
        }
    }

    /**
     * One layout serves both drafts and articles. bind rewrites every view and both listeners each
     * time, because a recycled holder may last have shown the other kind.
     */
    class ArticleViewHolder extends RecyclerView.ViewHolder {
        private final ImageView coverImageView;
        private final TextView titleTv;
        private final TextView stateTv;
        private final RecyclerView tagRecyclerView;

        ArticleViewHolder(View itemView) {
            super(itemView);
            coverImageView = (ImageView) itemView.findViewById(R.id.coverImageView);
            titleTv = (TextView) itemView.findViewById(R.id.titleTv);
            stateTv = (TextView) itemView.findViewById(R.id.stateTv);
            tagRecyclerView = (RecyclerView) itemView.findViewById(R.id.tagRecyclerView);
            // Each row's tags scroll sideways in their own nested list.
            tagRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }

        void bind(final int position) {
            Object item = items.get(position);
            if (item instanceof ArticleEditModel) {
                final ArticleEditModel draft = (ArticleEditModel) item;
                titleTv.setText(draft.getTitle());
                stateTv.setText(R.string.articles_draft);
                loadCover(draft.getCoverUrl() == null ? null : "file://" + draft.getCoverUrl());
                // Drafts carry no tags, and an empty list hides the tag row.
                bindTags(new ArrayList<ArticlesTagInfo>());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The draft is opened in the editor by its local database id.
                        EditArticleActivity.startWithDbId(context, draft.getDbId());
                    }
                });
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (itemActionListener != null) {
                            // The position is read when the press happens, not taken from bind,
                            // because rows may have shifted since.
                            itemActionListener.onDraftDelete(getAdapterPosition(), getAdapterPosition(), draft.getDbId());
                        }
                        // The press is reported as handled only when a listener exists; otherwise
                        // it falls through.
                        return itemActionListener != null;
                    }
                });
            } else {
                final MomentInfo article = (MomentInfo) item;
                titleTv.setText(article.getTitle());
                // The state line shows the like and comment counts through the articles_counts
                // string.
                stateTv.setText(context.getString(R.string.articles_counts, article.getLikeCount(), article.getCommentCount()));
                loadCover(article.getImgUrl());
                bindTags(article.getTags());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArticleDetailActivity.startActivity(context, article.getId());
                    }
                });
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (itemActionListener != null) {
                            itemActionListener.onArticleDelete(getAdapterPosition(), article.getId());
                        }
                        return itemActionListener != null;
                    }
                });
            }
        }

        private void loadCover(String url) {
            // centerCrop fills the cover view, and the placeholder shows until the image arrives.
            Glide.with(context).load(url).placeholder(R.drawable.article_defult_img).centerCrop().into(coverImageView);
        }

        private void bindTags(final List<ArticlesTagInfo> tags) {
            // A null tag list is shown as empty.
            List<ArticlesTagInfo> shown = tags == null ? new ArrayList<ArticlesTagInfo>() : tags;
            ArticleTagAdapter tagAdapter = new ArticleTagAdapter(context, new OnItemLongClickCallback() {
                @Override
                public boolean onItemLongClick(RecyclerView.Adapter adapter, View view, int position) {
                    // The callback indexes the original tags. It can only fire from tag rows, and
                    // those exist only when tags is non-null, in which case shown is the same
                    // list. The tag text is passed as both arguments.
                    String tag = tags.get(position).getText();
                    FindArticleByTagActivity.start(context, tag, tag);
                    return true;
                }
            }, shown);
            // −1 means no chip is selected. If several tags match selectedTag, the last one wins.
            // A null selectedTag matches nothing, since equals(null) is false.
            int selected = -1;
            for (int i = 0; i < shown.size(); i++) {
                if (shown.get(i).getText() != null && shown.get(i).getText().equals(selectedTag)) {
                    selected = i;
                }
            }
            tagAdapter.setSelectedPosition(selected);
            // A new tag adapter is made on each bind, so the selection and callbacks follow the
            // current item.
            tagRecyclerView.setAdapter(tagAdapter);
            tagRecyclerView.setVisibility(shown.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Recipe for one footer row, kept so that onCreateViewHolder can inflate it and wire its
     * click.
     */
    private static class Footer {
        final int layoutRes;
        final int clickId;
        final View.OnClickListener listener;

        Footer(int layoutRes, int clickId, View.OnClickListener listener) {
            this.layoutRes = layoutRes;
            this.clickId = clickId;
            this.listener = listener;
        }
    }

    /**
     * Delete requests raised by long presses; the adapter removes nothing on its own when a row is
     * pressed.
     */
    public interface ItemActionListener {
        void onDraftDelete(int position, int index, Long dbId);

        void onArticleDelete(int position, String articleId);
    }
}
