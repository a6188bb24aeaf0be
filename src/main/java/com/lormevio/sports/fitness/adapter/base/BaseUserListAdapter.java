/*
 * Subclasses supply the item rows through onCreateItemViewHolder and onBindItemViewHolder; this
 * class adds the trailing status row and decides whether it exists. setData and addData both pass
 * through addPage, which marks the list loaded and tells the LoadMoreFooter whether another page
 * can follow. showError hands a failure to the same footer. The setters return the adapter so they
 * can be chained before the first page arrives.
 */
package com.lormevio.sports.fitness.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list: the rows of list, then one status row (the load-more footer, or the empty text
 * when the first page came back empty). A page shorter than pageSize is the last one.
 */
public abstract class BaseUserListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Item rows always report view type 0, so this negative value can't clash with them.
     */
    private static final int TYPE_STATUS = -1;

    protected Context context;
    protected List<T> list = new ArrayList<>();

    private final LoadMoreFooter footer = new LoadMoreFooter();
    private boolean loadMoreEnable;
    private boolean showEmptyView;
    private boolean showFooter;
    /**
     * The page size used when setPageSize is not called.
     */
    private int pageSize = 20;
    private String emptyText;
    /** False until the first page arrives, so no empty text shows while it loads. */
    private boolean loaded;

    public BaseUserListAdapter(Context context, boolean loadMoreEnable) {
        this.context = context;
        this.loadMoreEnable = loadMoreEnable;
    }

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    protected View inflate(int layoutId, ViewGroup parent, boolean attachToRoot) {
        return LayoutInflater.from(context).inflate(layoutId, parent, attachToRoot);
    }

    public BaseUserListAdapter<T> setLoadMoreEnable(boolean loadMoreEnable) {
        this.loadMoreEnable = loadMoreEnable;
        return this;
    }

    public BaseUserListAdapter<T> setShowEmptyView(boolean showEmptyView) {
        this.showEmptyView = showEmptyView;
        return this;
    }

    public BaseUserListAdapter<T> setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        return this;
    }

    public BaseUserListAdapter<T> setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public BaseUserListAdapter<T> setEmptyText(String emptyText) {
        this.emptyText = emptyText;
        return this;
    }

    public BaseUserListAdapter<T> setLoadMoreListener(LoadMoreListener listener) {
        footer.setListener(listener);
        return this;
    }

    /**
     * The first page, replacing what was shown.
     */
    public void setData(List<T> data) {
        list.clear();
        addPage(data);
        notifyDataSetChanged();
    }

    /**
     * A further page, added at the end.
     */
    public void addData(List<T> data) {
        addPage(data);
        notifyDataSetChanged();
    }

    private void addPage(List<T> data) {
        loaded = true;
        if (data != null) {
            list.addAll(data);
        }
        // Example with pageSize 20: a page of 20 keeps the spinner, so the next bind asks for
        // more; a page of 7 or a null page switches the footer to no more. With loadMoreEnable
        // false it never asks.
        footer.setHasMore(loadMoreEnable && data != null && data.size() >= pageSize);
    }

    /**
     * A further page failed: the footer offers a retry.
     */
    public void showError(ErrorState errorState) {
        footer.setError(errorState);
        notifyDataSetChanged();
    }

    private boolean hasStatusRow() {
        if (list.isEmpty()) {
            // Before the first page arrives, an empty list shows no row at all; after that it
            // shows one only when showEmptyView is set.
            return loaded && showEmptyView;
        }
        // A footer hidden by ErrorState.NotShowNoMore removes the row.
        return showFooter && footer.isShown();
    }

    @Override
    public int getItemCount() {
        // Example: 5 rows with the footer shown give 6 items, and position 5 is the status row.
        return list.size() + (hasStatusRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < list.size() ? 0 : TYPE_STATUS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_STATUS) {
            return new ListStatusViewHolder(parent);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Item rows go to the subclass. The status row shows the empty text when the list is
        // empty, with no spinner and no tap; otherwise it shows the footer's current state.
        if (!(holder instanceof ListStatusViewHolder)) {
            onBindItemViewHolder(holder, position);
        } else if (list.isEmpty()) {
            ((ListStatusViewHolder) holder).show(false, emptyText == null ? "" : emptyText, null);
        } else {
            footer.bind((ListStatusViewHolder) holder);
        }
    }
}
