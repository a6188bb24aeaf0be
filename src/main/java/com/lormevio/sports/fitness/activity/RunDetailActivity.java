/*
 * Shows one run moment with its comments, and lets the user like it, comment or reply, delete,
 * share or report it, and follow or unfollow its author. User actions become calls on a
 * MomentDetailPresenter, whose data, error and loading streams come back as numbered events on the
 * main thread. The handlers for those events update the adapter, the bottom comment-and-like bar
 * and the activity's own copies of comment count, like count and liked state. Those copies are
 * returned to the caller as a result on leaving, but only once a load has succeeded. Setup runs in
 * a fixed order: read the intent, build views, subscribe and load, then bind listeners.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.CommentAdapter;
import com.lormevio.sports.fitness.helper.DialogUtils;
import com.lormevio.sports.fitness.widget.ActionSheetDialog;
import com.lormevio.sports.fitness.widget.CommonView;
import com.lormevio.sports.fitness.widget.ReportDialog;
import com.lormevio.sports.fitness.widget.ShareDialog;
import com.pelrorex.tryfits.common.data.RequestDatas.CreateCommentModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.CommentInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.CommentModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentModel;
import com.pelrorex.tryfits.common.net.NetworkUtils;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.ScreenUtils;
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

public class RunDetailActivity extends AbsMVVMBaseActivity implements View.OnClickListener {
    /**
     * Request codes a caller can pass to the start methods below, which hand their int straight to
     * startActivityForResult.
     */
    public final static int REQUEST_DETAIL = 1000;
    public final static int REQUEST_EDIT = 1001;
    public final static int REQUEST_SHARE = 1002;

    /**
     * Values written under EXTRA_RESULT_TAG in the result intent; the result code itself is always
     * RESULT_OK, so callers read this tag to tell a deleted moment from an updated one.
     */
    public final static int RESULT_DELETED = 2000;
    public final static int RESULT_UPDATED = 2001;

    /**
     * Intent extra keys shared by the start methods, handleIntent and the result intents built on
     * exit or on delete.
     */
    public final static String EXTRA_MOMENT_ID = "MomentModel.ID";
    public final static String EXTRA_COMMENT_COUNT = "CommentCount.ID";
    public final static String EXTRA_POSITION = "Position.ID";
    public final static String EXTRA_LIKED = "Liked.ID";
    public final static String EXTRA_RESULT_TAG = "ResultTag.ID";

    @BindView(R.id.mCommonView)
    CommonView mCommonView;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.mSwipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.moreImageView)
    ImageView moreImageView;

    @BindView(R.id.commentAndLikeViewGroup)
    View commentAndLikeViewGroup;

    @BindView(R.id.commentViewGroup)
    View commentViewGroup;
    @BindView(R.id.commentTv)
    TextView commentTv;
    @BindView(R.id.commentEdit)
    EditText commentEdit;
    @BindView(R.id.sendTv)
    View sendTv;
    @BindView(R.id.likeViewGroup)
    View likeViewGroup;
    @BindView(R.id.likeImageView)
    ImageView likeImageView;
    @BindView(R.id.likeCountTv)
    TextView likeCountTv;

    /**
     * Created in initViews; the data handlers and bindListeners both use it, so neither may run
     * before initViews.
     */
    private CommentAdapter adapter;
    private String momentId = null;
    /**
     * An empty or null value means no comment was targeted; a non-empty value makes a fresh load
     * scroll to list position 1.
     */
    private String commentId = "";
    /**
     * Position of this moment in the caller's list; it is only echoed back in the update result,
     * and is -1 when no position was passed.
     */
    private int position = -1;
    /**
     * Set by the first moment-load event and reset on a new intent; the back key and onBackPressed
     * return an update result only while it is true.
     */
    private boolean dataLoaded = false;
    /**
     * Shared guard between loading events, pull-to-refresh and scroll-to-load-more, so that only
     * one of these requests runs at a time.
     */
    private boolean loading = false;
    private MomentModel moment;
    /**
     * Local counters mirror the moment's server values and then move by one on each like, unlike,
     * add or delete event, without reloading the moment.
     */
    private int commentCount;
    private int likeCount;
    private boolean liked;
    private ActionSheetDialog moreMenu;
    private ActionSheetDialog commentMenu;
    private ReportDialog reportDialog;

    /**
     * Non-null only while replying; the next send passes its id as the parent of the new comment.
     */
    private CommentModel replyTo = null;

    /**
     * The base class receives the presenter built by createPresenter, which subclasses can
     * override to supply a different presenter.
     */
    @Override
    protected BaseViewModel createViewModel() {
        return createPresenter();
    }

    protected MomentDetailPresenter createPresenter() {
        return new MomentDetailPresenter(this);
    }

    /**
     * handleIntent must come first because subscribeData immediately loads the moment from
     * momentId and commentId, and bindListeners needs the adapter built in initViews.
     */
    @Override
    protected void initData() {
        handleIntent(getIntent());
        initViews();
        subscribeData();
        bindListeners();
    }

    /**
     * The stored ids change here and the moment they name is loaded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        // Cleared so that leaving before the new moment arrives does not report the previous
        // moment's counts as an update.
        dataLoaded = false;
        ((MomentDetailPresenter) viewModel).loadMoment(momentId, commentId);
    }

    /**
     * Reads the moment id and list position from extras; a deep link whose host is runMoment
     * replaces the id. commentId is only replaced when such a link is present, otherwise it keeps
     * its earlier value.
     */
    @Override
    protected void handleIntent(Intent intent) {
        momentId = intent.getStringExtra(EXTRA_MOMENT_ID);
        position = intent.getIntExtra(EXTRA_POSITION, -1);
        Uri uri = intent.getData();
        // getQueryParameter returns null for a missing parameter, so commentId can become null
        // here; the null check in the load handler covers that case.
        if (uri != null && "runMoment".equals(uri.getHost())) {
            momentId = uri.getQueryParameter("id");
            commentId = uri.getQueryParameter("commentId");
        }
    }

    /**
     * Sets the title, the list and its adapter, and the two action sheets that showMoreMenu and
     * showCommentMenu fill with items each time they open.
     */
    private void initViews() {
        setTitle("动态详情");
        moreImageView.setImageResource(R.drawable.black_more_icon);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.text_color_black);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);

        // 禁止item改变动画
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        // The cast works because the RecyclerView's default item animator is a SimpleItemAnimator.
        itemAnimator.setSupportsChangeAnimations(false);

        adapter = new CommentAdapter(this);
        mRecyclerView.setAdapter(adapter);

        moreMenu = new ActionSheetDialog(this);
        commentMenu = new ActionSheetDialog(this);

        // Starts with the keyboard hidden so the bottom comment-and-like bar is visible when the
        // page opens.
        NetworkUtils.hideKeyboard(this, commentEdit);
    }

    /**
     * Subscribes to the presenter's data, error and loading streams, each switched to the main
     * thread and registered through addDisposable, and then starts the first load.
     */
    private void subscribeData() {
        // viewModel is replaced by a new presenter before subscribing, so the three subscriptions
        // and every later call in this activity go to this instance.
        viewModel = createPresenter();
        // Data events are told apart by type number; every branch runs on the main thread because
        // of observeOn, so it may touch views directly.
        addDisposable(((MomentDetailPresenter) viewModel).getDataObservable().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.DataEvent>() {
                    @Override
                    public void accept(BaseViewModel.DataEvent dataEvent) {
                        // Type 0 is a full load: it installs the moment in the adapter, copies its
                        // counts, marks dataLoaded, swaps the page state to content and fills the
                        // bottom bar.
                        if (dataEvent.type == 0) {
                            MomentModel moment = (MomentModel) dataEvent.data;
                            RunDetailActivity.this.moment = moment;
                            adapter.setMoment(RunDetailActivity.this.moment);
                            // Scrolling to position 1 needs at least two items; with fewer the
                            // list stays at 0. For example, a list with 6 items goes to 1, and a
                            // list with 1 item stays at 0.
                            if (commentId != null && !commentId.equals("")) {
                                mRecyclerView.scrollToPosition(adapter.getItemCount() >= 2 ? 1 : 0);
                            }
                            dataLoaded = true;
                            commentCount = RunDetailActivity.this.moment.getCommentCount();
                            liked = RunDetailActivity.this.moment.getLiked();
                            likeCount = RunDetailActivity.this.moment.getLikeCount();
                            mCommonView.showContent();

                            // A zero count shows as an empty label rather than "0"; for example,
                            // 12 comments show "12".
                            commentTv.setText(commentCount == 0 ? "" : commentCount + "");
                            likeImageView.setImageResource(liked ? R.drawable.detail_like_icon : R.drawable.detail_unlike_icon);
                            likeCountTv.setText(likeCount == 0 ? "" : likeCount + "");
                        } else if (dataEvent.type == 1) {
                            // Type 1 matches type 0 but calls updateMoment, and neither touches
                            // dataLoaded nor scrolls.
                            MomentModel moment = (MomentModel) dataEvent.data;
                            RunDetailActivity.this.moment = moment;
                            adapter.updateMoment(RunDetailActivity.this.moment);
                            commentCount = RunDetailActivity.this.moment.getCommentCount();
                            liked = RunDetailActivity.this.moment.getLiked();
                            likeCount = RunDetailActivity.this.moment.getLikeCount();
                            mCommonView.showContent();

                            commentTv.setText(commentCount == 0 ? "" : commentCount + "");
                            likeImageView.setImageResource(liked ? R.drawable.detail_like_icon : R.drawable.detail_unlike_icon);
                            likeCountTv.setText(likeCount == 0 ? "" : likeCount + "");
                        } else if (dataEvent.type == 2) {
                            // Type 2 refreshes only the adapter's copy of the moment; the local
                            // counters and the bottom bar are left unchanged.
                            MomentModel moment = (MomentModel) dataEvent.data;
                            adapter.refreshMoment(moment);
                        } else if (dataEvent.type == 3) {
                            // Type 3 follows a confirmed delete and returns RESULT_DELETED with
                            // the moment id, then closes the page.
                            Intent data = new Intent();
                            data.putExtra(EXTRA_RESULT_TAG, RESULT_DELETED);
                            data.putExtra(EXTRA_MOMENT_ID, momentId);
                            setResult(RESULT_OK, data);
                            finish();
                        } else if (dataEvent.type == 4) {
                            // Types 4 and 5 change the like state and move the local like count by
                            // one, so 7 likes become 8 on a like and 6 on an unlike.
                            adapter.markLiked();
                            liked = true;

                            likeImageView.setImageResource(liked ? R.drawable.detail_like_icon : R.drawable.detail_unlike_icon);
                            likeCount += 1;
                            likeCountTv.setText(likeCount == 0 ? "" : likeCount + "");
                        } else if (dataEvent.type == 5) {
                            adapter.markUnliked();
                            liked = false;

                            likeImageView.setImageResource(liked ? R.drawable.detail_like_icon : R.drawable.detail_unlike_icon);
                            likeCount -= 1;
                            likeCountTv.setText(likeCount == 0 ? "" : likeCount + "");
                        } else if (dataEvent.type == 6) {
                            // Types 6 and 7 only change the follow mark shown by the adapter.
                            adapter.markFollowed();
                        } else if (dataEvent.type == 7) {
                            adapter.markUnfollowed();
                        } else if (dataEvent.type == 8) {
                            // Type 8 inserts the new comment, scrolls to position 1 as a fresh
                            // load does, hides the keyboard and adds one to the comment count.
                            CommentModel comment = (CommentModel) dataEvent.data;
                            adapter.addComment(comment);

                            mRecyclerView.scrollToPosition(adapter.getItemCount() >= 2 ? 1 : 0);
                            NetworkUtils.hideKeyboard(RunDetailActivity.this, commentEdit);

                            commentCount += 1;
                            commentTv.setText(commentCount == 0 ? "" : commentCount + "");
                        } else if (dataEvent.type == 9) {
                            // Type 9 removes the comment found by its position and id and lowers
                            // the comment count by one.
                            CommentInfo comment = (CommentInfo) dataEvent.data;
                            adapter.removeComment(comment.getPosition(), comment.getCommentId());

                            commentCount -= 1;
                            commentTv.setText(commentCount == 0 ? "" : commentCount + "");
                        } else if (dataEvent.type == 10) {
                            // Types 10 and 11 mark one comment, found by position and id, as liked
                            // or unliked.
                            CommentInfo info = (CommentInfo) dataEvent.data;
                            adapter.markCommentLiked(info.getPosition(), info.getCommentId());
                        } else if (dataEvent.type == 11) {
                            CommentInfo info = (CommentInfo) dataEvent.data;
                            adapter.markCommentUnliked(info.getPosition(), info.getCommentId());
                        }
                    }
                }));

        // Error type 0 belongs to the page load and drives the full-page state view; every other
        // error type only shows its message as a toast.
        addDisposable(((MomentDetailPresenter) viewModel).getErrorObservable().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
                    @Override
                    public void accept(BaseViewModel.ErrorEvent errorEvent) {
                        if (errorEvent.type == 0) {
                            // Code -2 shows the network-error view, and codes 2043 and 2044 show
                            // the server's message. Any other code shows the generic error view.
                            if (-2 == errorEvent.code) {
                                mCommonView.showNetError();
                            } else if (2043 != errorEvent.code && 2044 != errorEvent.code) {
                                mCommonView.showError();
                            } else {
                                mCommonView.showMessage(errorEvent.message);
                            }
                        } else {
                            ToastUtils.show(RunDetailActivity.this, errorEvent.message + "");
                        }
                    }
                }));

        // Loading type 0 shows the page loading view only when loading starts, since the later
        // content or error event replaces it. Every branch except types 3 and 8 copies the flag
        // into the shared loading field.
        addDisposable(((MomentDetailPresenter) viewModel).getLoadingObservable().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
                    @Override
                    public void accept(BaseViewModel.LoadingEvent loadingEvent) {
                        if (loadingEvent.type == 0) {
                            if (loadingEvent.loading) mCommonView.showLoading();
                            loading = loadingEvent.loading;
                        } else if (loadingEvent.type == 1) {
                            // Type 1 belongs to pull-to-refresh; only its end is handled, which
                            // stops the spinner that the refresh gesture started.
                            if (!loadingEvent.loading) mSwipeRefreshLayout.setRefreshing(false);
                            loading = loadingEvent.loading;
                        } else if (loadingEvent.type == 2) {
                            // Type 2 belongs to loading more comments and shows or hides the
                            // adapter's load-more row; its end also clears the flag that the
                            // scroll listener set.
                            if (loadingEvent.loading) {
                                adapter.showLoadMore();
                            } else {
                                adapter.hideLoadMore();
                            }
                            loading = loadingEvent.loading;
                        } else if (loadingEvent.type == 3 || loadingEvent.type == 8) {
                            // Types 3 and 8 only toggle the general loading indicator and leave
                            // the loading field alone, so they do not block refresh or load more.
                            setLoadingVisible(loadingEvent.loading);
                        }
                    }
                }));

        ((MomentDetailPresenter) viewModel).loadMoment(momentId, commentId);
    }

    /**
     * Wires layout, reload, adapter, refresh, scroll, click and touch listeners; each one calls
     * into the presenter held in viewModel.
     */
    private void bindListeners() {
        // The status bar and navigation bar heights are subtracted below so that only the space
        // taken by the keyboard remains.
        final int keyHeight = ScreenUtils.getStatusBarHeight(this) + ScreenUtils.getNavigationBarHeight(this);
        final View root = findViewById(R.id.activityRoot);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // For example, a root view 1920 px tall, an activity root of 1100 px and 189 px of
                // system bars give 631 px, which is above 150 px (50 dp at density 3), so the bar
                // is hidden.
                int heightDiff = root.getRootView().getHeight() - root.getHeight() - keyHeight;
                // 高度差超过50dp视为软键盘弹出
                if (heightDiff > DensityUtils.dp2px(RunDetailActivity.this, 50.0F)) {
                    commentAndLikeViewGroup.setVisibility(View.GONE);
                } else {
                    // When the keyboard closes with text still typed, the draft and any reply
                    // target are discarded and the hint goes back to the default.
                    if (!NetworkUtils.isEmpty(commentEdit)) {
                        replyTo = null;
                        commentEdit.setText("");
                        commentEdit.setHint("写评论");
                    }
                    commentAndLikeViewGroup.setVisibility(View.VISIBLE);
                }
            }
        });

        // The retry action on the error view repeats the first load with the same ids.
        mCommonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((MomentDetailPresenter) viewModel).loadMoment(momentId, commentId);
            }
        });

        // Adapter callbacks come from the moment header and from comment rows; follow is sent at
        // once, but unfollow first asks for confirmation.
        adapter.setListener(new CommentAdapter.MomentAdapterListener() {
            @Override
            public void onFollowClick(String userId) {
                ((MomentDetailPresenter) viewModel).followUser(userId);
            }

            @Override
            public void onUnfollowClick(String userId) {
                confirmCancelFollow(userId);
            }

            @Override
            public void onCommentLike(CommentInfo info) {
                // The adapter's info carries the row position and comment id; the moment id is
                // filled in here before it goes to the presenter.
                info.setId(momentId);
                ((MomentDetailPresenter) viewModel).likeComment(info);
            }

            @Override
            public void onCommentUnlike(CommentInfo info) {
                info.setId(momentId);
                ((MomentDetailPresenter) viewModel).unlikeComment(info);
            }

            @Override
            public void onCommentClick(final int position, final CommentModel comment) {
                showCommentMenu(position, comment);
            }

            @Override
            public void onLikedListClick() {
                LikedListActivity.start(RunDetailActivity.this, momentId);
            }

            @Override
            public void onLikeClick() {
                // Chooses unlike or like from the local flag, which only changes when the
                // presenter reports success through type 4 or 5.
                if (liked) {
                    ((MomentDetailPresenter) viewModel).unlikeMoment(momentId, 0);
                } else {
                    ((MomentDetailPresenter) viewModel).likeMoment(momentId, 0);
                }
            }
        });

        // The refresh gesture starts the spinner itself, so both early returns must stop it, or it
        // would keep spinning.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (RunDetailActivity.this.loading) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(RunDetailActivity.this)) {
                    ToastUtils.show(RunDetailActivity.this, R.string.net_error_msg);
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                ((MomentDetailPresenter) viewModel).refreshMoment(momentId);
            }
        });

        // Loads the next page of comments when a scroll settles with the last item visible and no
        // other request running.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each early return skips paging: while finishing, when offline, or when the
                // adapter has no last comment id to page from.
                if (isFinishing()) return;
                if (!NetworkUtils.isNetworkAvailable(RunDetailActivity.this))
                    return;
                if (adapter.getLastCommentId() == null) return;
                LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                int lastItemPosition = manager.findLastVisibleItemPosition();

                // 判断是否到达底部
                if (!adapter.isAllLoaded() && !mSwipeRefreshLayout.isRefreshing() && !loading) {
                    // The last item is visible when its index plus one equals the item count; for
                    // example, index 11 of 12 items.
                    if (lastItemPosition + 1 == adapter.getItemCount()) {
                        // The flag is set here, before any loading event arrives, so further
                        // scroll events cannot send the same request twice.
                        RunDetailActivity.this.loading = true;
                        ((MomentDetailPresenter) viewModel).loadMoreComments(momentId, adapter.getLastCommentId());
                    }
                }
            }
        });

        moreImageView.setOnClickListener(this);
        sendTv.setOnClickListener(this);
        likeViewGroup.setOnClickListener(this);

        commentViewGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touches anywhere on the comment group are passed to the edit field, which lets
                // the whole area focus it; the field's return value is passed on as handled or
                // not.
                return commentEdit.onTouchEvent(motionEvent);
            }
        });
    }

    /**
     * The more menu waits until a moment is loaded, because its items depend on the moment's
     * flags.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.moreImageView:
                if (moment != null) {
                    showMoreMenu();
                }
                break;
            case R.id.sendTv:
                // Blank input is rejected with a toast and no request is sent.
                if (NetworkUtils.isEmpty(commentEdit)) {
                    ToastUtils.show(this, "评论内容不能为空!");
                    return;
                }
                // The comment text and the reply target's id, or null for a top-level comment, are
                // packed into one request.
                String commentValue = commentEdit.getText().toString();
                ((MomentDetailPresenter) viewModel).createComment(momentId, new CreateCommentModel(commentValue, (replyTo != null) ? replyTo.getId() : null));
                // The reply target and text are cleared straight after sending, without waiting
                // for the result; the new comment arrives later as data event type 8.
                replyTo = null;
                commentEdit.setText("");
                commentEdit.setHint("写评论");
                break;
            case R.id.likeViewGroup:
                if (liked) {
                    ((MomentDetailPresenter) viewModel).unlikeMoment(momentId, 0);
                } else {
                    ((MomentDetailPresenter) viewModel).likeMoment(momentId, 0);
                }
                break;
        }
    }

    /**
     * Without a successful load the activity closes with no result set here; otherwise the caller
     * gets the moment id, list position, comment count and liked state tagged RESULT_UPDATED.
     */
    @Override
    public void onBackPressed() {
        if (dataLoaded) {
            Intent data = new Intent();
            data.putExtra(EXTRA_MOMENT_ID, momentId);
            data.putExtra(EXTRA_POSITION, position);
            data.putExtra(EXTRA_COMMENT_COUNT, commentCount);
            data.putExtra(EXTRA_LIKED, liked);
            data.putExtra(EXTRA_RESULT_TAG, RESULT_UPDATED);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // This runs before super.onKeyUp, which goes on to onBackPressed for BACK. The update
        // result is set only once dataLoaded is true.
        if (keyCode == KeyEvent.KEYCODE_BACK && dataLoaded) {
            // The extras and tag match those set in onBackPressed, so both exit paths return the
            // same data.
            Intent data = new Intent();
            data.putExtra(EXTRA_MOMENT_ID, momentId);
            data.putExtra(EXTRA_POSITION, position);
            data.putExtra(EXTRA_COMMENT_COUNT, commentCount);
            data.putExtra(EXTRA_LIKED, liked);
            data.putExtra(EXTRA_RESULT_TAG, RESULT_UPDATED);
            setResult(RESULT_OK, data);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Builds the items again on every open: delete only when the moment allows it, share always,
     * and report only for someone else's moment.
     */
    private void showMoreMenu() {
        List<CharSequence> menuList = new ArrayList<>();
        if (moment.getCanDeleted()) {
            menuList.add("删除");
        }
        menuList.add("分享");
        if (!moment.getSelf()) {
            menuList.add("举报");
        }

        moreMenu.setItems(new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onItemClick(CharSequence value, int id) {
                String text = value.toString();
                // Items are matched by their label text, so these strings must stay the same as
                // those added to menuList above.
                if (text.equals("删除"))
                    confirmDeleteMoment();
                else if (text.equals("分享"))
                    shareMoment();
                else if (text.equals("举报"))
                    showReportDialog(momentId, null);
            }
        }, menuList);

        // The keyboard is hidden first so the action sheet is not shown above it.
        NetworkUtils.hideKeyboard(this, commentEdit);
        moreMenu.show();
    }

    /**
     * The share dialog gets the moment id and the whole loaded moment; the null argument is passed
     * as it stands.
     */
    private void shareMoment() {
        new ShareDialog(this, momentId, null, moment).show();
    }

    /**
     * Works like showMoreMenu for one comment: delete only when allowed, reply always, and report
     * only for someone else's comment, with the row position kept for the follow-up call.
     */
    private void showCommentMenu(final int position, final CommentModel comment) {
        List<CharSequence> menuList = new ArrayList<>();
        if (comment.getCanDeleted()) {
            menuList.add("删除");
        }
        menuList.add("评论");
        if (!comment.isSelf()) {
            menuList.add("举报");
        }

        commentMenu.setItems(new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onItemClick(CharSequence value, int id) {
                String text = value.toString();
                if (text.equals("删除"))
                    confirmDeleteComment(position, comment);
                else if (text.equals("评论"))
                    replyToComment(position, comment);
                else if (text.equals("举报"))
                    showReportDialog(momentId, comment.getId());
            }
        }, menuList);

        NetworkUtils.hideKeyboard(this, commentEdit);
        commentMenu.show();
    }

    /**
     * One ReportDialog is created on first use and reused; passing a null comment id reports the
     * moment itself.
     */
    private void showReportDialog(String momentId, String commentId) {
        if (reportDialog == null) {
            reportDialog = new ReportDialog();
        }
        reportDialog.show(this, momentId, commentId);
    }

    /**
     * Records the reply target, puts the author's name in the hint and opens the keyboard.
     */
    private void replyToComment(final int position, CommentModel comment) {
        this.replyTo = comment;
        commentEdit.setHint("回复: " + comment.getUserName());
        NetworkUtils.showKeyboard(this, commentEdit);
        // After a 200 ms timer, the tapped comment's row is scrolled into view on the main thread;
        // the timer is registered with addDisposable.
        addDisposable(Flowable.timer(200L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        mRecyclerView.scrollToPosition(position);
                    }
                }));
    }

    /**
     * The presenter is called only from the confirm button; the cancel button has no listener.
     * Success arrives as data event type 3.
     */
    private void confirmDeleteMoment() {
        DialogUtils.showConfirmDialog(this, "温馨提示", "是否确定删除该条动态？", "取消", null, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MomentDetailPresenter) viewModel).deleteMoment(momentId);
            }
        });
    }

    /**
     * The delete request carries the moment id, row position and comment id, so the type 9 handler
     * can remove the right row.
     */
    private void confirmDeleteComment(final int position, final CommentModel comment) {
        DialogUtils.showConfirmDialog(this, "温馨提示", "是否确认删除评论？", "取消", null, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MomentDetailPresenter) viewModel).deleteComment(new CommentInfo(momentId, position, comment.getId()));
            }
        });
    }

    /**
     * Unfollowing needs this confirmation, unlike following, and success arrives as data event
     * type 7.
     */
    private void confirmCancelFollow(final String userId) {
        DialogUtils.showConfirmDialog(this, "温馨提示", "是否确认取消关注", "取消", null, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MomentDetailPresenter) viewModel).unfollowUser(userId);
            }
        });
    }

    /**
     * The lazily created report dialog is released and cleared when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reportDialog != null) {
            reportDialog.release();
            reportDialog = null;
        }
    }

    /**
     * Activity results are forwarded to the UMShareAPI so that a share started from ShareDialog
     * can receive its callback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Plain launch with no result expected; position stays at its default of -1.
     */
    public static void start(Context context, String momentId) {
        Intent intent = new Intent(context, RunDetailActivity.class);
        intent.putExtra(EXTRA_MOMENT_ID, momentId);
        context.startActivity(intent);
    }

    /**
     * The int named resultCode is passed as the request code; position is only echoed back in the
     * update result.
     */
    public static void start(Activity activity, int resultCode, int position, String momentId) {
        Intent intent = new Intent(activity, RunDetailActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_MOMENT_ID, momentId);
        activity.startActivityForResult(intent, resultCode);
    }

    /**
     * Same as the Activity form, but the result is delivered to the given fragment's
     * onActivityResult.
     */
    public static void start(Fragment fragment, Context context, int resultCode, int position,
                             String momentId) {
        Intent intent = new Intent(context, RunDetailActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_MOMENT_ID, momentId);
        fragment.startActivityForResult(intent, resultCode);
    }

    /**
     * Page name supplied to the base activity.
     */
    @Override
    protected String getPageTitle() {
        return "跑步动态详情页";
    }

    /**
     * Layout that holds the views bound above, including the activityRoot used for keyboard
     * detection.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_run_detail_main_layout;
    }
}
