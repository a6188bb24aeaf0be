/*
 * Shows recommended content as a vertical list that the user can pull to refresh, or reload from
 * an error screen. onInitView first builds the views, then creates a RecommendViewModel and
 * subscribes to its loading, error and data streams. Only after that does it start the first load.
 * Loading and error events switch CommonView between its loading, network-error and error states,
 * or stop the refresh spinner. Data events replace the adapter's content. The listeners set in
 * initViews read the viewModel field only when they fire, so they use the instance that
 * observePresenter stores.
 */
package com.lormevio.sports.fitness.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.HomeRecommendAdapter;
import com.lormevio.sports.fitness.widget.CommonView;
import com.pelrorex.tryfits.common.data.ResponseDatas.RecommendInfo;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.RecommendViewModel;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Consumer;

public class RecommendFragment extends TabFragment {

    @BindView(R.id.mSwipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.mCommonView)
    CommonView mCommonView;

    /**
     * Created in initViews, which runs before observePresenter, so the data handler never finds it
     * null.
     */
    private HomeRecommendAdapter adapter;

    @Override
    protected BaseViewModel createViewModel() {
        // Each call builds a new RecommendViewModel bound to the current activity.
        return createPresenter();
    }

    @Override
    public void onPageStart() {
        // Uses the same page name as onPageEnd, so the two calls mark one visit to this tab.
        MobclickAgent.onPageStart("推荐标签页");
    }

    @Override
    public void onPageEnd() {
        MobclickAgent.onPageEnd("推荐标签页");
    }

    protected RecommendViewModel createPresenter() {
        return new RecommendViewModel(getActivity());
    }

    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        // The order matters: the adapter and CommonView must exist before observePresenter starts
        // the first load and its events arrive.
        initViews();
        observePresenter();
    }

    private void initViews() {
        mSwipeRefreshLayout.setColorSchemeResources(R.color.dark_color);
        // A pull passes true, while the first load and the CommonView reload both pass false.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((RecommendViewModel) viewModel).loadData(true);
            }
        });
        // Vertical and not reversed, so items appear top to bottom in adapter order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new HomeRecommendAdapter(getActivity());
        mRecyclerView.setAdapter(adapter);

        // Fires from CommonView's error screens and repeats the same load that the fragment starts
        // with.
        mCommonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((RecommendViewModel) viewModel).loadData(false);
            }
        });
    }

    // event type 0: first load, 1: pull-to-refresh; error code -2: network error
    private void observePresenter() {
        // Replaces whatever viewModel held with a fresh instance; every handler below and every
        // listener from initViews casts this field.
        viewModel = createPresenter();
        // The streams come on the main thread in the order posted; an observeOn of each would
        // queue each apart, and a loading start could then follow its data or error.
        addDisposable(((RecommendViewModel) viewModel).getLoadingObservable().subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
            @Override
            public void accept(BaseViewModel.LoadingEvent loadingEvent) throws Exception {
                // While the first load runs, pull-to-refresh is disabled so a second load cannot
                // start. It is re-enabled when loading ends. The loading view is left by a later
                // showContent or error call, not here.
                if (loadingEvent.type == 0) {
                    mSwipeRefreshLayout.setEnabled(!loadingEvent.loading);
                    if (loadingEvent.loading) {
                        mCommonView.showLoading();
                    }
                } else if (loadingEvent.type == 1) {
                    // Only the end is handled, because the spinner is already showing from the
                    // user's pull.
                    if (!loadingEvent.loading) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        }));

        addDisposable(((RecommendViewModel) viewModel).getErrorObservable().subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent errorEvent) throws Exception {
                if (errorEvent.type == 0) {
                    // Code -2 gets the network-error screen; any other code gets the generic error
                    // screen.
                    if (errorEvent.code == -2) {
                        mCommonView.showNetError();
                    } else {
                        mCommonView.showError();
                    }
                } else if (errorEvent.type == 1) {
                    // The "" + concatenation turns a null message into the text "null" instead of
                    // passing null to the toast.
                    ToastUtils.show(getActivity(), "" + errorEvent.message);
                }
            }
        }));

        addDisposable(((RecommendViewModel) viewModel).getDataObservable().subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent dataEvent) throws Exception {
                // Both types replace the adapter data and switch CommonView from its loading or
                // error state to content.
                if (dataEvent.type == 0) {
                    mCommonView.showContent();
                    // The cast requires data to be a RecommendInfo; any other type throws
                    // ClassCastException inside the subscriber.
                    RecommendInfo recommendInfo = (RecommendInfo) dataEvent.data;
                    adapter.setData(recommendInfo);
                } else if (dataEvent.type == 1) {
                    mCommonView.showContent();
                    RecommendInfo recommendInfo = (RecommendInfo) dataEvent.data;
                    adapter.setData(recommendInfo);
                }
            }
        }));

        ((RecommendViewModel) viewModel).loadData(false);
    }

    @Override
    public void onDestroyView() {
        // Only delegates; the disposables added above are not touched here.
        super.onDestroyView();
    }

    @OnClick(R.id.retry_layout)
    public void onViewClicked() {
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain mSwipeRefreshLayout, mRecyclerView, mCommonView and retry_layout
        // for the bindings to resolve.
        return R.layout.fragment_recommend_layout;
    }
}
