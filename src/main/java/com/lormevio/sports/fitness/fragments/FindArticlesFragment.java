/*
 * Shows one tag's articles in a paged list fed by an ArticlesPresenter. The tag from the arguments
 * is set on the presenter when the base class asks for the view model. onInitView wires the
 * adapter, the swipe layout and the CommonView to presenter calls, then routes the presenter's
 * data, error and loading streams back to those views before it starts the first load. Each event
 * carries a type that picks which view reacts: the whole-page CommonView, the adapter's load-more
 * footer, or the swipe spinner.
 */
package com.lormevio.sports.fitness.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.ArticleListAdapter;
import com.lormevio.sports.fitness.adapter.base.ErrorState;
import com.lormevio.sports.fitness.adapter.base.LoadMoreListener;
import com.lormevio.sports.fitness.widget.CommonView;
import com.pelrorex.tryfits.common.data.commonDatas.ArticlesResource;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.ArticlesPresenter;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;

import io.reactivex.functions.Consumer;

/**
 * The articles of one tag, newest first, with pull-to-refresh and paging.
 */
public class FindArticlesFragment extends TabFragment {

    private static final String ARG_TAG = "tag";
    private static final String ARG_NAME = "name";

    @BindView(R.id.mCommonView)
    CommonView mCommonView;
    @BindView(R.id.mSwipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    private ArticleListAdapter adapter;

    /**
     * The values travel in the argument Bundle rather than constructor parameters, so the fragment
     * manager can rebuild the fragment with the same tag.
     */
    public static FindArticlesFragment newInstance(String tag, String name) {
        FindArticlesFragment fragment = new FindArticlesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TAG, tag);
        args.putString(ARG_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find_articles_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        ArticlesPresenter presenter = new ArticlesPresenter(getActivity());
        // The tag is set before the presenter is handed back, so the first load at the end of
        // onInitView already has it.
        presenter.setTagId(getArguments().getString(ARG_TAG));
        return presenter;
    }

    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        final ArticlesPresenter presenter = (ArticlesPresenter) viewModel;
        // Starts with no data, and switches on both load more and the status view for the list.
        adapter = new ArticleListAdapter(getActivity(), null).setLoadMoreEnabled(true).setStatusViewEnabled(true);
        adapter.setSelectedTag(getArguments().getString(ARG_TAG));
        adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The id of the last article shown is passed as the point for the next page to
                // continue from.
                presenter.loadMore(adapter.getLastItemId());
            }

            @Override
            public void onRefresh() {
                presenter.loadData();
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);
        // Pull-to-refresh calls refresh rather than loadData; the spinner is turned off by the
        // type 1, not-loading event handled below.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });
        mCommonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                presenter.loadData();
            }
        });
        addDisposable(presenter.getDataObservable().subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent event) {
                // Every data event is cast to ArticlesResource. A type 2 event appends its
                // articles after the current ones, and any other type replaces the whole list and
                // switches the CommonView to content.
                ArticlesResource page = (ArticlesResource) event.data;
                if (event.type == 2) {
                    adapter.addData(page.getArticlesInfo());
                } else {
                    adapter.setData(page.getArticlesInfo(), null);
                    mCommonView.showContent();
                }
            }
        }));
        addDisposable(presenter.getErrorObservable().subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent event) {
                // Code -2 maps to the network-error look and any other code to the general error.
                // Type 0 errors take over the whole page, and type 2 errors only mark the
                // load-more footer so the loaded articles stay visible; every other type becomes a
                // toast.
                if (event.type == 0) {
                    if (event.code == -2) {
                        mCommonView.showNetError();
                    } else {
                        mCommonView.showError();
                    }
                } else if (event.type == 2) {
                    adapter.setLoadMoreState(event.code == -2 ? ErrorState.NetError : ErrorState.ServiceError);
                } else {
                    // Concatenating with an empty string hands the toast a String even when
                    // message is null, in which case it reads "null".
                    ToastUtils.show(getActivity(), "" + event.message);
                }
            }
        }));
        addDisposable(presenter.getLoadingObservable().subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
            @Override
            public void accept(BaseViewModel.LoadingEvent event) {
                // Only the start of a type 0 load shows the full-page loading state, and only the
                // end of a type 1 load stops the swipe spinner; other loading events change
                // nothing here.
                if (event.type == 0 && event.loading) {
                    mCommonView.showLoading();
                } else if (event.type == 1 && !event.loading) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }));
        // This call runs last, after the three subscriptions exist, so the first load's events
        // already have handlers.
        presenter.loadData();
    }
}
