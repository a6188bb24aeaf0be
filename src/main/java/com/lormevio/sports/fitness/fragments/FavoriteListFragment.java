/*
 * Subclasses choose the kind of favourite and how one item is shown, identified and opened. This
 * class builds a FavoriteViewModel for that kind and wires it to a paging FavoriteAdapter, a
 * SwipeRefreshLayout and a CommonView. Events are routed by their type number: data of type 2 is
 * appended and any other data replaces the list. Errors of type 0 cover the screen, those of type
 * 2 turn the footer into a retry row, and others become a toast. All three subscriptions are made
 * before loadData starts the first load.
 */
package com.lormevio.sports.fitness.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.base.BaseUserListAdapter;
import com.lormevio.sports.fitness.adapter.base.ErrorState;
import com.lormevio.sports.fitness.adapter.base.LoadMoreListener;
import com.lormevio.sports.fitness.widget.CommonView;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.FavoriteViewModel;

import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * One tab of MyFavoriteActivity: the user's favourites of one kind, with pull-to-refresh and
 * paging. A row shows a title and a line below it; a tap opens the favourite.
 */
public abstract class FavoriteListFragment<T> extends TabFragment {

    @BindView(R.id.mCommonView)
    CommonView mCommonView;
    @BindView(R.id.mSwipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    /**
     * An inner class, not a static one, so it can call the fragment's item hooks and getActivity.
     */
    private FavoriteAdapter adapter;

    /** FavoriteViewModel.ANSWERS, ARTICLES or QUESTIONS. */
    protected abstract int getKind();

    protected abstract String getItemId(T item);

    protected abstract String getItemTitle(T item);

    protected abstract String getItemText(T item);

    protected abstract void onItemClick(T item);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_favorite_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return new FavoriteViewModel(getActivity(), getKind());
    }

    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        adapter = new FavoriteAdapter();
        // No page size is set, so the adapter's default of 20 decides when paging stops.
        adapter.setShowEmptyView(true).setShowFooter(true).setEmptyText(getString(R.string.favorites_empty))
                .setLoadMoreListener(new LoadMoreListener() {
                    // The next page starts after the last item's id; the footer asks only when the
                    // list has rows, so a last item exists.
                    @Override
                    public void onLoadMore() {
                        ((FavoriteViewModel) viewModel).loadMore(getItemId(adapter.getLast()));
                    }
                });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((FavoriteViewModel) viewModel).refresh();
            }
        });
        mCommonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((FavoriteViewModel) viewModel).loadData();
            }
        });
        addDisposable(viewModel.getDataObservable().subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent event) {
                if (event.type == 2) {
                    // The cast is unchecked: the view model's data is taken to be a List of this
                    // fragment's item type.
                    adapter.addData((List<T>) event.data);
                } else {
                    adapter.setData((List<T>) event.data);
                    mCommonView.showContent();
                }
            }
        }));
        addDisposable(viewModel.getErrorObservable().subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent event) {
                if (event.type == 0) {
                    if (event.code == -2) {
                        mCommonView.showNetError();
                    } else {
                        mCommonView.showError();
                    }
                } else if (event.type == 2) {
                    // Code -2 shows the network retry row; any other code on a further page shows
                    // the service error retry.
                    adapter.showError(event.code == -2 ? ErrorState.NetError : ErrorState.ServiceError);
                } else {
                    // The "" + prefix turns a null message into the text null instead of throwing.
                    ToastUtils.show(getActivity(), "" + event.message);
                }
            }
        }));
        addDisposable(viewModel.getLoadingObservable().subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
            @Override
            public void accept(BaseViewModel.LoadingEvent event) {
                // Only the start of a type 0 load shows the full-screen spinner, and only the end
                // of a type 1 load stops the pull-to-refresh spinner.
                if (event.type == 0 && event.loading) {
                    mCommonView.showLoading();
                } else if (event.type == 1 && !event.loading) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }));
        ((FavoriteViewModel) viewModel).loadData();
    }

    class FavoriteAdapter extends BaseUserListAdapter<T> {

        FavoriteAdapter() {
            // Load more is on from the start.
            super(getActivity(), true);
        }

        T getLast() {
            // Expects a non-empty list, which is the case whenever the footer asks for more.
            return list.get(list.size() - 1);
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the row
            // view.
            return new RecyclerView.ViewHolder(inflate(R.layout.item_favorite_layout, parent, false)) {
            };
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The views are looked up on each bind rather than kept in the holder.
            final T item = list.get(position);
            ((TextView) holder.itemView.findViewById(R.id.titleTv)).setText(getItemTitle(item));
            ((TextView) holder.itemView.findViewById(R.id.contentTv)).setText(getItemText(item));
            // The item is captured on each bind, so a recycled row opens the item it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(item);
                }
            });
        }
    }
}
