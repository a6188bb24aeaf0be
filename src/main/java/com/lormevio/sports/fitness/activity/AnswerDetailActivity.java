/*
 * Shows one answer (a MomentModel) and its comments in a pull-to-refresh list, with a bottom bar
 * for liking, favoriting, commenting and writing. initData reads the intent, builds the views,
 * subscribes to the presenter's data, error and loading streams, and then wires listeners. User
 * actions call presenter methods, and the screen changes only when the presenter emits typed
 * DataEvents back. The fields liked, likeCount, commentCount, favorited and favoritesCount mirror
 * the loaded moment and are then adjusted locally per event. After a successful load, leaving the
 * screen hands the moment id, list position, comment count and like state back to the caller.
 */
package com.lormevio.sports.fitness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.pelrorex.tryfits.common.data.eventData.AnswerUpdateData;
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

public class AnswerDetailActivity extends AbsMVVMBaseActivity implements View.OnClickListener {

    public static final int REQUEST_CODE_EDIT = 1000;
    public static final int REQUEST_CODE_WRITE = 1001;
    public static final int REQUEST_CODE_REPORT = 1002;

    /**
     * Values stored under EXTRA_RESULT_TAG in the result intent: RESULT_TAG_DELETED is set when a
     * type 3 data event arrives, and RESULT_TAG_UPDATED is set on back after the moment has
     * loaded.
     */
    public static final int RESULT_TAG_DELETED = 2000;
    public static final int RESULT_TAG_UPDATED = 2001;

    /**
     * Keys shared by the start helpers and by the result intents; a caller reads the moment id,
     * position, comment count and like state back under these same keys.
     */
    public static final String EXTRA_MOMENT_ID = "MomentModel.ID";
    public static final String EXTRA_COMMENT_COUNT = "CommentCount.ID";
    public static final String EXTRA_POSITION = "Position.ID";
    public static final String EXTRA_LIKED = "Liked.ID";
    public static final String EXTRA_RESULT_TAG = "ResultTag.ID";

