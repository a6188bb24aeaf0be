/*
 * Shows a pull-to-refresh, paged list of questions backed by a QuestionViewModel. observeData
 * subscribes to the view model's data, error and loading streams on the main thread and then
 * starts the first load. The listeners set up afterwards drive reloads, refreshes and page loads
 * through the same view model. Each event's type number selects the flow: 0 for the initial load,
 * 1 for refresh and 2 for load-more. The shared loading flag lets the refresh and scroll listeners
 * refuse to start a request while another is in flight.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.QuestionAdapter;
import com.lormevio.sports.fitness.widget.CommonView;
import com.pelrorex.tryfits.common.net.NetworkUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.QuestionViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

public class AllQuestionActivity extends AbsMVVMBaseActivity {

    @BindView(R.id.mCommonView)
    CommonView mCommonView;
    @BindView(R.id.mSwipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.moreImageView)
    ImageView moreImageView;

    /**
     * Holds the current list and the paging state; getNextPage returns null when there is nothing
     * further to fetch.
     */
    private QuestionAdapter questionAdapter;
    /**
     * Set from every loading event and set early by the scroll listener, so refresh and load-more
     * never overlap.
     */
    private boolean loading = false;


    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    protected QuestionViewModel newViewModel() {
        return new QuestionViewModel(this);
    }

    @Override
    protected void initData() {
        // Views come first because the adapter must exist before observeData starts the load that
        // fills it.
        initViews();
        observeData();
        setListeners();
    }

    private void initViews() {
        setTitle("全部话题");
        moreImageView.setImageResource(R.drawable.find_search_icon);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.text_color_black);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        questionAdapter = new QuestionAdapter(this);
        mRecyclerView.setAdapter(questionAdapter);
    }


    private void observeData() {
        // Replaces the instance from createViewModel; every later call goes through this field, so
        // it reaches the instance whose streams are subscribed here.
        viewModel = newViewModel();
        addDisposable(((QuestionViewModel) viewModel).getDataObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent dataEvent) throws Exception {
                // The initial load also swaps the placeholder view for the list, while a refresh
                // only replaces the items and load-more appends them.
                if (dataEvent.type == 0) {
                    List askLists = (List) dataEvent.data;
                    questionAdapter.setData(askLists);
                    mCommonView.showContent();
                } else if (dataEvent.type == 1) {//下拉刷新
                    List askLists = (List) dataEvent.data;
                    questionAdapter.setData(askLists);
                } else if (dataEvent.type == 2) {//加载更多
                    List askLists = (List) dataEvent.data;
                    questionAdapter.addData(askLists);
                }
            }
        }));

        addDisposable(((QuestionViewModel) viewModel).getErrorObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent errorEvent) throws Exception {
                if (errorEvent.type == 0) {//数据加载
                    // Code -2 gets the network-error view; any other code falls back to the
                    // generic error view, which offers reload.
                    if (errorEvent.code == -2) {
                        mCommonView.showNetError();
                    } else {
                        mCommonView.showError();
                    }
                } else if (errorEvent.type == 1) {//下拉刷新
                    // Concatenating with an empty string turns a null message into the text "null"
                    // rather than passing null.
                    ToastUtils.show(AllQuestionActivity.this, errorEvent.message + "");
                } else if (errorEvent.type == 2) {//加载更多
                    ToastUtils.show(AllQuestionActivity.this, errorEvent.message + "");
                }
            }
        }));

        addDisposable(((QuestionViewModel) viewModel).getLoadingObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
            @Override
            public void accept(BaseViewModel.LoadingEvent loadingEvent) throws Exception {
                if (loadingEvent.type == 0) { //数据加载
                    // Only the start of the initial load is shown here; the end is shown by the
                    // content or error view that the data or error event sets.
                    if (loadingEvent.loading) {
                        mCommonView.showLoading();
                    }
                    loading = loadingEvent.loading;
                } else if (loadingEvent.type == 1) { //下拉刷新
                    // The spinner was started by the user's gesture, so only its end needs
                    // handling.
                    if (!loadingEvent.loading) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    loading = loadingEvent.loading;
                } else if (loadingEvent.type == 2) {//加载更多
                    if (loadingEvent.loading) {
                        questionAdapter.showLoadingMore();
                    } else {
                        questionAdapter.hideLoadingMore();
                    }
                    loading = loadingEvent.loading;
                }
            }
        }));
        ((QuestionViewModel) viewModel).loadData();
    }

    private void setListeners() {
        moreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.start(AllQuestionActivity.this);
            }
        });

        mCommonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() { //重新加载
                ((QuestionViewModel) viewModel).loadData();
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() { //下拉刷新
                // A load is already running, so the gesture is cancelled by hiding the spinner at
                // once.
                if (loading) {
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    if (!NetworkUtils.isNetworkAvailable(AllQuestionActivity.this)) {
                        ToastUtils.show(AllQuestionActivity.this, R.string.net_error_msg);
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else {
                        ((QuestionViewModel) viewModel).refresh();
                    }
                }
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // This runs on each scroll-state change, not each scrolled pixel; the checks below
                // bail out before any paging work.
                if (isFinishing()) {
                    return;
                }

                if (!NetworkUtils.isNetworkAvailable(AllQuestionActivity.this)) {
                    return;
                }

                Object nextPager = questionAdapter.getNextPage();
                // A null next page means the last page is already loaded.
                if (nextPager == null) {
                    return;
                }

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                int lastVisiableItem = linearLayoutManager.findLastVisibleItemPosition();

                // Fires when the last item is visible: for 20 items, last visible index 19 gives
                // 19 + 1 == 20, so the next page is requested unless a load or refresh is already
                // running.
                if (!questionAdapter.isLoadingMore() && !mSwipeRefreshLayout.isRefreshing() && !loading && (lastVisiableItem + 1 == questionAdapter.getItemCount())) {
                    //滚动到底的逻辑
                    loading = true;
                    ((QuestionViewModel) viewModel).loadMore(questionAdapter.getNextPage());
                }
            }
        });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, AllQuestionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        // Page name reported through getPageTitle, separate from the on-screen title set in
        // initViews.
        return "全部回答页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_question_main_layout;
    }
}
