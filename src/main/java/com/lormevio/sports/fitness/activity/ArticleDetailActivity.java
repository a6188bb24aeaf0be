/*
 * Shows one article with its comment list and keeps a bottom bar of like, comment and favorite
 * counters in step with it. initData reads the intent, builds the toolbar and list, creates a
 * MomentDetailPresenter, subscribes to its data, error and loading streams, starts the first load
 * and then wires the listeners, in that order. User actions go to the presenter, and the activity
 * changes the adapter and its own counters only when a matching event comes back on the data
 * stream. The toolbar fades from transparent to opaque as the list scrolls. On back, the activity
 * returns the article id, list position, comment count and liked flag to the caller.
 */
package com.lormevio.sports.fitness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.CommentAdapter;
import com.lormevio.sports.fitness.adapter.MomentDetailAdapter;
import com.lormevio.sports.fitness.helper.DialogUtils;
import com.lormevio.sports.fitness.widget.ActionSheetDialog;
import com.lormevio.sports.fitness.widget.CommonView;
import com.lormevio.sports.fitness.widget.ReportDialog;
import com.lormevio.sports.fitness.widget.ShareDialog;
import com.pelrorex.tryfits.common.data.ResponseDatas.CommentInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.CommentModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentModel;
import com.pelrorex.tryfits.common.data.eventData.ArticleUpdateData;
import com.pelrorex.tryfits.common.net.NetworkUtils;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.MomentDetailPresenter;
import com.umeng.socialize.UMShareAPI;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ArticleDetailActivity extends AbsMVVMBaseActivity implements View.OnClickListener {

    /**
     * Request code base; the two codes below are derived from it, giving 1001 and 1002.
     */
    public static final int REQUEST_EDIT_ARTICLE = 1000;

    public static final int REQUEST_COMMENT = REQUEST_EDIT_ARTICLE + 1;

    public static final int REQUEST_LIKED = REQUEST_EDIT_ARTICLE + 2;

    /**
     * These result values travel in the EXTRA_RESULT_TAG extra; the Android result code passed to
     * setResult is RESULT_OK in both cases, so callers must read the extra to tell a deletion from
     * a change.
     */
    public static final int RESULT_ARTICLE_DELETED = 2000;

    public static final int RESULT_ARTICLE_CHANGED = 2001;


    /**
     * The article id is read from the starting intent and written back under the same key in every
     * result intent.
     */
    public static final String EXTRA_MOMENT_ID = "MomentModel.ID";

    public static final String EXTRA_COMMENT_COUNT = "CommentCount.ID";

    /**
     * The caller's list position, -1 when the starter passed none; it is echoed back unchanged so
     * the caller can find the row to update.
     */
    public static final String EXTRA_POSITION = "Position.ID";

    public static final String EXTRA_LIKED = "Liked.ID";

    public static final String EXTRA_RESULT_TAG = "ResultTag.ID";

    @BindView(R.id.mCommonView)
    CommonView mCommonView;

    @BindView(R.id.mSwipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.moreImageView)
    ImageView moreImageView;

    @BindView(R.id.favoriteViewGroup)
    View favoriteViewGroup;

    @BindView(R.id.favoriteImageView)
    ImageView favoriteImageView;

    @BindView(R.id.favoriteTv)
    TextView favoriteTv;

    @BindView(R.id.commentViewGroup)
    View commentViewGroup;

    @BindView(R.id.commentTv)
    TextView commentTv;

    @BindView(R.id.likeViewGroup)
    View likeViewGroup;

    @BindView(R.id.likeImageView)
    ImageView likeImageView;

    @BindView(R.id.likeCountTv)
    TextView likeCountTv;

    @BindView(R.id.writeViewGroup)
    View writeViewGroup;

    /**
     * Scroll distance in pixels below which the toolbar stays fully transparent; readIntent sets
     * it to two fifths of maxToolbarOffset.
     */
    private int minToolbarOffset;

    /**
     * Scroll distance in pixels above which the toolbar is fully opaque; readIntent sets it to 232
     * dp converted to pixels.
     */
    private int maxToolbarOffset;

    /**
     * Stays null until the first type 0 data event arrives, which is why the more button checks it
     * before building its menu.
     */
    private MomentModel moment;

    private String articleId = null;

    private int commentCount;

    private int likeCount;

    private boolean liked;

    /**
     * A comment to jump to after loading; empty by default and set only from a deep-link URI,
     * where the query parameter may be absent and leave it null.
     */
    private String commentId = "";

    private String title;

    private int position = -1;

    /**
     * Set once the first load succeeds and cleared by onNewIntent; both back paths return a result
     * only while it is true.
     */
    private boolean hasLoaded = false;

    private MomentDetailAdapter commentAdapter;

    private ActionSheetDialog commentMenu;

    private ActionSheetDialog articleMenu;

    /**
     * Tracks whether a load, refresh or load-more is running, as reported by loading events of
     * types 0 to 2; a pull-to-refresh is dropped while it is set.
     */
    private boolean refreshing = false;

    /**
     * Last measured pixel distance the first list child has scrolled above the top; it keeps its
     * old value when no child is laid out.
     */
    private int scrollOffset = 0;

    private int firstVisiblePosition = -1;

    private ReportDialog reportDialog;

    /**
     * Local copy of the favorite state, first taken from the loaded article and then flipped by
     * data events 12 and 13 rather than reread from the server.
     */
    private boolean favorited = false;

    private int favoritesCount = 0;

    @Override
    protected BaseViewModel createViewModel() {
        // Builds the presenter through newViewModel, the same factory that bindViewModel uses.
        return newViewModel();
    }

    protected MomentDetailPresenter newViewModel() {
        return new MomentDetailPresenter(this);
    }

    @Override
    protected void initData() {
        // readIntent must run first so the toolbar offsets and articleId exist, initToolbar must
        // create commentAdapter before bindViewModel and bindListeners use it, and bindViewModel
        // starts the first load.
        readIntent(getIntent());
        initToolbar();
        bindViewModel();
        bindListeners();
    }

    /**
     * The fields are re-read here and the article they name is loaded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntent(intent);
        // Clearing the flag means a back press before the new article arrives sets no result for
        // the replaced one.
        hasLoaded = false;
        ((MomentDetailPresenter) viewModel).loadMoment(articleId, commentId);
    }

    private void readIntent(Intent intent) {
        // Example: on a 3x density screen 232 dp gives 696 px, and min is 696 * 2 / 5 = 278 px
        // after integer division.
        maxToolbarOffset = DensityUtils.dp2px(this, 232.0F);
        minToolbarOffset = maxToolbarOffset * 2 / 5;
        articleId = intent.getStringExtra(EXTRA_MOMENT_ID);
        position = intent.getIntExtra(EXTRA_POSITION, -1);
        // A URI whose host is "article" overrides the extra id and also supplies the comment to
        // jump to; for any other intent commentId keeps its previous value.
        Uri uri = intent.getData();
        if (uri != null) {
            if ("article".equals(uri.getHost())) {
                articleId = uri.getQueryParameter("id");
                commentId = uri.getQueryParameter("commentId");
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_detail_main_layout;
    }

    @Override
    protected boolean shouldUseLightStatusBar() {
        return true;
    }

    @Override
    protected int defaultStatusBarColor() {
        return Color.parseColor("#32000000");
    }

    private void initToolbar() {
        setToolbarTitle("心得详情");
        setNavigationIcon(R.drawable.white_navigation_icon);
        setToolbarTitleColor(R.color.white_color);
        // The toolbar starts fully transparent, which matches a scroll offset of zero over the
        // article header.
        toolbar.getBackground().setAlpha(0);
        moreImageView.setImageResource(R.drawable.white_more_icon);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.text_color_black);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        commentAdapter = new MomentDetailAdapter(this, true);
        mRecyclerView.setAdapter(commentAdapter);

        // Both action sheets are created once and reused; their items are replaced each time a
        // menu opens.
        commentMenu = new ActionSheetDialog(this);
        articleMenu = new ActionSheetDialog(this);

    }

    private void bindViewModel() {
        // A fresh presenter is stored in viewModel here; the three subscriptions below and every
        // later presenter call go through this instance.
        viewModel = newViewModel();
        addDisposable(((MomentDetailPresenter) viewModel).getDataObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.DataEvent>() {
                    @Override
                    public void accept(BaseViewModel.DataEvent dataEvent) {
                        // Type 0 is the first full load: the adapter receives the whole article,
                        // every bottom-bar counter and icon is reset from it, and hasLoaded
                        // becomes true.
                        if (dataEvent.type == 0) {
                            //开始
                            MomentModel moment = (MomentModel) dataEvent.data;
                            ArticleDetailActivity.this.moment = moment;
                            commentAdapter.setMoment(moment);
                            // When opened for a particular comment, the list jumps to item 1, the
                            // row after the first, or stays at 0 if there are fewer than two
                            // items.
                            if (commentId != null && !commentId.equals("")) {
                                mRecyclerView.scrollToPosition(commentAdapter.getItemCount() >= 2 ? 1 : 0);
                            }
                            hasLoaded = true;
                            commentCount = ArticleDetailActivity.this.moment.getCommentCount();
                            liked = ArticleDetailActivity.this.moment.getLiked();
                            title = ArticleDetailActivity.this.moment.getTitle();
                            likeCount = ArticleDetailActivity.this.moment.getLikeCount();

                            // A zero count shows empty text rather than "0"; the same rule is used
                            // for every counter below.
                            commentTv.setText((commentCount == 0 ? "" : (commentCount + "")));
                            likeImageView.setImageResource(liked ? R.drawable.detail_like_icon : R.drawable.detail_unlike_icon);
                            likeCountTv.setText((likeCount == 0 ? "" : (likeCount + "")));

                            favorited = moment.isFavorited();
                            favoriteImageView.setImageResource(favorited ? R.drawable.bottom_favorite_icon : R.drawable.bottom_unfavorite_icon);
                            favoritesCount = moment.getFavoritesCount();
                            favoriteTv.setText(favoritesCount == 0 ? "" : (favoritesCount + ""));

                            // The write button is shown only for the author's own article.
                            writeViewGroup.setVisibility(ArticleDetailActivity.this.moment.getSelf() ? View.VISIBLE : View.GONE);

                            // The content view is revealed 1.5 seconds after the data arrives; the
                            // timer is registered through addDisposable like the subscriptions
                            // here.
                            addDisposable(Flowable.timer(1500L, TimeUnit.MILLISECONDS)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long aLong) {
                                            mCommonView.showContent();
                                        }
                                    }));
                        } else if (dataEvent.type == 1) {
                            //刷新
                            MomentModel moment = (MomentModel) dataEvent.data;
                            // Type 1 is a refresh: refreshMoment is used instead of setMoment, and
                            // the scroll position, write button and hasLoaded are left as they
                            // are.
                            ArticleDetailActivity.this.moment = moment;
                            commentAdapter.refreshMoment(moment);
                            favorited = moment.isFavorited();
                            commentCount = ArticleDetailActivity.this.moment.getCommentCount();
                            liked = ArticleDetailActivity.this.moment.getLiked();
                            title = ArticleDetailActivity.this.moment.getTitle();
                            likeCount = ArticleDetailActivity.this.moment.getLikeCount();

                            commentTv.setText((commentCount == 0 ? "" : (commentCount + "")));
                            likeImageView.setImageResource(liked ? R.drawable.detail_like_icon : R.drawable.detail_unlike_icon);
                            likeCountTv.setText((likeCount == 0 ? "" : (likeCount + "")));

                            favoriteImageView.setImageResource(favorited ? R.drawable.bottom_favorite_icon : R.drawable.bottom_unfavorite_icon);
                            favoritesCount = moment.getFavoritesCount();
                            favoriteTv.setText(favoritesCount == 0 ? "" : (favoritesCount + ""));
                        } else if (dataEvent.type == 2) {
                            //更新源数据
                            MomentModel moment = (MomentModel) dataEvent.data;
                            // Type 2 only updates the adapter's copy; the bottom-bar counters are
                            // left untouched.
                            commentAdapter.updateMoment(moment);
                        } else if (dataEvent.type == 3) {
                            //删除
                            Intent intent = new Intent();
                            // A deleted article returns RESULT_ARTICLE_DELETED with its id, posts
                            // an ArticleUpdateData(4) on the default EventBus and closes the page.
                            intent.putExtra(EXTRA_RESULT_TAG, RESULT_ARTICLE_DELETED);
                            intent.putExtra(EXTRA_MOMENT_ID, articleId);
                            setResult(RESULT_OK, intent);
                            EventBus.getDefault().post(new ArticleUpdateData(4));
                            finish();
                        } else if (dataEvent.type == 4) {
                            //点赞
                            commentAdapter.markLiked();
                            liked = true;
                            likeImageView.setImageResource(liked ? R.drawable.detail_like_icon : R.drawable.detail_unlike_icon);
                            likeCount++;
                            likeCountTv.setText((likeCount == 0 ? "" : (likeCount + "")));
                        } else if (dataEvent.type == 5) {
                            //取消点赞
                            commentAdapter.markUnliked();
                            liked = false;
                            likeImageView.setImageResource(liked ? R.drawable.detail_like_icon : R.drawable.detail_unlike_icon);
                            likeCount--;
                            likeCountTv.setText((likeCount == 0 ? "" : (likeCount + "")));
                        } else if (dataEvent.type == 6) {
                            //关注作者
                            commentAdapter.markFollowed();
                        } else if (dataEvent.type == 7) {
                            //取消关注
                            commentAdapter.markUnfollowed();
                        } else if (dataEvent.type == 8) {
                            //发表评论
                            CommentModel comment = (CommentModel) dataEvent.data;
                            // A new comment is added to the adapter, then the list scrolls to item
                            // 1 so it comes into view, and the comment counter goes up by one.
                            commentAdapter.addComment(comment);
                            mRecyclerView.scrollToPosition(commentAdapter.getItemCount() >= 2 ? 1 : 0);
                            commentCount++;
                            commentTv.setText((commentCount == 0 ? "" : (commentCount + "")));
                        } else if (dataEvent.type == 9) {
                            //删除评论
                            CommentInfo commentInfo = (CommentInfo) dataEvent.data;
                            // The comment is removed using both its list position and its id taken
                            // from the event's CommentInfo.
                            commentAdapter.removeComment(commentInfo.getPosition(), commentInfo.getCommentId());
                            commentCount--;
                            commentTv.setText((commentCount == 0 ? "" : (commentCount + "")));
                        } else if (dataEvent.type == 10) {
                            //点赞评论
                            CommentInfo commentInfo = (CommentInfo) dataEvent.data;
                            commentAdapter.markCommentLiked(commentInfo.getPosition(), commentInfo.getCommentId());
                        } else if (dataEvent.type == 11) {
                            //取消点赞评论
                            CommentInfo commentInfo = (CommentInfo) dataEvent.data;
                            commentAdapter.markCommentUnliked(commentInfo.getPosition(), commentInfo.getCommentId());
                        } else if (dataEvent.type == 12) {
                            //收藏成功
                            favorited = true;
                            favoriteImageView.setImageResource(favorited ? R.drawable.bottom_favorite_icon : R.drawable.bottom_unfavorite_icon);
                            favoritesCount++;
                            favoriteTv.setText(favoritesCount == 0 ? "" : (favoritesCount + ""));
                            ToastUtils.show(ArticleDetailActivity.this, "收藏成功!");
                        } else if (dataEvent.type == 13) {
                            //取消收藏成功
                            favorited = false;
                            favoriteImageView.setImageResource(favorited ? R.drawable.bottom_favorite_icon : R.drawable.bottom_unfavorite_icon);
                            favoritesCount--;
                            favoriteTv.setText(favoritesCount == 0 ? "" : (favoritesCount + ""));
                            ToastUtils.show(ArticleDetailActivity.this, "取消收藏成功!");
                        }
                    }
                })
        );
        addDisposable(((MomentDetailPresenter) viewModel).getErrorObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
                    @Override
                    public void accept(BaseViewModel.ErrorEvent errorEvent) {
                        // Error type 0 is a failed page load and replaces the page with an error
                        // state; code -2 shows the network error view.
                        if (errorEvent.type == 0) {
                            if (-2 == errorEvent.code) {
                                mCommonView.showNetError();
                            } else if (2043 == errorEvent.code || 2044 == errorEvent.code) {
                                // For codes 2043 and 2044 the server's message text is shown in
                                // place of the generic error view.
                                mCommonView.showMessage((String) errorEvent.message);
                            } else {
                                mCommonView.showError();
                            }
                        } else {
                            // Any other error type leaves the page as it is and shows a toast; the
                            // string concatenation turns a null message into text.
                            ToastUtils.show(ArticleDetailActivity.this, errorEvent.message + "");
                        }
                    }
                })
        );
        addDisposable(((MomentDetailPresenter) viewModel).getLoadingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
                    @Override
                    public void accept(BaseViewModel.LoadingEvent loadingEvent) {
                        // Type 0 loading shows the full-page loading view only when it starts; the
                        // view is replaced later by showContent or an error state.
                        if (loadingEvent.type == 0) {
                            if (loadingEvent.loading) {
                                mCommonView.showLoading();
                            }
                            refreshing = loadingEvent.loading;
                        } else if (loadingEvent.type == 1) {
                            // Type 1 is pull-to-refresh, so only its end matters: it stops the
                            // swipe spinner, which started when the user pulled.
                            if (!loadingEvent.loading) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            refreshing = loadingEvent.loading;
                        } else if (loadingEvent.type == 2) {
                            if (loadingEvent.loading) {
                                // Type 2 drives the adapter's load-more footer.
                                commentAdapter.showLoadMore();
                            } else {
                                commentAdapter.hideLoadMore();
                            }
                            refreshing = loadingEvent.loading;
                        } else if (loadingEvent.type == 3
                                || loadingEvent.type == 8
                                || loadingEvent.type == 13
                                || loadingEvent.type == 12) {
                            // These four types match the delete, post-comment, favorite and
                            // unfavorite data events; they show a loading overlay and do not
                            // change refreshing, so a pull-to-refresh is still allowed while they
                            // run.
                            setLoadingVisible(loadingEvent.loading);
                        }
                    }
                })
        );
        ((MomentDetailPresenter) viewModel).loadMoment(articleId, commentId);
    }

    private void bindListeners() {

        // Retrying from the error view repeats the same load call, with the same article and
        // comment ids.
        mCommonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((MomentDetailPresenter) viewModel).loadMoment(articleId, commentId);
            }
        });
        commentAdapter.setListener(new CommentAdapter.MomentAdapterListener() {
            @Override
            public void onFollowClick(String userId) {
                ((MomentDetailPresenter) viewModel).followUser(userId);
            }

            @Override
            public void onUnfollowClick(String userId) {
                confirmUnfollow(userId);
            }

            @Override
            public void onCommentLike(CommentInfo commentInfo) {
                // The article id is set on the CommentInfo before it goes to the presenter, so
                // that the comment is tied to this article.
                commentInfo.setId(articleId);
                ((MomentDetailPresenter) viewModel).likeComment(commentInfo);
            }

            @Override
            public void onCommentUnlike(CommentInfo commentInfo) {
                commentInfo.setId(articleId);
                ((MomentDetailPresenter) viewModel).unlikeComment(commentInfo);
            }

            @Override
            public void onCommentClick(int position, CommentModel comment) {
                showCommentMenu(position, comment);
            }

            @Override
            public void onLikedListClick() {
                LikedListActivity.start(ArticleDetailActivity.this, articleId);
            }

            @Override
            public void onCommentListClick() {
                ArticleCommentActivity.start(ArticleDetailActivity.this, articleId);
            }

            @Override
            public void onLikeClick() {
                // The local liked flag chooses between like and unlike; the second argument is 0
                // here and in onClick, while the favorite calls pass 1.
                if (liked) {
                    ((MomentDetailPresenter) viewModel).unlikeMoment(articleId, 0);
                } else {
                    ((MomentDetailPresenter) viewModel).likeMoment(articleId, 0);
                }
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh is dropped while another load is running, and the spinner is stopped
                // right away so it does not hang.
                if (refreshing) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // Without a network no request is made; the user gets a toast and the spinner is
                // cleared.
                if (!NetworkUtils.isNetworkAvailable(ArticleDetailActivity.this)) {
                    ToastUtils.show(ArticleDetailActivity.this, R.string.net_error_msg);
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                ((MomentDetailPresenter) viewModel).refreshMoment(articleId);
            }

        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the first visible adapter position is needed here; the field simply follows
                // it.
                int mFirstVisiblePosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (firstVisiblePosition != mFirstVisiblePosition) {
                    firstVisiblePosition = mFirstVisiblePosition;
                }
                // Once the header item has scrolled out of view the toolbar stays fully opaque,
                // and no offset is measured.
                if (firstVisiblePosition > 0) {
                    showOpaqueToolbar();
                    return;
                }
                // While item 0 is visible, the absolute top of the first child gives how far the
                // header has scrolled up.
                View view = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).getChildAt(0);
                if (view != null) {
                    scrollOffset = Math.abs(view.getTop());
                }
                // Example with min 278 and max 696 px: an offset of 487 gives alpha 255 * (487 -
                // 278) / (696 - 278) = 255 * 209 / 418 = 127 after integer division. Offsets of
                // exactly 278 or 696 take the middle branch, giving 0 and 255.
                if (scrollOffset < minToolbarOffset) {
                    //透明toolbar
                    showTransparentToolbar();
                } else if (scrollOffset > maxToolbarOffset) {
                    //不透明toolbar
                    showOpaqueToolbar();
                } else {
                    //变化toolbar
                    int alpha = 0xff * (scrollOffset - minToolbarOffset) / (maxToolbarOffset - minToolbarOffset);
                    updateToolbarAlpha(alpha);
                }
            }
        });
        // All five bottom-bar and toolbar buttons share the activity as click listener and are
        // told apart by view id in onClick.
        moreImageView.setOnClickListener(this);
        likeViewGroup.setOnClickListener(this);
        commentViewGroup.setOnClickListener(this);
        favoriteViewGroup.setOnClickListener(this);
        writeViewGroup.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commentViewGroup:
                //跳转到心得评论界面
                ArticleCommentActivity.start(this, articleId);
                break;
            case R.id.favoriteViewGroup:
                // Favorite toggles from the local flag; the icon and counter change only when
                // event 12 or 13 comes back.
                if (favorited) {
                    ((MomentDetailPresenter) viewModel).unfavorite(articleId, 1);
                } else {
                    ((MomentDetailPresenter) viewModel).favorite(articleId, 1);
                }
                break;
            case R.id.likeViewGroup:
                if (liked) {
                    ((MomentDetailPresenter) viewModel).unlikeMoment(articleId, 0);
                } else {
                    ((MomentDetailPresenter) viewModel).likeMoment(articleId, 0);
                }
                break;
            case R.id.moreImageView:
                // The more menu needs the loaded article's permission flags, so taps before the
                // first load do nothing.
                if (moment != null) {
                    showMoreMenu();
                }
                break;
            case R.id.writeViewGroup:
                // The write button opens the editor only when the loaded article belongs to the
                // current user.
                if (moment.getSelf()) {
                    EditArticleActivity.startWithArticleId(this, articleId);
                }
                break;

        }
    }

    public void showTransparentToolbar() {
        // Icon colour over the transparent toolbar is left to the adapter, so that the icons stay
        // visible against the header content.
        if (!commentAdapter.useDarkToolbarIcons()) {
            toolbar.setNavigationIcon(R.drawable.white_navigation_icon);
            moreImageView.setImageResource(R.drawable.white_more_icon);
            setToolbarTitleColor(R.color.white_color);
        } else {
            toolbar.setNavigationIcon(R.drawable.black_navigation_icon);
            moreImageView.setImageResource(R.drawable.black_more_icon);
            setToolbarTitleColor(R.color.black_color);
        }
        toolbar.getBackground().setAlpha(0);
        setStatusBarColor(Color.parseColor("#32000000"));
        setToolbarTitle("心得详情");
    }

    public void updateToolbarAlpha(int alpha) {
        // Above alpha 200 the toolbar is opaque enough that dark icons and the toolbar-coloured
        // status bar are used; at 200 or below the transparent style's icon choice applies.
        if (alpha > 200) {
            toolbar.setNavigationIcon(R.drawable.black_navigation_icon);
            moreImageView.setImageResource(R.drawable.black_more_icon);
            setToolbarTitleColor(R.color.black_color);
            setStatusBarColorRes(R.color.color_toolbar_bg);
        } else {
            if (!commentAdapter.useDarkToolbarIcons()) {
                toolbar.setNavigationIcon(R.drawable.white_navigation_icon);
                moreImageView.setImageResource(R.drawable.white_more_icon);
                setToolbarTitleColor(R.color.white_color);
            } else {
                toolbar.setNavigationIcon(R.drawable.black_navigation_icon);
                moreImageView.setImageResource(R.drawable.black_more_icon);
                setToolbarTitleColor(R.color.black_color);
            }
            setStatusBarColor(Color.parseColor("#32000000"));
        }
        // The background alpha is set on every call, while the title keeps the fixed page text;
        // only the fully opaque toolbar shows the article title.
        toolbar.getBackground().setAlpha(alpha);
        setToolbarTitle("心得详情");
    }

    public void showOpaqueToolbar() {
        toolbar.setNavigationIcon(R.drawable.black_navigation_icon);
        moreImageView.setImageResource(R.drawable.black_more_icon);
        setToolbarTitleColor(R.color.black_color);
        toolbar.getBackground().setAlpha(0xff);
        setStatusBarColorRes(R.color.color_toolbar_bg);
        // The article title replaces the fixed page title once the header is out of view; the
        // concatenation keeps the call from receiving null.
        setToolbarTitle(title + "");
    }

    @Override
    protected String getPageTitle() {
        return "心得详情页";
    }

    @Override
    public void onBackPressed() {
        // A result is returned only after a successful load, so the caller never gets values from
        // an article that never loaded.
        if (hasLoaded) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_MOMENT_ID, articleId);
            intent.putExtra(EXTRA_POSITION, position);
            intent.putExtra(EXTRA_COMMENT_COUNT, commentCount);
            intent.putExtra(EXTRA_LIKED, liked);
            intent.putExtra(EXTRA_RESULT_TAG, RESULT_ARTICLE_CHANGED);
            setResult(RESULT_OK, intent);
        }
        // The activity finishes whether or not a result was set.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleUpdate(ArticleUpdateData event) {
        ((MomentDetailPresenter) viewModel).refreshMoment(articleId);
    }

    /**
     * Like onBackPressed, the back key sets the result only once the article has loaded (hasLoaded).
     * The result is set before super so it is in place if the back key goes on
     * to finish the activity.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && hasLoaded) { //监控返回键,要执行的操作
            Intent intent = new Intent();
            intent.putExtra(EXTRA_MOMENT_ID, articleId);
            intent.putExtra(EXTRA_POSITION, position);
            intent.putExtra(EXTRA_COMMENT_COUNT, commentCount);
            intent.putExtra(EXTRA_LIKED, liked);
            intent.putExtra(EXTRA_RESULT_TAG, RESULT_ARTICLE_CHANGED);
            setResult(RESULT_OK, intent);
        }
        return super.onKeyUp(keyCode, event);//继续执行父类的其他点击事件
    }

    private void showMoreMenu() {
        List<CharSequence> items = new ArrayList<CharSequence>();
        // The menu is built fresh each time from the article's flags: delete only when allowed,
        // share always, then report for other users' articles or edit for the user's own.
        if (moment.getCanDeleted()) {
            //删除
            items.add("删除");
        }
        //分享
        items.add("分享");
        //举报
        if (!moment.getSelf()) {
            items.add("举报");
        } else {
            items.add("编辑");
        }
        articleMenu.setItems(new ActionSheetDialog.ActionSheetListener() {

            @Override
            public void onItemClick(CharSequence item, int which) {
                // Items are dispatched by comparing label text, so each label added above must
                // match one of these strings exactly.
                String name = item.toString();
                if (name.equals("删除")) {
                    confirmDeleteArticle();
                } else if (name.equals("分享")) {
                    shareArticle();
                } else if (name.equals("举报")) {
                    //为内容举报
                    showReportDialog(articleId, null);
                } else if (name.equals("编辑")) {
                    EditArticleActivity.startWithArticleId(ArticleDetailActivity.this, articleId);
                }
            }
        }, items);
        articleMenu.show();
    }

    private void shareArticle() {
        // The share dialog receives the article id and the loaded article; no comment id is
        // passed.
        new ShareDialog(this, articleId, null, moment).show();
    }

    private void confirmDeleteArticle() {
        // Deletion goes to the presenter only after confirmation; the page closes later, when data
        // event 3 arrives.
        DialogUtils.showConfirmDialog(this, "温馨提示", "删除后的心得无法恢复，是否确认删除？", "取消", null, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MomentDetailPresenter) viewModel).deleteMoment(articleId);
            }
        });
    }

    private void showCommentMenu(final int position, final CommentModel comment) {
        List<CharSequence> items = new ArrayList<CharSequence>();
        // Comment menu items follow the same rules: delete only when allowed, reply always, and
        // report only for comments by other users.
        if (comment.getCanDeleted()) {
            //删除
            items.add("删除");
        }
        //评论
        items.add("评论");
        //举报
        if (!comment.isSelf()) {
            items.add("举报");
        }
        commentMenu.setItems(new ActionSheetDialog.ActionSheetListener() {

            @Override
            public void onItemClick(CharSequence item, int which) {
                String name = item.toString();
                if (name.equals("删除")) {
                    // The adapter position and comment captured when the menu opened are passed
                    // on, and the deletion uses both.
                    confirmDeleteComment(position, comment);
                } else if (name.equals("评论")) {
                    ArticleCommentActivity.startWithComment(ArticleDetailActivity.this, articleId, comment.getId());
                } else if (name.equals("举报")) {
                    //为评论举报
                    showReportDialog(articleId, comment.getId());
                }
            }
        }, items);
        commentMenu.show();
    }

    private void showReportDialog(String articleId, String commentId) {
        // One ReportDialog is created lazily and reused for both article and comment reports;
        // onDestroy releases it.
        if (reportDialog == null) {
            reportDialog = new ReportDialog();
        }
        reportDialog.show(this, articleId, commentId);
    }

    private void confirmDeleteComment(final int position, final CommentModel comment) {
        DialogUtils.showConfirmDialog(this, "温馨提示", "是否确认删除评论？", "取消", null, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MomentDetailPresenter) viewModel).deleteComment(new CommentInfo(articleId, position, comment.getId()));
            }
        });
    }

    private void confirmUnfollow(final String userId) {
        // Unfollowing asks for confirmation first, while following goes straight to the presenter
        // from the adapter listener.
        DialogUtils.showConfirmDialog(this, "温馨提示", "是否确认取消关注", "取消", null, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MomentDetailPresenter) viewModel).unfollowUser(userId);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reportDialog != null) {
            // The report dialog is released and the reference cleared so a later showReportDialog
            // would build a new one.
            reportDialog.release();
            reportDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are passed on to the UMShareAPI share SDK so that share flows started
        // from ShareDialog can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the page without expecting a result; position stays at -1.
     */
    public static void startActivity(Context context, String momentId) {
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra(EXTRA_MOMENT_ID, momentId);
        context.startActivity(intent);
    }

    /**
     * Starts the page for a result, passing the list position that comes back in the result
     * intent.
     */
    public static void startActivity(Activity activity, int requestCode, int position, String momentId) {
        Intent intent = new Intent(activity, ArticleDetailActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_MOMENT_ID, momentId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the activity variant, but the request is made through the fragment so its own
     * onActivityResult receives the result.
     */
    public static void startActivity(Fragment fragment, Context context, int requestCode, int position, String momentId) {
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_MOMENT_ID, momentId);
        fragment.startActivityForResult(intent, requestCode);
    }

}