    /**
     * Menu labels. The menu handlers pick an action by comparing the chosen item's text to these
     * constants, so the label and its dispatch must stay the same string.
     */
    private static final String TEXT_DELETE = "删除";
    private static final String TEXT_REPORT = "举报";
    private static final String TEXT_COMMENT = "评论";
    private static final String TEXT_EDIT = "编辑";

    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.mCommonView)
    CommonView mCommonView;
    @BindView(R.id.mSwipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.commentTv)
    TextView commentTv;
    @BindView(R.id.likeImageView)
    ImageView likeImageView;
    @BindView(R.id.likeCountTv)
    TextView likeCountTv;
    @BindView(R.id.moreImageView)
    ImageView moreImageView;
    @BindView(R.id.likeViewGroup)
    View likeViewGroup;
    @BindView(R.id.commentViewGroup)
    View commentViewGroup;
    @BindView(R.id.favoriteImageView)
    ImageView favoriteImageView;
    @BindView(R.id.favoriteTv)
    TextView favoriteTv;
    @BindView(R.id.favoriteViewGroup)
    View favoriteViewGroup;

    @BindView(R.id.writeViewGroup)
    View writeViewGroup;

    /**
     * Built in initViews; setListeners and every stream subscriber use it, so it must exist before
     * either runs.
     */
    private MomentDetailAdapter adapter;
    /**
     * Taken from EXTRA_MOMENT_ID, or replaced by the "id" query parameter of an answer URI; every
     * presenter call in this class is keyed by it.
     */
    private String momentId = null;
    /**
     * Non-empty only when opened through an answer URI; a non-empty value makes the first load
     * scroll the list to index 1.
     */
    private String answerId = "";
    /**
     * Caller's list index, echoed back in the result; -1 when the starter passed none, as with
     * start().
     */
    private int position = -1;
    
    private int commentCount;
    private boolean liked;
    /**
     * Set only by the first type 0 data event; until then back and the back key finish without
     * setting a result.
     */
    private boolean dataLoaded = false;

    /**
     * Mirrors the presenter's load, refresh and load-more loading events; pull-to-refresh is
     * refused while it is true.
     */
    private boolean loading = false;
    private ActionSheetDialog commentMenu;
    private ActionSheetDialog moreMenu;

    /**
     * Holds a ReportDialog, created on first report and released in onDestroy.
     */
    private ReportDialog shareDialog;

    private MomentModel moment;

    private boolean favorited = false;
    private int favoritesCount = 0;

    private int lastFirstVisiblePosition  = -1;

    /**
     * scrollOffset is the distance the first list item has moved up; titleScrollThreshold is 100
     * dp in pixels, set in readIntent. Once the offset reaches the threshold, the toolbar shows
     * the moment title.
     */
    private int scrollOffset = 0;
    private int titleScrollThreshold = 0;
    private int likeCount;
    /**
     * Moment title, copied on load and refresh for the scrolled toolbar.
     */
    private String title;


    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    /**
     * Each call builds a fresh presenter bound to this activity. observeData stores its result in
     * viewModel, so every later cast and call targets that instance.
     */
    protected MomentDetailPresenter newViewModel() {
        return new MomentDetailPresenter(this);
    }

    @Override
    protected void initData() {
        // Order matters. readIntent must fill momentId and answerId before observeData ends with
        // loadMoment. initViews must create the adapter and menus that the subscribers and
        // listeners use. setListeners comes last because it attaches to the adapter.
        readIntent(getIntent());
        initViews();
        observeData();
        setListeners();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-reads the intent and loads the answer it names.
        readIntent(intent);
        ((MomentDetailPresenter) viewModel).loadMoment(momentId, answerId);
    }

    private void readIntent(Intent intent) {
        // Recomputed on every intent, including onNewIntent, before the ids are read.
        titleScrollThreshold = DensityUtils.dp2px(this, 100.0F);
        momentId = intent.getStringExtra(EXTRA_MOMENT_ID);
        position = intent.getIntExtra(EXTRA_POSITION, -1);
        // Only a URI whose host is "answer" overrides the extras, taking the moment id from "id"
        // and the answer id from "answerId". answerId is never reset here, so an intent without
        // such a URI keeps the earlier value.
        Uri data = intent.getData();
        if (data != null) {
            String host = data.getHost();
            if ("answer".equals(host)) {
                momentId = data.getQueryParameter("id");
                answerId = data.getQueryParameter("answerId");
            }
        }
    }

    private void initViews() {
        setToolbarTitle("回答详情");
        setNavigationIcon(R.drawable.black_navigation_icon);
        setToolbarTitleColor(R.color.black_color);
        setStatusBarColorRes(R.color.color_toolbar_bg);
        moreImageView.setImageResource(R.drawable.black_more_icon);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.text_color_black);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(this);
        layoutManager3.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager3);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new MomentDetailAdapter(this, true);
        mRecyclerView.setAdapter(adapter);
        commentMenu = new ActionSheetDialog(this);
        moreMenu = new ActionSheetDialog(this);
    }

    private void observeData() {
        // Replaces the presenter from createViewModel, so the subscriptions below and all later
        // calls use this new instance.
        viewModel = newViewModel();
        addDisposable(((MomentDetailPresenter) viewModel)
                .getDataObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.DataEvent>() {
                    @Override
                    public void accept(BaseViewModel.DataEvent dataEvent) {
                        //详情数据
                        if (dataEvent.type == 0) {
                            final MomentModel data = (MomentModel) dataEvent.data;
                            moment = data;
                            adapter.setMoment(data);
                            // Opened from an answer link: jump to index 1 when the list has at
                            // least two items, otherwise to index 0.
                            if (answerId != null && !answerId.equals("")) {
                                if (adapter.getItemCount() >= 2) {
                                    mRecyclerView.scrollToPosition(1);
                                } else {
                                    mRecyclerView.scrollToPosition(0);
                                }
                            }

                            dataLoaded = true;
                            commentCount = moment.getCommentCount();
                            liked = moment.getLiked();
                            title = moment.getTitle();
                            likeCount = moment.getLikeCount();
                            // A count of zero is shown as empty text rather than "0"; every
                            // counter label below follows the same rule.
                            commentTv.setText(commentCount == 0 ? "" : commentCount + "");
                            likeImageView.setImageResource(liked ? R.drawable.detail_like_icon : R.drawable.detail_unlike_icon);
                            likeCountTv.setText(likeCount == 0 ? "" : likeCount + "");

                            favorited = data.isFavorited();
                            favoritesCount = data.getFavoritesCount();
                            favoriteImageView.setImageResource(favorited ? R.drawable.bottom_favorite_icon : R.drawable.bottom_unfavorite_icon);

                            if (favoritesCount == 0) {
                                favoriteTv.setText("");
                            } else {
                                favoriteTv.setText(favoritesCount + "");
                            }

                            // The write button is shown only when the answer is the user's own.
                            writeViewGroup.setVisibility(moment.getSelf() ? View.VISIBLE : View.GONE);
                            // The content view appears 1500 ms after the data, on the main thread.
                            // The timer is registered with addDisposable like the streams
                            // themselves.
                            addDisposable(Flowable.timer(1500, TimeUnit.MILLISECONDS)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long aLong) {
                                            mCommonView.showContent();
                                        }
                                    }));
                        }

                        //刷新
                        else if (dataEvent.type == 1) {
                            final MomentModel data = (MomentModel) dataEvent.data;
                            moment = data;
                            adapter.refreshMoment(data);

                            commentCount = moment.getCommentCount();
                            liked = moment.getLiked();
                            title = moment.getTitle();
                            likeCount = moment.getLikeCount();
                            commentTv.setText(commentCount == 0 ? "" : commentCount + "");
                            likeImageView.setImageResource(liked ? R.drawable.detail_like_icon : R.drawable.detail_unlike_icon);
                            likeCountTv.setText(likeCount == 0 ? "" : likeCount + "");


                            favorited = data.isFavorited();
                            favoriteImageView.setImageResource(favorited ? R.drawable.bottom_favorite_icon : R.drawable.bottom_unfavorite_icon);

                            favoritesCount = data.getFavoritesCount();
                            if (favoritesCount == 0) {
                                favoriteTv.setText("");
                            } else {
                                favoriteTv.setText(favoritesCount + "");
                            }
                        }
                        else if (dataEvent.type == 2) {
                            final MomentModel data = (MomentModel) dataEvent.data;
                            adapter.updateMoment(data);
                        }
                        //删除成功
                        else if (dataEvent.type == 3) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra(EXTRA_RESULT_TAG, RESULT_TAG_DELETED);
                            resultIntent.putExtra(EXTRA_MOMENT_ID, momentId);
                            setResult(RESULT_OK, resultIntent);
                            EventBus.getDefault().post(new AnswerUpdateData(2));
                            finish();
                        }
                        //点赞
                        else if (dataEvent.type == 4) {
                            adapter.markLiked();
                            liked = true;
                            likeImageView.setImageResource(liked ? R.drawable.detail_like_icon : R.drawable.detail_unlike_icon);
                            likeCount = likeCount+1;
                            likeCountTv.setText(likeCount == 0 ? "" : likeCount + "");
                        }
                        //取消点赞
                        else if (dataEvent.type == 5) {
                            adapter.markUnliked();
                            liked = false;
                            likeImageView.setImageResource(liked ? R.drawable.detail_like_icon : R.drawable.detail_unlike_icon);
                            likeCount = likeCount-1;
                            likeCountTv.setText(likeCount == 0 ? "" : likeCount + "");
                        }
                        else if (dataEvent.type == 6) {
                            adapter.markFollowed();
                        }
                        else if (dataEvent.type == 7) {
                            adapter.markUnfollowed();
                        }
                        //添加一条评论
                        else if (dataEvent.type == 8) {
                            CommentModel commentModel = (CommentModel) dataEvent.data;
                            adapter.addComment(commentModel);
                            if (adapter.getItemCount() >= 2) {
                                mRecyclerView.scrollToPosition(1);
                            } else {
                                mRecyclerView.scrollToPosition(0);
                            }

                            commentCount++;
                            commentTv.setText(commentCount == 0 ? "" : commentCount + "");
                        }
                        //删除一条评论
                        else if (dataEvent.type == 9) {
                            CommentInfo commentInfo = (CommentInfo) dataEvent.data;
                            adapter.removeComment(commentInfo.getPosition(), commentInfo.getCommentId());
                            commentCount--;
                            commentTv.setText(commentCount == 0 ? "" : commentCount + "");
                        }
                        else if(dataEvent.type == 10){
                            CommentInfo commentInfo = (CommentInfo) dataEvent.data;
                            adapter.markCommentLiked(commentInfo.getPosition(), commentInfo.getCommentId());
                        }
                        else if(dataEvent.type == 11){
                            CommentInfo commentInfo = (CommentInfo) dataEvent.data;
                            adapter.markCommentUnliked(commentInfo.getPosition(), commentInfo.getCommentId());
                        }
                        //收藏成功
                        else if (dataEvent.type == 12) {
                            favorited = true;
                            favoriteImageView.setImageResource(favorited ? R.drawable.bottom_favorite_icon : R.drawable.bottom_unfavorite_icon);
                            favoritesCount = favoritesCount + 1;
                            if (favoritesCount == 0) {
                                favoriteTv.setText("");
                            } else {
                                favoriteTv.setText(favoritesCount + "");
                            }

                            ToastUtils.show(AnswerDetailActivity.this, "收藏成功!");
                        }
                        //取消收藏成功
                        else if (dataEvent.type == 13) {
                            favorited = false;
                            favoriteImageView.setImageResource(favorited ? R.drawable.bottom_favorite_icon : R.drawable.bottom_unfavorite_icon);
                            favoritesCount = favoritesCount - 1;
                            if (favoritesCount == 0) {
                                favoriteTv.setText("");
                            } else {
                                favoriteTv.setText(favoritesCount + "");
                            }

                            ToastUtils.show(AnswerDetailActivity.this, "取消收藏成功!");
                        }
                    }
                }));

        addDisposable(((MomentDetailPresenter) viewModel)
                .getErrorObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
                    @Override
                    public void accept(BaseViewModel.ErrorEvent errorEvent) {
                        // Type 0 errors belong to the first load and replace the page with a
                        // CommonView state. Code -2 shows the network error page, codes 2043 and
                        // 2044 show the event's message, and any other code shows the generic
                        // error. All other error types only toast the message.
                        if (errorEvent.type == 0) {
                            if (-2 == errorEvent.code) {
                                mCommonView.showNetError();
                            } else if(2043 == errorEvent.code || 2044 == errorEvent.code){
                                mCommonView.showMessage((String)errorEvent.message);
                            } else {
                                mCommonView.showError();
                            }
                        } else {
                            ToastUtils.show(AnswerDetailActivity.this, errorEvent.message + "");
                        }
                    }
                }));

        addDisposable(((MomentDetailPresenter) viewModel)
                .getLoadingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
                    @Override
                    public void accept(BaseViewModel.LoadingEvent loadingEvent) {
                        // Type 0 shows the full-page loading view only when loading starts; hiding
                        // it is left to showContent or an error state.
                        if (loadingEvent.type == 0) {
                            if (loadingEvent.loading) {
                                mCommonView.showLoading();
                            }
                            loading = loadingEvent.loading;
                        } else if (loadingEvent.type == 1) {
                            // Type 1 stops the swipe spinner only when the refresh ends.
                            if (!loadingEvent.loading) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            loading = loadingEvent.loading;
                        } else if (loadingEvent.type == 2) {
                            // Type 2 shows or hides the adapter's load-more footer.
                            if (loadingEvent.loading) {
                                adapter.showLoadMore();
                            } else {
                                adapter.hideLoadMore();
                            }
                            loading = loadingEvent.loading;
                        } else if (loadingEvent.type == 3 || loadingEvent.type == 8 || loadingEvent.type == 13 || loadingEvent.type == 12) {
                            setLoadingVisible(loadingEvent.loading);
                        }
                    }
                }));
        ((MomentDetailPresenter) viewModel).loadMoment(momentId, answerId);
    }


    private void setListeners() {
        // Retry from the error page repeats the first load with the same ids, so a success arrives
        // again as type 0.
        mCommonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((MomentDetailPresenter) viewModel).loadMoment(momentId, answerId);
            }
        });

        adapter.setListener(new CommentAdapter.MomentAdapterListener() {
            @Override
            public void onFollowClick(String userId) {
                ((MomentDetailPresenter) viewModel).followUser(userId);
            }

            @Override
            public void onUnfollowClick(String userId) {
                confirmCancelFollow(userId);
            }

            // Stamps the moment id onto the adapter-supplied CommentInfo before handing it to the
            // presenter; the matching type 10 or 11 event carries it back.
            @Override
            public void onCommentLike(CommentInfo commentInfo) {
                commentInfo.setId(momentId);
                ((MomentDetailPresenter) viewModel).likeComment(commentInfo);
            }

            @Override
            public void onCommentUnlike(CommentInfo commentInfo) {
                commentInfo.setId(momentId);
                ((MomentDetailPresenter) viewModel).unlikeComment(commentInfo);
            }

            @Override
            public void onCommentClick(int position, CommentModel commentModel) {
                showCommentMenu(position, commentModel);
            }

            @Override
            public void onLikedListClick() {
                LikedListActivity.start(AnswerDetailActivity.this, momentId);
            }

            @Override
            public void onCommentListClick() {
                ArticleCommentActivity.start(AnswerDetailActivity.this, momentId);
            }

            // Same toggle as the bottom bar's like button; both decide from the local liked field,
            // which only data events change.
            @Override
            public void onLikeClick() {
                if (liked) {
                    ((MomentDetailPresenter) viewModel).unlikeMoment(momentId, 0);
                } else {
                    ((MomentDetailPresenter) viewModel).likeMoment(momentId, 0);
                }
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh is refused while any tracked load is running, and the spinner is
                // stopped at once so it does not hang.
                if (loading) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }

                // Without a network, the refresh is dropped with a toast and the spinner is
                // stopped without calling the presenter.
                if (!NetworkUtils.isNetworkAvailable(AnswerDetailActivity.this)) {
                    ToastUtils.show(AnswerDetailActivity.this, R.string.net_error_msg);
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }

                ((MomentDetailPresenter) viewModel).refreshMoment(momentId);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 获取第一个可见view的位置
                int firstItemPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                if (lastFirstVisiblePosition != firstItemPosition) {
                    lastFirstVisiblePosition = firstItemPosition;
                }

                // Once item 0 has scrolled off, the handler returns early, so the toolbar keeps
                // whatever title it last set.
                if (firstItemPosition > 0) {
                    return;
                }

                // The offset is the absolute top of the first child. For example, a top of -250 px
                // gives 250, which passes a 200 px threshold and switches to the moment title.
                View firstVisibleView = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).getChildAt(0);

                if (firstVisibleView != null) {
                    scrollOffset = Math.abs(firstVisibleView.getTop());
                }

                if (scrollOffset < titleScrollThreshold) {
                    titleView.setText("回答详情");
                } else {
                    titleView.setText(title + "");
                }
            }
        });

        moreImageView.setOnClickListener(this);
        likeViewGroup.setOnClickListener(this);
        commentViewGroup.setOnClickListener(this);
        favoriteViewGroup.setOnClickListener(this);

        writeViewGroup.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.moreImageView:
                // The more menu depends on the moment's flags, so it stays closed until a load has
                // delivered one.
                if (moment == null) {
                    return;
                }

                showMoreMenu();
                break;
            case R.id.likeViewGroup:
                if(liked){
                    ((MomentDetailPresenter) viewModel).unlikeMoment(momentId, 0);
                } else {
                    ((MomentDetailPresenter) viewModel).likeMoment(momentId, 0);
                }

                break;
            // Opens the full comment list for this moment in its own activity.
            case R.id.commentViewGroup:
                ArticleCommentActivity.start(this, momentId);
                break;
            case R.id.favoriteViewGroup:
                if (favorited) {
                    ((MomentDetailPresenter) viewModel).unfavorite(momentId, 0);
                } else {
                    ((MomentDetailPresenter) viewModel).favorite(momentId, 0);
                }
                break;
            // Chooses the edit path for the user's own answer and the write path otherwise, both
            // keyed by the moment's question id.
            case R.id.writeViewGroup:
                if(moment.getSelf()){
                    WriteAnswerActivity.startEdit(this, moment.getQuestionId(), momentId);
                } else {
                    WriteAnswerActivity.startWrite(this, moment.getQuestionId());
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set only after a successful load; otherwise the screen finishes with no
        // result set, which Android reports as RESULT_CANCELED.
        if (dataLoaded) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(EXTRA_MOMENT_ID, momentId);
            resultIntent.putExtra(EXTRA_POSITION, position);
            resultIntent.putExtra(EXTRA_COMMENT_COUNT, commentCount);
            resultIntent.putExtra(EXTRA_LIKED, liked);
            resultIntent.putExtra(EXTRA_RESULT_TAG, RESULT_TAG_UPDATED);
            setResult(RESULT_OK, resultIntent);
        }
        finish();
    }

    /**
     * Any AnswerUpdateData on the main thread triggers a refresh; its data then arrives as a type
     * 1 event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnswerUpdate(AnswerUpdateData answerUpdateData) {
        ((MomentDetailPresenter) viewModel).refreshMoment(momentId);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key sets the same result before super runs, once the answer has loaded.
        if (keyCode == KeyEvent.KEYCODE_BACK && dataLoaded) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(EXTRA_MOMENT_ID, momentId);
            resultIntent.putExtra(EXTRA_POSITION, position);
            resultIntent.putExtra(EXTRA_COMMENT_COUNT, commentCount);
            resultIntent.putExtra(EXTRA_LIKED, liked);
            resultIntent.putExtra(EXTRA_RESULT_TAG, RESULT_TAG_UPDATED);
            setResult(RESULT_OK, resultIntent);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 显示更多菜单
     */
    private void showMoreMenu() {
        // Builds the options from the moment's flags. TEXT_DELETE appears only when deletion is
        // allowed, followed by TEXT_REPORT for another user's answer or TEXT_EDIT for one's own.
        // For example, an own deletable answer gives [TEXT_DELETE, TEXT_EDIT].
        List<CharSequence> actions = new ArrayList<>();

        if (moment.getCanDeleted()) {
            actions.add(TEXT_DELETE);
        }

        if (!moment.getSelf()) {
            actions.add(TEXT_REPORT);
        } else {
            actions.add(TEXT_EDIT);
        }

        moreMenu.setItems(new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onItemClick(CharSequence name, int position) {
                String text = name.toString();
                // Dispatch goes by label text rather than index, because the list length varies
                // with the flags.
                if (text.equals(TEXT_DELETE)) {
                    confirmDeleteAnswer();
                }  else if(text.equals(TEXT_REPORT)){
                    showReportDialog(momentId, null);
                } else if(text.equals(TEXT_EDIT)){
                    WriteAnswerActivity.startEdit(AnswerDetailActivity.this, moment.getQuestionId(), momentId);
                }
            }
        }, actions);
        moreMenu.show();
    }

    private void showShareDialog() {
        // Builds a ShareDialog for this moment with a null second id, passing the loaded moment.
        new ShareDialog(this, momentId, null, moment)
                .show();
    }

    private void confirmDeleteAnswer() {
        // Deletion is requested only from the confirm button; the cancel button passes a null
        // listener. Success comes back as a type 3 event.
        DialogUtils.showConfirmDialog(this, "温馨提示", "删除后的回答无法恢复，是否确认删除？", "取消", null, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MomentDetailPresenter) viewModel).deleteMoment(momentId);
            }
        });
    }

    /**
     * 显示评论菜单
     */
    private void showCommentMenu(final int position, final CommentModel commentModel) {
        // Builds the options: TEXT_DELETE when the comment is deletable, TEXT_COMMENT always, and
        // TEXT_REPORT only for another user's comment. For example, a deletable comment by someone
        // else gives [TEXT_DELETE, TEXT_COMMENT, TEXT_REPORT].
        List<CharSequence> actions = new ArrayList<>();

        if (commentModel.getCanDeleted()) {
            actions.add(TEXT_DELETE);
        }

        actions.add(TEXT_COMMENT);

        if (!commentModel.isSelf()) {
            actions.add(TEXT_REPORT);
        }

        // The list position and model captured from the adapter click are what delete and reply
        // use; the menu's own index is ignored.
        commentMenu.setItems(new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onItemClick(CharSequence name, int index) {
                String text = name.toString();
                if (text.equals(TEXT_DELETE)) {
                    confirmDeleteComment(position, commentModel);
                } else if (text.equals(TEXT_COMMENT)) {
                    ArticleCommentActivity.startWithComment(AnswerDetailActivity.this, momentId, commentModel.getId());
                } else if (text.equals(TEXT_REPORT)) {
                    showReportDialog(momentId, commentModel.getId());
                }
            }
        }, actions);
        commentMenu.show();
    }

    private void showReportDialog(String momentId, String commentId) {
        // One ReportDialog is created lazily and reused for answer reports (null comment id) and
        // comment reports alike.
        if (shareDialog == null) {
            shareDialog = new ReportDialog();
        }
        shareDialog.show(this, momentId, commentId);
    }

    /**
     * 确认删除评论
     */
    private void confirmDeleteComment(final int position, final CommentModel commentModel) {
        // The CommentInfo carries the moment id, the adapter position and the comment id; the type
        // 9 event returns it to remove that row.
        DialogUtils.showConfirmDialog(this, "温馨提示", "是否确认删除评论？", "取消", null, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MomentDetailPresenter) viewModel).deleteComment(new CommentInfo(momentId, position, commentModel.getId()));
            }
        });
    }

    private void confirmCancelFollow(String userId) {
        // Unfollowing needs confirmation, while following goes straight to the presenter from the
        // adapter listener.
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
        // Releases the reused ReportDialog and drops the reference after super.onDestroy.
        if (shareDialog != null) {
            shareDialog.release();
            shareDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to UMShareAPI after the base handling, so the share SDK
        // can finish its callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Plain start with no position and no expected result; position stays -1.
     */
    public static void start(Context context, String momentId) {
        Intent intent = new Intent(context, AnswerDetailActivity.class);
        intent.putExtra(EXTRA_MOMENT_ID, momentId);
        context.startActivity(intent);
    }

    /**
     * Starts for a result with the caller's list position, which onBackPressed and onKeyUp echo
     * back.
     */
    public static void startForResult(Activity activity, int requestCode, int position, String momentId) {
        Intent intent = new Intent(activity, AnswerDetailActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_MOMENT_ID, momentId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Launches through the fragment, so the result is delivered to the fragment's onActivityResult
     * rather than the host activity's.
     */
    public static void startFromFragment(Fragment fragment, Context context, int requestCode, int position, String momentId) {
        Intent intent = new Intent(context, AnswerDetailActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_MOMENT_ID, momentId);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getPageTitle() {
        return "心得详情页";
    }

    @Override
    protected boolean shouldUseLightStatusBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        // Layout that must contain every view bound above by @BindView.
        return R.layout.activity_answer_detail_main_layout;
    }
}
