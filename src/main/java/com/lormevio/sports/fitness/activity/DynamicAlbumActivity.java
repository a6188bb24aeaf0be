/*
 * Shows one user's albums in a two-column grid that loads more pages as the list is scrolled.
 * handleIntent must have stored the userId extra before loadAlbums runs, because that value is
 * handed to the view model there. initData first builds the adapter and reload hook in setupViews,
 * then loadAlbums creates a DynamicAlbumViewModel, subscribes to its loading, error and data
 * streams and asks for the first page. Events of type 0 belong to the first page and switch the
 * CommonView between loading, content, empty and error states. Events of type 13 belong to later
 * pages and go to the adapter, which requests each next page through its load-more callback.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.DynamicAlbumAdapter;
import com.lormevio.sports.fitness.adapter.base.ErrorState;
import com.lormevio.sports.fitness.adapter.base.LoadMoreListener;
import com.lormevio.sports.fitness.widget.CommonView;
import com.pelrorex.tryfits.common.data.ResponseDatas.TimeLineModel;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.DynamicAlbumViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class DynamicAlbumActivity extends AbsMVVMBaseActivity {
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.commonview)
    CommonView commonview;

    private DynamicAlbumAdapter adapter;
    private String userId;

    @Override
    protected BaseViewModel createViewModel() {
        // loadAlbums later assigns a fresh instance to viewModel, so the subscriptions, reloads
        // and paging requests all go to that later instance.
        return buildViewModel();
    }

    /**
     * Single factory used by both createViewModel and loadAlbums, so a subclass can swap the view
     * model in one place.
     */
    protected DynamicAlbumViewModel buildViewModel() {
        return new DynamicAlbumViewModel(this);
    }


    @Override
    protected String getPageTitle() {
        return "动态相册页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dynamic_album_layout;
    }

    @Override
    protected void initData() {
        setupViews();
        loadAlbums();
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Null when the extra is absent; the value is passed on to the view model unchanged.
        userId = intent.getStringExtra("userId");
    }

    private void loadAlbums() {
        viewModel = buildViewModel();
        ((DynamicAlbumViewModel) viewModel).setUserId(userId);
        // Each stream is subscribed on the io scheduler and delivered on the main thread, so the
        // handlers may touch views, and addDisposable keeps every subscription with the activity.
        // Only the start of a first-page load shows the spinner. Later content, empty or error
        // states replace it.
        addDisposable(((DynamicAlbumViewModel) viewModel).getLoadingObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
            @Override
            public void accept(BaseViewModel.LoadingEvent event) {
                if (event.type == 0) {
                    if (event.loading) {
                        commonview.showLoading();
                    }
                }
            }
        }));
        addDisposable(((DynamicAlbumViewModel) viewModel).getErrorObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent event) {
                // Type 0 is the first page, 13 a further page; code -2 is a network error, -1 a server error
                if (event.type == 0) {
                    if (-2 == event.code) {
                        commonview.showNetError();
                    } else {
                        commonview.showError();
                    }
                } else if (event.type == 13) {
                    // For later pages, codes other than -2 and -1 set no adapter state, but every
                    // type 13 error still shows a toast. Joining with an empty string turns a null
                    // message into the text null instead of failing.
                    if (-2 == event.code) {
                        adapter.showError(ErrorState.NetError);
                    } else if (-1 == event.code) {
                        adapter.showError(ErrorState.ServiceError);
                    }
                    ToastUtils.show(DynamicAlbumActivity.this, "" + event.message);
                }
            }
        }));
        addDisposable(((DynamicAlbumViewModel) viewModel).getDataObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent event) {
                if (event.type == 0) {
                    if (event.data instanceof TimeLineModel) {
                        TimeLineModel timeLineModel = (TimeLineModel) event.data;
                        // A null model or a null or empty album list shows the empty view, so an
                        // empty first page never reaches the adapter.
                        if (timeLineModel != null && timeLineModel.getAlbums() != null && timeLineModel.getAlbums().size() > 0) {
                            commonview.showContent();
                            adapter.setData(timeLineModel.getAlbums());
                        } else {
                            commonview.showEmpty();
                        }

                    }
                } else if (event.type == 13) {
                    if (event.data instanceof TimeLineModel) {
                        TimeLineModel timeLineModel = (TimeLineModel) event.data;
                        // Later pages are appended even when their list is empty; unlike the first
                        // page, they have no empty state.
                        if (timeLineModel != null && timeLineModel.getAlbums() != null) {
                            adapter.addData(timeLineModel.getAlbums());
                        }
                    }
                }
            }
        }));
        ((DynamicAlbumViewModel) viewModel).loadPage(null);
    }

    private void setupViews() {
        setToolbarTitle("相册");
        // Reload sends the same null-id first-page request that loadAlbums ends with, and reuses
        // the subscriptions already made there.
        commonview.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((DynamicAlbumViewModel) viewModel).loadPage(null);
            }
        });
        GridLayoutManager gridManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(gridManager);
        adapter = new DynamicAlbumAdapter(this);
        // Load-more is enabled with a page size of 20 and a footer; the listener below decides
        // whether a request is actually sent.
        adapter.setLoadMoreEnable(true).setPageSize(20)
                .setShowFooter(true).setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The id of the last loaded album is the cursor for the next page. With no id, for
                // example when nothing has loaded yet, no request is made.
                String id = adapter.getLastId();
                if (!TextUtils.isEmpty(id)) {
                    ((DynamicAlbumViewModel) viewModel).loadPage(id);
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Puts the userId extra under the same key that handleIntent reads back.
     */
    public static void start(Context c, String userId) {
        Intent intent = new Intent(c, DynamicAlbumActivity.class);
        intent.putExtra("userId", userId);
        c.startActivity(intent);
    }
}
