/*
 * Shows the paged list of users who liked a moment, whose id comes from the intent. LikedPresenter
 * emits loading, error and data events tagged by type: 0 is the first load, which drives
 * CommonView's loading, empty, error and content states; 1 is pull-to-refresh; 2 is a load-more
 * page. initData sets up the views and adapter before observeViewModel, because the event handlers
 * use likeAdapter and the first load starts at the end of observeViewModel.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.base.ErrorState;
import com.lormevio.sports.fitness.adapter.base.LoadMoreListener;
import com.lormevio.sports.fitness.adapter.LikeListAdapter;
import com.lormevio.sports.fitness.widget.CommonView;
import com.pelrorex.tryfits.common.viewmodel.LikedPresenter;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.widget.DividerItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class LikedListActivity extends AbsMVVMBaseActivity {

    @BindView(R.id.liked_recyclerview)
    RecyclerView mRecyclerview;
    @BindView(R.id.liked_swiperefresh)
    SwipeRefreshLayout mSwipeRefresh;

    @BindView(R.id.commonview)
    CommonView commonview;
    private LikeListAdapter likeAdapter;

    /**
     * Null when the intent lacks the extra; it is handed to the presenter just before the first
     * load.
     */
    private String momentId;

    @Override
    protected BaseViewModel createViewModel() {
        return createPresenter();
    }

    protected LikedPresenter createPresenter() {
        return new LikedPresenter(this);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Guards against a null intent, which leaves momentId null.
        if (intent != null) {
            momentId = intent.getStringExtra("momentId");
        }
    }

    @Override
    protected void initData() {
        initViews();
        observeViewModel();
    }

    /**
     * Replaces viewModel with a new presenter. The listeners set in initViews read viewModel only
     * when they fire, so they reach this instance. The subscriptions are made before setMomentId
     * and load, so events from the first load reach them.
     */
    private void observeViewModel() {
        viewModel = createPresenter();
        addDisposable(((LikedPresenter) viewModel)
                .getLoadingObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
                    @Override
                    public void accept(BaseViewModel.LoadingEvent loadingEvent) throws Exception {
                        // During the first load, swipe-to-refresh is disabled and CommonView shows
                        // loading, then swipe is re-enabled. For a refresh (type 1), only the end
                        // of loading matters, and it stops the spinner.
                        if (loadingEvent.type == 0) {
                            if (loadingEvent.loading) {
                                mSwipeRefresh.setEnabled(false);
                                commonview.showLoading();
                            } else {
                                mSwipeRefresh.setEnabled(true);
                            }
                        } else if (loadingEvent.type == 1) {
                            if (!loadingEvent.loading) {
                                mSwipeRefresh.setRefreshing(false);
                            }
                        }
                    }
                }));
        addDisposable(((LikedPresenter) viewModel)
                .getErrorObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
                    @Override
                    public void accept(BaseViewModel.ErrorEvent errorEvent) throws Exception {
                        // First-load errors show the network-error view for code -2 and the
                        // general error view for -1, and other codes change nothing. Refresh
                        // errors only show a toast.
                        if (errorEvent.type == 0) {
                            if (errorEvent.code == -2) {
                                commonview.showNetError();
                            } else if (errorEvent.code == -1) {
                                commonview.showError();
                            }
                        } else if (errorEvent.type == 1) {
                            ToastUtils.show(LikedListActivity.this, "" + errorEvent.message);
                        } else if (errorEvent.type == 2) {
                            // For a failed load-more, the adapter footer shows NetError for -2,
                            // ServiceError for -1 and NotShowNoMore for any other code.
                            ErrorState errorState = ErrorState.NotShowNoMore;
                            if (errorEvent.code == -2) {
                                errorState = ErrorState.NetError;
                            } else if (errorEvent.code == -1) {
                                errorState = ErrorState.ServiceError;
                            }
                            likeAdapter.showError(errorState);
                            ToastUtils.show(LikedListActivity.this, "" + errorEvent.message);
                        }
                    }
                }));
        addDisposable(((LikedPresenter) viewModel)
                .getDataObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.DataEvent>() {
                    @Override
                    public void accept(BaseViewModel.DataEvent dataEvent) throws Exception {
                        // A null or empty first page shows the empty view. A refresh replaces the
                        // data without that check, and a load-more page is appended.
                        if (dataEvent.type == 0) {
                            List list = (List) dataEvent.data;
                            if (list == null || list.size() < 1) {
                                commonview.showEmpty();
                            } else {
                                commonview.showContent();
                                likeAdapter.setData(list);
                            }
                        } else if (dataEvent.type == 1) {
                            List list = (List) dataEvent.data;
                            likeAdapter.setData(list);
                        } else if (dataEvent.type == 2) {
                            List list = (List) dataEvent.data;
                            likeAdapter.addData(list);
                        }
                    }
                }));

        ((LikedPresenter) viewModel).setMomentId(momentId);
        ((LikedPresenter) viewModel).load();
    }

    private void initViews() {
        setTitle("赞");
        // Pull-to-refresh calls refresh, whose results come back as type-1 events.
        mSwipeRefresh.setColorSchemeResources(R.color.text_color_black);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((LikedPresenter) viewModel).refresh();
            }
        });

        // The reload button of the error views repeats the first load, with its type-0 events.
        commonview.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((LikedPresenter) viewModel).load();
            }
        });

        mRecyclerview.setLayoutManager(new LinearLayoutManager(LikedListActivity.this));
        likeAdapter = new LikeListAdapter(this, true);
        // Sets the page size to 20 and asks the presenter for the page index that the adapter
        // tracks.
        likeAdapter.setPageSize(20).setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                ((LikedPresenter) viewModel).loadMore(likeAdapter.getPageIndex());
            }
        });
        mRecyclerview.setAdapter(likeAdapter);
        // A 0.5dp divider converted to pixels for this screen's density.
        mRecyclerview.addItemDecoration(new DividerItemDecoration(Color.parseColor("#e1e1e1"), DensityUtils.dp2px(this, 0.5f)));
    }

    /**
     * Sends the moment id under the "momentId" key that handleIntent reads.
     */
    public static void start(Context context, String momentId) {
        Intent intent = new Intent(context, LikedListActivity.class);
        intent.putExtra("momentId", momentId);
        context.startActivity(intent);
    }


    @Override
    protected String getPageTitle() {
        return "点赞列表页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_liked_list_layout;
    }

}
