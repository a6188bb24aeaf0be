/*
 * Shows a two-column staggered feed fed by MomentFeedViewModel. onInitView sets up the adapter,
 * subscribes to the view model's loading, error and data streams, then asks for the first load.
 * Each handler branches on the event type. The full-page CommonView states change only for the
 * first load; reloads and likes leave the list on screen. A like or unlike tapped in the adapter
 * goes to praise, and the fragment calls adapter.like or unlike only when the matching data event
 * returns.
 */
package com.lormevio.sports.fitness.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.MomentFeedAdapter;
import com.lormevio.sports.fitness.data.share.PageNames;
import com.lormevio.sports.fitness.widget.CommonView;
import com.pelrorex.tryfits.common.data.ResponseDatas.BestTimeLineModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.CommonResponse;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.MomentFeedViewModel;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Consumer;

/**
 * The social tab's feed page: the banners and the newest moments of all users in two columns
 * (MomentFeedAdapter); a like goes to the server, a row opens the detail of its type.
 */
public class MomentFeedFragment extends TabFragment {

    @BindView(R.id.feedRecyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.feedCommonView)
    CommonView commonView;

    /**
     * Set in onInitView before any subscription is added, so the data handler always finds it.
     */
    private MomentFeedAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_moment_feed_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return new MomentFeedViewModel(getActivity());
    }

    /**
     * TabFragment.onTabShow and onTabHide call this pair, and both report under the same
     * PageNames.homeFeedPage name so the analytics page start and end match.
     */
    @Override
    public void onPageStart() {
        MobclickAgent.onPageStart(PageNames.homeFeedPage);
    }

    @Override
    public void onPageEnd() {
        MobclickAgent.onPageEnd(PageNames.homeFeedPage);
    }

    // event type 0: first load, 1: reload, 3/4: like/unlike
    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        // Two vertical columns; the staggered manager lets cells in a row have different heights.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new MomentFeedAdapter(getActivity(), this);
        // praise takes the like flag, the moment id and the row position. The data handler later
        // reads a position and a string value back from the CommonResponse to update that row.
        adapter.setListener(new MomentFeedAdapter.OnMomentActionListener() {
            @Override
            public void onLike(int pos, String id) {
                ((MomentFeedViewModel) viewModel).praise(true, id, pos);
            }

            @Override
            public void onUnlike(int pos, String id) {
                ((MomentFeedViewModel) viewModel).praise(false, id, pos);
            }
        });
        recyclerView.setAdapter(adapter);
        // A retry repeats the first load (type 0), so a successful retry also switches CommonView
        // back to its content.
        commonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((MomentFeedViewModel) viewModel).loadFeed(0);
            }
        });
        addDisposable(viewModel.getLoadingObservable().subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
            @Override
            public void accept(BaseViewModel.LoadingEvent event) {
                // Only the first load covers the page with the loading view; reloads and likes run
                // without it.
                if (event.type == 0 && event.loading) {
                    commonView.showLoading();
                }
            }
        }));
        addDisposable(viewModel.getErrorObservable().subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent event) {
                // Reload and like failures only toast. A first-load failure shows the net-error
                // view for code -2 and the generic error view for any other code. Concatenating
                // with "" turns a null message into the text "null" instead of throwing.
                if (event.type != 0) {
                    ToastUtils.show(getActivity(), "" + event.message);
                } else if (event.code == -2) {
                    commonView.showNetError();
                } else {
                    commonView.showError();
                }
            }
        }));
        addDisposable(viewModel.getDataObservable().subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent event) {
                // Type 0 also takes the page out of its loading or error state. Type 1 only
                // refreshes the adapter, since the content is already showing. Types other than 0,
                // 1, 3 and 4 are ignored.
                if (event.type == 0) {
                    commonView.showContent();
                    adapter.setData((BestTimeLineModel) event.data);
                } else if (event.type == 1) {
                    adapter.refresh((BestTimeLineModel) event.data);
                } else if (event.type == 3) {
                    CommonResponse target = (CommonResponse) event.data;
                    adapter.like(target.getPosition(), target.getRequestStringValue());
                } else if (event.type == 4) {
                    CommonResponse target = (CommonResponse) event.data;
                    adapter.unlike(target.getPosition(), target.getRequestStringValue());
                }
            }
        }));
        ((MomentFeedViewModel) viewModel).loadFeed(0);
    }

    @Override
    public void refreshData() {
        // viewModel is null until onCreateView runs, so a refresh asked for before then is
        // dropped, not queued.
        if (viewModel != null) {
            ((MomentFeedViewModel) viewModel).loadFeed(1);
        }
    }
}
