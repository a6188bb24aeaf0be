/*
 * Shows one question with its answers in a paged list and offers actions to favourite it and to
 * write an answer. The question id comes from an Intent extra or from a deep-link Uri with host
 * "question". QuestionListViewModel reports data, loading and error events tagged by type: 0 is
 * the first load, 1 a refresh, 2 the next answer page, 3 favourite and 4 unfavourite. The
 * isLoading flag, set by the loading events and by the scroll listener, keeps pull-to-refresh and
 * paging from overlapping. The bottom bar opens WriteAnswerActivity to write or edit an answer,
 * and an AnswerUpdateData event triggers a refresh.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.QuestionDetailAdapter;
import com.lormevio.sports.fitness.widget.CommonView;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.QuestionListViewModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.QuestionDetail;
import com.pelrorex.tryfits.common.data.ResponseDatas.QuestionListDetail;
import com.pelrorex.tryfits.common.data.eventData.AnswerUpdateData;
import com.pelrorex.tryfits.common.net.NetworkUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuestionListActivity extends AbsMVVMBaseActivity implements View.OnClickListener {
    /**
     * Set only by start(Context,String); a deep link supplies the id through its Uri instead.
     */
    private static final String EXTRA_QUESTION_ID = "QuestionInfo_ID";

    @BindView(R.id.mCommonView)
    CommonView mCommonView;
    @BindView(R.id.favoriteImageView)
    ImageView favoriteImageView;
    @BindView(R.id.favoriteTv)
    TextView favoriteTv;
    @BindView(R.id.favoriteViewGroup)
    View favoriteViewGroup;
    @BindView(R.id.writeAnswerTv)
    TextView writeAnswerTv;
    @BindView(R.id.writeAnswerViewGroup)
    View writeAnswerViewGroup;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.mSwipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Stays null if neither the extra nor a matching deep link provides an id; it is still passed
     * to the view model as is.
     */
    private String questionId;
    private QuestionDetailAdapter adapter;
    /**
     * True while a first load, refresh or next-page load is running. It blocks pull-to-refresh and
     * paging, and the scroll listener sets it early to avoid duplicate page requests.
     */
    private boolean isLoading = false;
    /**
     * 是否收藏
     */
    private boolean isFavorited = false;
    /**
     * Null means the user has not answered yet; it decides both the button label and whether
     * WriteAnswerActivity opens in write or edit mode.
     */
    private String myAnswerId = null;
    /**
     * Kept locally: favourite events add or subtract one instead of reloading the question.
     */
    private int favoritesCount = 0;

    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    @Override
    protected void initData() {
        initViews();
        bindViewModel();
        setupListeners();
    }

    private void initViews() {
        questionId = getIntent().getStringExtra(EXTRA_QUESTION_ID);
        final Uri data = getIntent().getData();
        // A deep link whose host is "question" overrides the extra; its "id" query parameter
        // becomes questionId. Example: ?id=42 gives "42".
        if (data != null && "question".equals(data.getHost())) {
            questionId = data.getQueryParameter("id");
        }
        setTitle("话题详情");
        mSwipeRefreshLayout.setColorSchemeResources(R.color.text_color_black);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new QuestionDetailAdapter(this);
        mRecyclerView.setAdapter(adapter);
    }

    private void bindQuestionDetail(QuestionDetail questionDetail) {
        isFavorited = questionDetail.isFavorited();
        myAnswerId = questionDetail.getMyAnswerId();
        favoriteImageView.setImageResource(isFavorited ? R.drawable.bottom_favorite_icon : R.drawable.bottom_unfavorite_icon);

        favoritesCount = questionDetail.getFavoritesCount();
        // A count of zero shows only the label, and any other count is appended in brackets; for
        // example, 3 gives " 收藏话题(3)".
        favoriteTv.setText(" 收藏话题" + (favoritesCount == 0 ? "" : "(" + favoritesCount+ ")"));

        writeAnswerTv.setText(myAnswerId == null ? "发表回答" : "编辑回答");
    }

    /**
     * 绑定操作
     */
    private void bindViewModel() {
        // All three subscriptions are in place before loadQuestion runs at the end of this method,
        // so no first-load event is missed.
        viewModel = newViewModel();
        addDisposable(((QuestionListViewModel) viewModel).getDataObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.DataEvent>() {
                    @Override
                    public void accept(BaseViewModel.DataEvent dataEvent) throws Exception {
                        // Type 2 carries the next page of answers, which is appended after the
                        // current ones.
                        if (dataEvent.type == 2) {
                            List list = (List) dataEvent.data;
                            adapter.appendAnswers(list);
                        } else if (dataEvent.type == 3) {
                            isFavorited = true;
                            favoriteImageView.setImageResource(R.drawable.bottom_favorite_icon);
                            // Adjusts the local count; for example, 5 becomes 6 here, and
                            // unfavouriting from 1 gives 0, which hides the number.
                            favoritesCount += 1;
                            favoriteTv.setText(" 收藏话题" + (favoritesCount == 0 ? "" : "(" + favoritesCount+ ")"));
                            ToastUtils.show(QuestionListActivity.this, "收藏成功!");
                        } else if (dataEvent.type == 4) {
                            isFavorited = false;
                            favoriteImageView.setImageResource(R.drawable.bottom_unfavorite_icon);
                            favoritesCount -= 1;
                            favoriteTv.setText(" 收藏话题" + (favoritesCount == 0 ? "" : "(" + favoritesCount+ ")"));
                            ToastUtils.show(QuestionListActivity.this, "取消收藏成功!");
                        } else {
                            // A refresh (1) and a first load (0) both rebind the header and
                            // replace the list; only the first load switches CommonView from its
                            // loading state to the content.
                            if (dataEvent.type == 1) {
                                QuestionListDetail detail = (QuestionListDetail) dataEvent.data;
                                bindQuestionDetail(detail.getQuestionDetail());
                                adapter.setData(detail.getQuestionDetail(), detail.getAnswerInfos());
                            } else if (dataEvent.type == 0) {
                                QuestionListDetail detail = (QuestionListDetail) dataEvent.data;
                                bindQuestionDetail(detail.getQuestionDetail());
                                adapter.setData(detail.getQuestionDetail(), detail.getAnswerInfos());
                                mCommonView.showContent();
                            }
                        }
                    }
                })
        );
        addDisposable(((QuestionListViewModel) viewModel).getErrorObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
                    @Override
                    public void accept(BaseViewModel.ErrorEvent errorEvent) throws Exception {
                        // Only a failed first load replaces the page: code -2 shows the network
                        // error view, and anything else the error view. Every error still shows
                        // a toast.
                        if (errorEvent.type == 0) {
                            if (errorEvent.code == -2) {
                                mCommonView.showNetError();
                            } else {
                                mCommonView.showError();
                            }
                        }
                        ToastUtils.show(QuestionListActivity.this, "" + errorEvent.message);
                    }
                })
        );
        addDisposable(((QuestionListViewModel) viewModel).getLoadingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
                    @Override
                    public void accept(BaseViewModel.LoadingEvent loadingEvent) throws Exception {
                        // A refresh spinner is started by the swipe gesture, so this branch only
                        // stops it when loading ends.
                        if (loadingEvent.type == 1) {
                            if (!loadingEvent.loading) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            isLoading = loadingEvent.loading;
                        } else if (loadingEvent.type == 2) {
                            // While a next page loads, the adapter shows a footer row, and hides
                            // it when loading ends.
                            if (loadingEvent.loading) {
                                adapter.showFooter();
                            } else {
                                adapter.hideFooter();
                            }
                            isLoading = loadingEvent.loading;
                        } else if (loadingEvent.type == 3) {
                            // Favourite (3) and unfavourite (4) requests show the base activity's
                            // blocking loading indicator.
                            setLoadingVisible(loadingEvent.loading);
                        } else if (loadingEvent.type == 4) {
                            setLoadingVisible(loadingEvent.loading);
                        } else if (loadingEvent.type == 0) {
                            // The first load shows the loading state only when it starts; the
                            // content or error view replaces it later, from the data or error
                            // events.
                            if (loadingEvent.loading) {
                                mCommonView.showLoading();
                            }
                            isLoading = loadingEvent.loading;
                        }
                    }
                })
        );
        ((QuestionListViewModel) viewModel).loadQuestion(questionId);
    }


    private void setupListeners() {
        favoriteViewGroup.setOnClickListener(this);
        writeAnswerViewGroup.setOnClickListener(this);

        // Retries the first load from the error or network-error view.
        mCommonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((QuestionListViewModel) viewModel).loadQuestion(questionId);
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe during another load is dropped. The spinner the gesture started is reset
                // because no loading event will stop it.
                if (isLoading) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(QuestionListActivity.this)) {
                    ToastUtils.show(QuestionListActivity.this, R.string.net_error_msg);
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                ((QuestionListViewModel) viewModel).refreshQuestion(questionId);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (isFinishing()) {
                    return;
                }
                //判断当前是否有网络
                if (!NetworkUtils.isNetworkAvailable(QuestionListActivity.this)) {
                    return;
                }
                // No last answer id means there are no answers yet, so there is nothing to page
                // from.
                if (adapter.getLastAnswerId() == null) {
                    return;
                }
                //不是正在下拉刷新&&不在加载中&&已滑动到最后一项
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                // Once the adapter reports everything loaded, scrolling sends no more requests.
                if (adapter.isLoadComplete()) {//判断是否还有更多的可加载数据
                    return;
                }
                // Pages only when the last item is visible. For example, with 10 items, last
                // visible position 9 gives 9 + 1 == 10. isLoading is set at once so more scroll
                // events cannot send duplicate requests before the loading event arrives.
                if (!mSwipeRefreshLayout.isRefreshing() && !isLoading && (lastVisibleItemPosition + 1) == adapter.getItemCount()) {
                    //请求下一页
                    isLoading = true;

                    ((QuestionListViewModel) viewModel).loadMoreAnswers(questionId, adapter.getLastAnswerId());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.favoriteViewGroup:
                // Toggles according to the current state; isFavorited changes only when the view
                // model's type 3 or type 4 data event arrives, not on the click.
                if(isFavorited) {
                    ((QuestionListViewModel) viewModel).unfavoriteQuestion(questionId);
                } else {
                    ((QuestionListViewModel) viewModel).favoriteQuestion(questionId);
                }
                break;
            case R.id.writeAnswerViewGroup://写回答
                // Opens the editor in write mode when the user has no answer, or in edit mode with
                // their answer id.
                if (myAnswerId == null) {
                    WriteAnswerActivity.startWrite(QuestionListActivity.this, questionId);
                } else {
                    WriteAnswerActivity.startEdit(QuestionListActivity.this, questionId, myAnswerId);
                }
                break;
        }
    }

    /**
     * Runs on the main thread for each AnswerUpdateData post and refreshes the question, so the
     * answer list, the favourite state and myAnswerId are rebound from the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnswerUpdate(AnswerUpdateData eventData){
        ((QuestionListViewModel) viewModel).refreshQuestion(questionId);
    }

    /**
     * Called by both createViewModel and bindViewModel, each call creating a new instance; the one
     * from bindViewModel is stored in viewModel and used for every request.
     */
    protected QuestionListViewModel newViewModel() {
        return new QuestionListViewModel(this);
    }


    /**
     * Passes the question id as an extra; initViews reads it, unless a deep-link Uri overrides it.
     */
    public static void start(Context context,String questionId){
        Intent intent=new Intent(context,QuestionListActivity.class);
        intent.putExtra(EXTRA_QUESTION_ID, questionId);
        context.startActivity(intent);
    }
    @Override
    protected String getPageTitle() {
        return "全部话题页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_question_list_main_layout;
    }
}
