/*
 * Shows one user's articles and local drafts in a paged list, and lets the user delete either
 * kind. The user id comes in through the intent and goes to an ArticlesPresenter, whose loading,
 * error and data streams are observed on the main thread. Each event carries a type: 0 first load,
 * 1 pull-to-refresh, 2 load more, 3 delete. Each handler updates the adapter, the status view and
 * the title count to match. A server delete remembers its row in pendingDeletePosition until the
 * presenter's delete event arrives. A draft delete is done at once in the adapter and the local
 * database.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.ArticleListAdapter;
import com.lormevio.sports.fitness.adapter.base.ErrorState;
import com.lormevio.sports.fitness.adapter.base.ListStatus;
import com.lormevio.sports.fitness.adapter.base.LoadMoreListener;
import com.lormevio.sports.fitness.helper.DialogUtils;
import com.lormevio.sports.fitness.widget.CommonView;
import com.pelrorex.tryfits.common.data.ResponseDatas.ArticleEditModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentInfo;
import com.pelrorex.tryfits.common.data.commonDatas.ArticlesResource;
import com.pelrorex.tryfits.common.data.eventData.ArticleUpdateData;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.ArticlesPresenter;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.widget.DividerItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyArticlesActivity extends AbsMVVMBaseActivity {

    /**
     * Read from the "userId" extra in handleIntent and passed to the presenter in bindPresenter;
     * it stays null if there was no intent.
     */
    private String userId;

    @BindView(R.id.commonview)
    CommonView commonview;

    @BindView(R.id.my_articles_recyclerview)
    RecyclerView mRecyclerview;

    @BindView(R.id.my_articles_swiperefresh)
    SwipeRefreshLayout mSwipeRefresh;

    private ArticleListAdapter articlesAdapter;

    /**
     * Published-article count shown in the title. It is null until a load sets it, or when
     * getArticlesSize returns null, so every check tests for null before comparing.
     */
    private Integer articlesCount;

    /**
     * Adapter position of the article whose server delete is in flight, set on confirm and used
     * when the type 3 data event arrives. A second confirm before that event replaces it.
     */
    private int pendingDeletePosition = -1;

    @Override
    protected BaseViewModel createViewModel() {
        // bindPresenter later assigns a fresh presenter to viewModel; that second instance is the
        // one given the user id and subscribed to.
        return newViewModel();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_articles_layout;
    }

    protected ArticlesPresenter newViewModel() {
        return new ArticlesPresenter(this);
    }

    @Override
    protected String getPageTitle() {
        return "我的心得列表页";
    }

    @Override
    protected void initData() {
        setupViews();
        bindPresenter();
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent != null) {
            userId = intent.getStringExtra("userId");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleUpdate(ArticleUpdateData articleUpdate) {
        // Skips the reload once the activity is finishing, since the event may arrive while the
        // screen is closing.
        if (!isFinishing()) {
            ((ArticlesPresenter) viewModel).refresh();
        }
    }

    private void setupViews() {
        setTitle("我的心得");
        mRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        articlesAdapter = new ArticleListAdapter(this, null);
        articlesAdapter.setStatusBackground(R.color.f6f5f5_color).setLoadMoreEnabled(true).setStatusViewEnabled(true);
        articlesAdapter.setItemActionListener(new ArticleListAdapter.ItemActionListener() {
            @Override
            public void onDraftDelete(final int position, final int index, final Long dbId) {
                showDeleteConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Draft deletion is local only: the row leaves the adapter's data by its
                        // data index, then the database row goes by dbId. No presenter call is
                        // made and the title count is not changed.
                        articlesAdapter.removeItem(index);
                        AppDatabase.getInstance(MyArticlesActivity.this).deleteArticleDraft(dbId);
                        articlesAdapter.notifyItemRemoved(position);
                        // Rebinds every row from the removed one onward so that each later row
                        // gets its shifted position; otherwise their listeners would keep the old
                        // positions.
                        articlesAdapter.notifyItemRangeChanged(position, articlesAdapter.getItemCount());
                    }
                });
            }

            @Override
            public void onArticleDelete(final int position, final String articleId) {
                showDeleteConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is not removed here; it is removed only when the presenter
                        // reports a successful delete (data event type 3).
                        pendingDeletePosition = position;
                        ((ArticlesPresenter) viewModel).deleteArticle(articleId);
                    }
                });
            }
        });
        mRecyclerview.setAdapter(articlesAdapter);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#e1e1e1"));
        // Divider colour #e1e1e1; the 0.5 dp and 15 dp values are converted to pixels for the
        // screen's density.
        DividerItemDecoration divLine = new DividerItemDecoration(paint, 1,
                DensityUtils.dp2px(this, 0.5f), DensityUtils.dp2px(this, 15.0f), 0);
        divLine.setStartPosition(0);
        mRecyclerview.addItemDecoration(divLine);

        commonview.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((ArticlesPresenter) viewModel).loadData();
            }
        });

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((ArticlesPresenter) viewModel).refresh();
            }
        });

        articlesAdapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onRefresh() {
                ((ArticlesPresenter) viewModel).loadData();
            }

            @Override
            public void onLoadMore() {
                ((ArticlesPresenter) viewModel).loadMore(articlesAdapter.getLastItemId());
            }
        });
    }

    private void updateAddMoreFooter() {
        // Adds the footer only when none exists yet. Both the first-load data and error paths call
        // this, so repeated loads never stack a second footer.
        if (articlesAdapter.getFooterCount() == 0) {
            articlesAdapter.addFooterView(R.layout.item_my_articles_add_more_layout, R.id.articles_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditArticleActivity.start(MyArticlesActivity.this);
                }
            });
        }
    }

    private void bindPresenter() {
        viewModel = newViewModel();
        ((ArticlesPresenter) viewModel).setUserId(userId);
        // event types: 0 first load, 1 pull-to-refresh, 2 load more, 3 delete
        addDisposable(((ArticlesPresenter) viewModel).getLoadingObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
            @Override
            public void accept(BaseViewModel.LoadingEvent loadingEvent) {
                if (loadingEvent.type == 0) {
                    // Pull-to-refresh is disabled while the first load runs; the loading view is
                    // replaced by the data or error handler calling showContent.
                    mSwipeRefresh.setEnabled(!loadingEvent.loading);
                    if (loadingEvent.loading) {
                        commonview.showLoading();
                    }
                } else if (loadingEvent.type == 1) {
                    if (!loadingEvent.loading) {
                        mSwipeRefresh.setRefreshing(false);
                    }
                } else if (loadingEvent.type == 2) {
                    // the footer shows the load-more progress
                } else if (loadingEvent.type == 3) {
                    // A delete in progress shows the blocking loading indicator and hides it when
                    // the event reports loading finished.
                    setLoadingVisible(loadingEvent.loading);
                }
            }
        }));
        addDisposable(((ArticlesPresenter) viewModel).getErrorObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent errorEvent) {
                if (errorEvent.type == 0) {
                    updateAddMoreFooter();
                    commonview.showContent();
                    ListStatus status = ListStatus.Normal;
                    // Maps the error code to a list status: -2 gives NetError, -1 gives
                    // ServiceError, and any other code leaves Normal. For example, code -2 shows
                    // the network-error state.
                    if (-2 == errorEvent.code) {
                        status = ListStatus.NetError;
                    } else if (-1 == errorEvent.code) {
                        status = ListStatus.ServiceError;
                    }
                    articlesAdapter.setListStatus(status);
                    // Concatenating with "" turns a null message into the text "null" rather than
                    // throwing.
                    ToastUtils.show(MyArticlesActivity.this, "" + errorEvent.message);
                } else if (errorEvent.type == 1) {
                    ToastUtils.show(MyArticlesActivity.this, "" + errorEvent.message);
                } else if (errorEvent.type == 2) {
                    // Codes other than -2 and -1 leave the load-more footer state unchanged and
                    // only show the toast.
                    if (-2 == errorEvent.code) {
                        articlesAdapter.setLoadMoreState(ErrorState.NetError);
                    } else if (-1 == errorEvent.code) {
                        articlesAdapter.setLoadMoreState(ErrorState.ServiceError);
                    }
                    ToastUtils.show(MyArticlesActivity.this, "" + errorEvent.message);
                } else if (errorEvent.type == 3) {
                    ToastUtils.show(MyArticlesActivity.this, "" + errorEvent.message);
                }
            }
        }));

        addDisposable(((ArticlesPresenter) viewModel).getDataObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent dataEvent) {
                if (dataEvent.type == 0) {
                    ArticlesResource resource = (ArticlesResource) dataEvent.data;
                    commonview.showContent();
                    updateAddMoreFooter();
                    List<MomentInfo> articles = resource.getArticlesInfo();
                    List<ArticleEditModel> articleEditModels = resource.getDraftArticles();
                    // The list counts as non-empty if either the published list or the draft list
                    // has at least one item. For example, zero articles and two drafts still fill
                    // the adapter.
                    if ((articles != null && articles.size() >= 1) || (articleEditModels != null && articleEditModels.size() >= 1)) {
                        articlesAdapter.setData(articles, articleEditModels);
                        articlesCount = resource.getArticlesSize();
                    } else {
                        articlesAdapter.setListStatus(ListStatus.Normal);
                        articlesCount = 0;
                    }
                    if (articlesCount == null || articlesCount == 0) {
                        setTitle("我的心得");
                    } else {
                        // For example, a count of 5 gives the title "我的心得(5)".
                        setTitle(String.format("我的心得(%d)", articlesCount));
                    }
                } else if (dataEvent.type == 1) {
                    ArticlesResource resource = (ArticlesResource) dataEvent.data;
                    if ((resource.getArticlesInfo() != null && resource.getArticlesInfo().size() >= 1) ||
                            (resource.getDraftArticles() != null && resource.getDraftArticles().size() >= 1)) {
                        List<MomentInfo> articles = resource.getArticlesInfo();
                        List<ArticleEditModel> articleEditModels = resource.getDraftArticles();
                        articlesAdapter.setData(articles, articleEditModels);
                        // Pages hold 20 articles. With 20 the footer may load more; with 13, or
                        // with drafts only (null articles), it stops offering more.
                        if (articles == null || articles.size() < 20) {
                            articlesAdapter.setLoadMoreState(ErrorState.NotShowNoMore);
                        } else {
                            articlesAdapter.loadMoreComplete();
                        }
                        articlesCount = resource.getArticlesSize();
                    } else {
                        articlesAdapter.setListStatus(ListStatus.Normal);
                        // An empty refresh clears the adapter with empty lists so that rows from
                        // before the refresh go away.
                        articlesAdapter.setData(new ArrayList<MomentInfo>(), new ArrayList<ArticleEditModel>());
                        articlesCount = 0;
                    }
                    if (articlesCount == null || articlesCount == 0) {
                        setTitle("我的心得");
                    } else {
                        setTitle(String.format("我的心得(%d)", articlesCount));
                    }
                } else if (dataEvent.type == 2) {
                    ArticlesResource resource = (ArticlesResource) dataEvent.data;
                    // Load-more pages carry only published articles; drafts are not appended. An
                    // empty or null page ends paging.
                    if (resource.getArticlesInfo() != null && resource.getArticlesInfo().size() >= 1) {
                        List<MomentInfo> articles = resource.getArticlesInfo();
                        articlesAdapter.addData(articles);
                        if (articles.size() < 20) {
                            articlesAdapter.setLoadMoreState(ErrorState.NotShowNoMore);
                        } else {
                            articlesAdapter.loadMoreComplete();
                        }
                    } else {
                        articlesAdapter.setLoadMoreState(ErrorState.NotShowNoMore);
                    }
                } else if (dataEvent.type == 3) {
                    ToastUtils.show(MyArticlesActivity.this, "删除成功");
                    // Removes the row remembered when the delete was confirmed;
                    // pendingDeletePosition is not reset afterwards.
                    articlesAdapter.removeItem(pendingDeletePosition);
                    articlesAdapter.refreshList();
                    // A null or non-positive count skips the decrement. Otherwise, for example, 1
                    // drops to 0, which shows the empty status and the plain title.
                    if (articlesCount == null || articlesCount <= 0) {
                        setTitle("我的心得");
                    } else {
                        --articlesCount;

                        if (articlesCount > 0) {
                            setTitle(String.format("我的心得(%d)", articlesCount));
                        } else {
                            articlesAdapter.setListStatus(ListStatus.Normal);
                            setTitle("我的心得");
                        }
                    }
                }
            }
        }));
        ((ArticlesPresenter) viewModel).loadData();
    }

    private void showDeleteConfirm(View.OnClickListener okClickListener) {
        // The cancel button gets a null listener, so only the confirm button runs okClickListener.
        DialogUtils.showConfirmDialog(this, "温馨提示", "删除后将无法恢复，是否确认删除？", "取消", null, "确定", okClickListener);
    }

    public static void start(Context context, String userId) {
        Intent starter = new Intent(context, MyArticlesActivity.class);
        // The key must match the one read back in handleIntent.
        starter.putExtra("userId", userId);
        context.startActivity(starter);
    }
}
