package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.base.ErrorState;
import com.lormevio.sports.fitness.adapter.base.ListStatus;
import com.lormevio.sports.fitness.adapter.base.ListStatusViewHolder;
import com.lormevio.sports.fitness.adapter.base.LoadMoreFooter;
import com.lormevio.sports.fitness.adapter.base.LoadMoreListener;
import com.pelrorex.tryfits.common.data.ResponseDatas.ISearchResponse;

import java.util.List;

/**
 * The results of a paged search. data holds the first page's response with the items of later
 * pages added to it; the rows are its items, then the load-more footer. Until the first page
 * shows, one row tells the list status: loading, an error (tap to search again) or no results.
 */
public abstract class BaseListAdapter<T extends ISearchResponse, VH extends BaseViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_STATUS = -1;

    protected Context context;
    protected T data;

    /** The page asked for last, which tells whether there is a next one. */
    private ISearchResponse lastPage;
    private ListStatus listStatus = ListStatus.Normal;
    private String emptyText;
    private LoadMoreListener loadMoreListener;
    private final LoadMoreFooter footer = new LoadMoreFooter();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public abstract VH createUserViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    /**
     * Marks the user at index followed or not; only user results have a follow button.
     */
    public void setFollowing(int index, boolean isFollow) {
    }

    protected View inflate(int layoutId, ViewGroup parent, boolean attachToRoot) {
        return LayoutInflater.from(context).inflate(layoutId, parent, attachToRoot);
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        footer.setListener(loadMoreListener);
    }

    /**
     * The page to ask for next, or -1 when the last one has come.
     */
    public int getNextPage() {
        return ISearchResponse.getNextPage(lastPage);
    }

    public void setListStatus(ListStatus listStatus) {
        this.listStatus = listStatus;
        notifyDataSetChanged();
    }

    /**
     * A further page failed: the footer offers a retry.
     */
    public void setErrorState(ErrorState errorState) {
        footer.setError(errorState);
        notifyDataSetChanged();
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    public void clear() {
        data = null;
        lastPage = null;
        listStatus = ListStatus.Normal;
        notifyDataSetChanged();
    }

    public void setData(T data) {
        this.data = data;
        showPage(data);
    }

    @SuppressWarnings("unchecked")
    public void addData(T page) {
        if (data == null || data.getItems() == null) {
            setData(page);
            return;
        }
        if (page != null && page.getItems() != null) {
            ((List<Object>) data.getItems()).addAll(page.getItems());
        }
        showPage(page);
    }

    private void showPage(ISearchResponse page) {
        lastPage = page;
        listStatus = ListStatus.Normal;
        footer.setHasMore(getNextPage() != -1);
        notifyDataSetChanged();
    }

    private int itemCount() {
        return data == null || data.getItems() == null ? 0 : data.getItems().size();
    }

    @Override
    public int getItemCount() {
        if (itemCount() > 0) {
            return itemCount() + (footer.isShown() ? 1 : 0);
        }
        // No rows at all before the first search; one status row otherwise.
        return data == null && listStatus == ListStatus.Normal ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < itemCount() ? 0 : TYPE_STATUS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_STATUS) {
            return new ListStatusViewHolder(parent);
        }
        return createUserViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ListStatusViewHolder)) {
            onBindItemViewHolder(holder, position);
            return;
        }
        ListStatusViewHolder statusHolder = (ListStatusViewHolder) holder;
        if (itemCount() > 0) {
            footer.bind(statusHolder);
        } else if (listStatus == ListStatus.Loading) {
            statusHolder.show(true, R.string.common_view_loading, null);
        } else if (listStatus == ListStatus.NetError || listStatus == ListStatus.ServiceError) {
            statusHolder.show(false, listStatus == ListStatus.NetError ? R.string.list_net_error
                    : R.string.list_service_error, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onRefresh();
                    }
                }
            });
        } else {
            statusHolder.show(false, emptyText == null ? "" : emptyText, null);
        }
    }
}
