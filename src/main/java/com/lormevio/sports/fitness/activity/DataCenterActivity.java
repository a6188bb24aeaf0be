/*
 * Shows the training record list in a RecyclerView with pull-to-refresh and paging, fed by a
 * DataCenterViewModel. initData first builds the list and adapter. It then subscribes to the view
 * model's data, error and loading streams on the main thread and finally sets the listeners. Each
 * event carries a type: 0 drives the full-page CommonView states, 1 replaces the list and ends the
 * swipe spinner, and 2 appends a page or sets the list's error state. Reload, swipe refresh and
 * load-more each call the matching view-model method.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.DataCenterAdapter;
import com.lormevio.sports.fitness.adapter.base.ErrorState;
import com.lormevio.sports.fitness.adapter.base.LoadMoreListener;
import com.lormevio.sports.fitness.widget.CommonView;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.DataCenterViewModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.DataCenterBean;
import com.pelrorex.tryfits.common.net.NetworkUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.widget.DividerItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * @des 数据中心
 */
public class DataCenterActivity extends AbsMVVMBaseActivity {


    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    private DataCenterAdapter adapter;
    @BindView(R.id.commonView)
    CommonView commonView;
    @BindView(R.id.mSwipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_datacenter_main_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return createDataCenterViewModel();
    }

    /**
     * Builds the concrete view model; createViewModel and observeData both call it.
     */
    protected DataCenterViewModel createDataCenterViewModel() {
        return new DataCenterViewModel(this);
    }


    @Override
    protected void initData() {
        // The adapter is created first because the observers and listeners use it.
        initRecyclerView();
        observeData();
        setListeners();
    }

    private void initRecyclerView() {
        setTitle("训练记录");
        adapter = new DataCenterAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(adapter);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.text_color_black);

        // Light grey divider, 0.5 dp converted to pixels.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(Color.parseColor("#eeeeee"), DensityUtils.dp2px(this, 0.5f));
        dividerItemDecoration.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.addItemDecoration(dividerItemDecoration);

    }

    private void observeData() {
        // viewModel now points to this fresh instance, and every later call casts it to
        // DataCenterViewModel.
        viewModel = createDataCenterViewModel();
        // Each handler touches views, so each stream is observed on the main thread and kept with
        // addDisposable; loadData is called only after all three subscriptions exist.
        addDisposable(((DataCenterViewModel) viewModel).getDataObservable()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.DataEvent>() {

                    @Override
                    public void accept(BaseViewModel.DataEvent dataEvent) {
                        int type = dataEvent.type;

                        if (type == 0) {
                            DataCenterBean dataEventData = (DataCenterBean) dataEvent.data;

                            // A null payload on the first load shows the empty state instead of
                            // the list.
                            if (dataEventData != null) {
                                commonView.showContent();
                                adapter.setData(dataEventData);
                            } else {
                                commonView.showEmpty();
                            }

                        } else if (1 == type) {
                            DataCenterBean data3 = (DataCenterBean) dataEvent.data;
                            // A refresh replaces the list and leaves the CommonView state as it
                            // is.
                            adapter.setData(data3);
                        } else if (2 == type) {
                            adapter.addData((DataCenterBean) dataEvent.data);
                        }
                    }
                }));

        addDisposable(((DataCenterViewModel) viewModel).getErrorObservable()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.ErrorEvent>() {

                    @Override
                    public void accept(BaseViewModel.ErrorEvent dataEvent) {
                        int type = dataEvent.type;
                        if (type == 0) {
                            // Code -2 is shown as a network error and any other code as a general
                            // error; in both cases the message is also toasted.
                            if (dataEvent.code != -2) {
                                commonView.showError();
                            } else {
                                commonView.showNetError();
                            }
                            ToastUtils.show(getApplicationContext(), dataEvent.message.toString());
                        } else if (1 == type) {
                            ToastUtils.show(DataCenterActivity.this, dataEvent.message + "");

                        } else if (2 == type) {
                            ToastUtils.show(DataCenterActivity.this, dataEvent.message + "");
                            // Only -2 and -1 change the adapter's error state; other codes only
                            // show the toast.
                            if (dataEvent.code == -2) {
                                adapter.setErrorState(ErrorState.NetError);
                            } else if (dataEvent.code == -1) {
                                adapter.setErrorState(ErrorState.ServiceError);
                            }
                        }
                    }
                }));

        addDisposable(((DataCenterViewModel) viewModel).getLoadingObservable()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.LoadingEvent>() {

                    @Override
                    public void accept(BaseViewModel.LoadingEvent loadingEvent) {

                        // Only the start of a first load is handled; showContent, showEmpty or the
                        // error views end the loading view.
                        if (loadingEvent.type == 0) {
                            if (loadingEvent.loading) {
                                commonView.showLoading();
                            }
                        } else if (1 == loadingEvent.type) {
                            // Only the end of a refresh is handled, since the swipe layout shows
                            // its own spinner.
                            if (!loadingEvent.loading) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }
                }));

        ((DataCenterViewModel) viewModel).loadData();
    }

    private void setListeners() {
        commonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((DataCenterViewModel) viewModel).loadData();
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, refreshData is not called, so the spinner is stopped here instead.
                if (!NetworkUtils.isNetworkAvailable(DataCenterActivity.this)) {
                    ToastUtils.show(DataCenterActivity.this, R.string.net_error_msg);
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                ((DataCenterViewModel) viewModel).refreshData();
            }
        });

        adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The adapter's last id is passed as the paging cursor; when it is empty, no
                // request is made.
                if (!TextUtils.isEmpty(adapter.getLastId())) {
                    ((DataCenterViewModel) viewModel).loadMore(adapter.getLastId());
                }
            }
        });
    }


    public static void start(Context activity) {
        // The intent carries no extras.
        Intent intent = new Intent(activity, DataCenterActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return "数据中心页";
    }
}
