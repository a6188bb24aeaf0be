/*
 * Shows one moment with its comment list and lets the user like it, comment on it, reply to
 * comments, follow the author, report, share or delete, all through a MomentDetailPresenter.
 * Startup reads the moment id from the intent extras or a "moment" deep-link URI, builds the
 * views, subscribes to the presenter's data, error and loading streams, asks for the moment and
 * then wires the listeners. Each user action becomes a presenter call, and the matching numbered
 * data event updates the adapter, the like and comment counters and the bottom bar. The shared
 * loading flag blocks overlapping pull-to-refresh and load-more requests. On back, the loaded
 * state is returned to the caller as an activity result.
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

/**
 * Relies on the base activity calling createViewModel and then initData, and on addDisposable to
 * hold every Rx subscription made here.
 */
public class ActionDetailActivity extends AbsMVVMBaseActivity implements View.OnClickListener {

    /**
     * Request codes for callers that start this screen for a result; none of them is read in this
     * class.
     */
    public static final int REQUEST_CODE_DETAIL = 1000;
    public static final int REQUEST_CODE_COMMENT = 1001;
    public static final int REQUEST_CODE_REPORT = 1002;
    /**
     * Result tags go in EXTRA_RESULT_TAG while the result code itself is always RESULT_OK, so
     * callers must read the tag to tell a deletion from an update.
     */
    public static final int RESULT_MOMENT_DELETED = 2000;
    public static final int RESULT_MOMENT_UPDATED = 2001;

    /**
     * Keys for both the launch intent and the result intent; EXTRA_MOMENT_ID and EXTRA_POSITION
     * are read at launch and written back on the way out.
     */
    public static final String EXTRA_MOMENT_ID = "MomentModel.ID";
    public static final String EXTRA_COMMENT_COUNT = "CommentCount.ID";
    public static final String EXTRA_POSITION = "Position.ID";
    public static final String EXTRA_LIKED = "Liked.ID";
    public static final String EXTRA_RESULT_TAG = "ResultTag.ID";

    /**
     * View bindings below are filled by ButterKnife from the layout returned by getLayoutId, so
     * they are usable once initData runs.
     */
    @BindView(R.id.mSwipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.commentEdit)
    EditText commentEdit;
    @BindView(R.id.sendTv)
    View sendTv;
    @BindView(R.id.mCommonView)
    CommonView mCommonView;
    @BindView(R.id.moreImageView)
    ImageView moreImageView;
    @BindView(R.id.commentTv)
    TextView commentTv;
    @BindView(R.id.commentViewGroup)
    View commentViewGroup;
    /**
     * Bottom bar with the comment and like counters; the keyboard listener hides it while the
     * keyboard is up.
     */
    @BindView(R.id.commentAndLikeViewGroup)
    View commentAndLikeViewGroup;
    @BindView(R.id.likeImageView)
    ImageView likeImageView;
    @BindView(R.id.likeCountTv)
    TextView likeCountTv;
    @BindView(R.id.likeViewGroup)
    View likeViewGroup;
    private CommentAdapter momentAdapter;
    /**
     * Two separate sheets so the moment menu and the comment menu each keep their own items and
     * listener.
     */
    private ActionSheetDialog momentMenu;
    private ActionSheetDialog commentMenu;
    /**
     * Last moment delivered by a type 0 or type 1 event; null until the first load and again right
     * after onNewIntent, which is why the more button checks it.
     */
    private MomentModel moment;
    private String momentId = null;
    /**
     * Empty means no comment to jump to; a deep link without a commentId parameter sets it to
     * null, and the type 0 handler treats both as no target.
     */
    private String commentId = "";
    /**
     * Local counters seeded from the moment on each load or refresh, then adjusted by one on each
     * like, unlike, add or delete event, so the bar updates without a reload.
     */
    private int commentCount;
    private int likeCount;
    private boolean liked;
    /**
     * Caller's list index, passed back unchanged in the result; stays -1 when startMoment or a
     * deep link is used.
     */
    private int position = -1;
    /**
     * Set only after the first type 0 event; until then back navigation returns no result.
     */
    private boolean dataLoaded = false;
    /**
     * Shared by the loading events, the refresh listener and the scroll listener; the scroll
     * listener also sets it to true itself before loading more.
     */
    private boolean loading = false;
    /**
     * Comment being replied to; its id becomes the parent id of the next comment sent, and it is
     * reset whenever the input is cleared.
     */
    private CommentModel replyTarget = null;
    private ReportDialog reportDialog;

    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    /**
     * Separate factory so both createViewModel and bindViewModel build the presenter in one place.
     */
    protected MomentDetailPresenter newViewModel() {
        return new MomentDetailPresenter(this);
    }

    @Override
    protected void initData() {
        // readIntent must run first because bindViewModel starts the load with momentId and
        // commentId.
        readIntent(getIntent());
        initViews();
        bindViewModel();
        setListeners();
    }

    /**
     * The activity is reused for a new moment, so the loaded flag and moment are reset before
     * loading; until the new type 0 event arrives, back returns no result and the more button does
     * nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntent(intent);
        dataLoaded = false;
        moment = null;
        ((MomentDetailPresenter) viewModel).loadMoment(momentId, commentId);
    }

    /**
     * Extras first, then a deep link whose host is "moment" replaces momentId and commentId with
     * its id and commentId query parameters; a missing parameter gives null.
     */
    private void readIntent(Intent intent) {
        momentId = intent.getStringExtra(EXTRA_MOMENT_ID);
        position = intent.getIntExtra(EXTRA_POSITION, -1);

        Uri data = intent.getData();
        if (data != null && "moment".equals(data.getHost())) {
            momentId = data.getQueryParameter("id");
            commentId = data.getQueryParameter("commentId");
        }
    }

    private void initViews() {
        // Toolbar title for this screen.
        setToolbarTitle("动态详情");
        moreImageView.setImageResource(R.drawable.black_more_icon);
        // 设置颜色
        mSwipeRefreshLayout.setColorSchemeResources(R.color.text_color_black);
        // 创建一个线性布局管理器
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // 创建并设置Adapter
        momentAdapter = new CommentAdapter(this);
        mRecyclerView.setAdapter(momentAdapter);

        momentMenu = new ActionSheetDialog(this);
        commentMenu = new ActionSheetDialog(this);
        // Starts with the keyboard closed so the bottom bar is visible when the screen opens.
        NetworkUtils.hideKeyboard(this, commentEdit);
    }

    /**
     * Replaces the view model with a fresh presenter before subscribing, so the streams observed
     * here and every later viewModel call use the same instance.
     */
    private void bindViewModel() {
        viewModel = newViewModel();
        // Data events are handled on the main thread because each branch touches views; the
        // integer type picks the branch.
        addDisposable(((MomentDetailPresenter) viewModel).getDataObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.DataEvent>() {
                    @Override
                    public void accept(BaseViewModel.DataEvent de) {
                        if (de.type == 0) {
                            MomentModel moment = (MomentModel) de.data;
                            ActionDetailActivity.this.moment = moment;
                            momentAdapter.setMoment(moment);
                            // With a target comment from a deep link, jump to index 1, the first
                            // row after the moment, if there are at least two rows; for example
                            // three rows scroll to 1 and one row stays at 0.
                            if (commentId != null && !commentId.equals("")) {
                                mRecyclerView.scrollToPosition(momentAdapter.getItemCount() >= 2 ? 1 : 0);
                            }
                            dataLoaded = true;
                            commentCount = ActionDetailActivity.this.moment.getCommentCount();
                            liked = ActionDetailActivity.this.moment.getLiked();
                            likeCount = ActionDetailActivity.this.moment.getLikeCount();
                            mCommonView.showContent();
                            // A count of zero shows an empty label instead of "0"; the same rule
                            // is used for every counter update below.
                            commentTv.setText(commentCount == 0 ? "" : "" + commentCount);
                            likeImageView.setImageResource(liked ? R.drawable.detail_like_icon : R.drawable.detail_unlike_icon);
                            likeCountTv.setText(likeCount == 0 ? "" : "" + likeCount);
                        } else if (de.type == 1) {
                            // Type 1 does the same as type 0 through refreshMoment but neither
                            // scrolls to a comment nor sets dataLoaded.
                            MomentModel moment = (MomentModel) de.data;
                            ActionDetailActivity.this.moment = moment;
                            momentAdapter.refreshMoment(moment);
                            commentCount = ActionDetailActivity.this.moment.getCommentCount();
                            liked = ActionDetailActivity.this.moment.getLiked();
                            likeCount = ActionDetailActivity.this.moment.getLikeCount();
                            mCommonView.showContent();
                            commentTv.setText(commentCount == 0 ? "" : "" + commentCount);
                            likeImageView.setImageResource(liked ? R.drawable.detail_like_icon : R.drawable.detail_unlike_icon);
                            likeCountTv.setText(likeCount == 0 ? "" : "" + likeCount);
                        } else if (de.type == 2) {
                            // Type 2 only hands the moment to the adapter's updateMoment, without
                            // touching this class's counters or fields.
                            MomentModel moment = (MomentModel) de.data;
                            momentAdapter.updateMoment(moment);
                        } else if (de.type == 3) {
                            // Type 3 closes the screen with the deleted tag so the caller can drop
                            // the moment by id.
                            Intent data = new Intent();
                            data.putExtra(EXTRA_RESULT_TAG, RESULT_MOMENT_DELETED);
                            data.putExtra(EXTRA_MOMENT_ID, momentId);
                            setResult(RESULT_OK, data);
                            finish();
                        } else if (de.type == 4) {
                            // Types 4 and 5 change the counter by one locally instead of
                            // reloading; the liked field they set decides whether the next tap
                            // likes or unlikes.
                            momentAdapter.markLiked();
                            liked = true;
                            likeImageView.setImageResource(liked ? R.drawable.detail_like_icon : R.drawable.detail_unlike_icon);
                            likeCount = likeCount + 1;
                            likeCountTv.setText(likeCount == 0 ? "" : "" + likeCount);
                        } else if (de.type == 5) {
                            momentAdapter.markUnliked();
                            liked = false;
                            likeImageView.setImageResource(liked ? R.drawable.detail_like_icon : R.drawable.detail_unlike_icon);
                            likeCount = likeCount - 1;
                            likeCountTv.setText(likeCount == 0 ? "" : "" + likeCount);
                        } else if (de.type == 6) {
                            momentAdapter.markFollowed();
                        } else if (de.type == 7) {
                            momentAdapter.markUnfollowed();
                        } else if (de.type == 8) {
                            // Type 8 inserts the new comment and scrolls to index 1 when there are
                            // at least two rows, then closes the keyboard.
                            CommentModel comment = (CommentModel) de.data;
                            momentAdapter.addComment(comment);
                            mRecyclerView.scrollToPosition(momentAdapter.getItemCount() >= 2 ? 1 : 0);
                            NetworkUtils.hideKeyboard(ActionDetailActivity.this, commentEdit);
                            commentCount = commentCount + 1;
                            commentTv.setText(commentCount == 0 ? "" : "" + commentCount);
                        } else if (de.type == 9) {
                            // Types 9 to 11 carry a CommentInfo with the adapter position and
                            // comment id, as built in confirmDeleteComment or handed over by the
                            // adapter callbacks.
                            CommentInfo info = (CommentInfo) de.data;
                            momentAdapter.removeComment(info.getPosition(), info.getCommentId());
                            commentCount = commentCount - 1;
                            commentTv.setText(commentCount == 0 ? "" : "" + commentCount);
                        } else if (de.type == 10) {
                            CommentInfo info = (CommentInfo) de.data;
                            momentAdapter.markCommentLiked(info.getPosition(), info.getCommentId());
                        } else if (de.type == 11) {
                            CommentInfo info = (CommentInfo) de.data;
                            momentAdapter.markCommentUnliked(info.getPosition(), info.getCommentId());
                        }
                    }
                }));
        // Error type 0 replaces the page with a state view; any other type only shows a toast,
        // leaving the page as it is.
        addDisposable(((MomentDetailPresenter) viewModel).getErrorObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
                    @Override
                    public void accept(BaseViewModel.ErrorEvent ee) {
                        if (ee.type == 0) {
                            // Code -2 shows the network error view, codes 2043 and 2044 show the
                            // server's message text, and any other code shows the generic error
                            // view.
                            if (-2 == ee.code) {
                                mCommonView.showNetError();
                            } else if (2043 == ee.code || 2044 == ee.code) {
                                mCommonView.showMessage((String) ee.message);
                            } else {
                                mCommonView.showError();
                            }
                        } else {
                            ToastUtils.show(ActionDetailActivity.this, "" + ee.message);
                        }
                    }
                }));
        // Loading type 0 shows the full-page loader only when starting, type 1 stops the pull
        // spinner when done, type 2 toggles the list footer, and types 3 and 8 toggle the overlay.
        addDisposable(((MomentDetailPresenter) viewModel).getLoadingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
                    @Override
                    public void accept(BaseViewModel.LoadingEvent le) {
                        if (le.type == 0) {
                            if (le.loading) {
                                mCommonView.showLoading();
                            }
                            loading = le.loading;
                        } else if (le.type == 1) {
                            if (!le.loading) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            loading = le.loading;
                        } else if (le.type == 2) {
                            if (le.loading) {
                                momentAdapter.showLoadMore();
                            } else {
                                momentAdapter.hideLoadMore();
                            }
                            loading = le.loading;
                        } else if (le.type == 3 || le.type == 8) {
                            setLoadingVisible(le.loading);
                        }
                    }
                }));
        ((MomentDetailPresenter) viewModel).loadMoment(momentId, commentId);
    }

    /**
     * The status bar and navigation bar heights are taken out below so that only the keyboard
     * counts toward the height gap.
     */
    private void setListeners() {
        int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        int naverHeight = ScreenUtils.getNavigationBarHeight(this);
        final int offset = statusBarHeight + naverHeight;
        final View activityRoot = findViewById(R.id.activityRoot);
        activityRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //获取屏幕的高度
                int screenHeight = activityRoot.getRootView().getHeight();
                //计算差值
                int heightDifference = screenHeight - activityRoot.getHeight() - offset;
                //根据差值判断键盘的状态
                if (heightDifference > DensityUtils.dp2px(ActionDetailActivity.this, 50.0F)) {
                    // With the keyboard open the bar is hidden so the input row has the space.
                    commentAndLikeViewGroup.setVisibility(View.GONE);
                } else {
                    //输入框有内容时恢复原状
                    if (!NetworkUtils.isEmpty(commentEdit)) {
                        replyTarget = null;
                        commentEdit.setText("");
                        commentEdit.setHint("写评论");
                    }
                    commentAndLikeViewGroup.setVisibility(View.VISIBLE);
                }
            }
        });
        // The state view's retry button repeats the first load with the same ids.
        mCommonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((MomentDetailPresenter) viewModel).loadMoment(momentId, commentId);
            }
        });
        momentAdapter.setListener(new CommentAdapter.MomentAdapterListener() {
            @Override
            public void onFollowClick(String id) {
                ((MomentDetailPresenter) viewModel).followUser(id);
            }

            @Override
            public void onUnfollowClick(String id) {
                confirmCancelFollow(id);
            }

            // The adapter's CommentInfo gets the moment id set before it goes to the presenter.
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
            public void onCommentClick(int position, CommentModel comment) {
                showCommentMenu(position, comment);
            }

            @Override
            public void onLikedListClick() {
                LikedListActivity.start(ActionDetailActivity.this, momentId);
            }

            @Override
            public void onLikeClick() {
                // Chooses by the local liked field; the second argument is 0 here and in onClick.
                if (liked) {
                    ((MomentDetailPresenter) viewModel).unlikeMoment(momentId, 0);
                } else {
                    ((MomentDetailPresenter) viewModel).likeMoment(momentId, 0);
                }
            }
        });
        //设置下拉事件监听
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh started while another request runs is cancelled at once instead of
                // queued.
                if (loading) {
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    if (NetworkUtils.isNetworkAvailable(ActionDetailActivity.this)) {
                        ((MomentDetailPresenter) viewModel).refreshMoment(momentId);
                    } else {
                        ToastUtils.show(ActionDetailActivity.this, R.string.net_error_msg);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });
        //实现上拉加载功能
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (isFinishing()) {
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(ActionDetailActivity.this)) {
                    return;
                }
                // A null last comment id means there is no comment to page after, so nothing is
                // requested.
                if (momentAdapter.getLastCommentId() == null) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                int lastCompletePosition = layoutManager.findLastVisibleItemPosition();
                // Loads the next page once the last visible row, even partly visible, is the final
                // row: with 12 rows, position 11 triggers it; loading is set first so the next
                // state change does not send the same request again.
                if (!momentAdapter.isAllLoaded() && !mSwipeRefreshLayout.isRefreshing() && !loading && lastCompletePosition + 1 == momentAdapter.getItemCount()) {
                    loading = true;
                    ((MomentDetailPresenter) viewModel).loadMoreComments(momentId, momentAdapter.getLastCommentId());
                }
            }
        });
        moreImageView.setOnClickListener(this);
        sendTv.setOnClickListener(this);
        likeViewGroup.setOnClickListener(this);
        // Touches on the comment area are passed to the EditText and its result returned, so the
        // surrounding layout does not take the event.
        commentViewGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return commentEdit.onTouchEvent(event);//让事件在 edittext里面处理不上抛到layout
            }
        });

    }

    @Override
    public void onClick(View v) {
        // One handler for the more button, the send button and the like area, told apart by view
        // id.
        switch (v.getId()) {
            case R.id.moreImageView:
                if (moment != null) {
                    showMomentMenu();
                }
                break;
            case R.id.sendTv:
                // An empty input only shows a toast and sends nothing.
                if (NetworkUtils.isEmpty(commentEdit)) {
                    ToastUtils.show(ActionDetailActivity.this, "评论内容不能为空!");
                } else {
                    String content = commentEdit.getText().toString();
                    ((MomentDetailPresenter) viewModel).createComment(momentId, new CreateCommentModel(content, replyTarget != null ? replyTarget.getId() : null));
                    replyTarget = null;
                    commentEdit.setText("");
                    commentEdit.setHint("写评论");
                }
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

    @Override
    public void onBackPressed() {
        // Without a loaded moment no result is set, so the caller gets whatever result was set
        // before, if any.
        if (dataLoaded) {
            Intent data = new Intent();
            data.putExtra(EXTRA_MOMENT_ID, momentId);
            data.putExtra(EXTRA_POSITION, position);
            data.putExtra(EXTRA_COMMENT_COUNT, commentCount);
            data.putExtra(EXTRA_LIKED, liked);
            data.putExtra(EXTRA_RESULT_TAG, RESULT_MOMENT_UPDATED);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Like onBackPressed, this sets the updated result for the back key only once the moment
        // has loaded.
        if (keyCode == KeyEvent.KEYCODE_BACK && dataLoaded) {
            Intent data = new Intent();
            data.putExtra(EXTRA_MOMENT_ID, momentId);
            data.putExtra(EXTRA_POSITION, position);
            data.putExtra(EXTRA_COMMENT_COUNT, commentCount);
            data.putExtra(EXTRA_LIKED, liked);
            data.putExtra(EXTRA_RESULT_TAG, RESULT_MOMENT_UPDATED);
            setResult(RESULT_OK, data);
        }
        return super.onKeyUp(keyCode, event);
    }

    private void showMomentMenu() {
        // Menu items depend on the moment's flags, so the listener dispatches on the item text
        // rather than its index; for example, without delete rights share is at index 0.
        final List<CharSequence> items = new ArrayList<>();
        //如果是自己的动态才能删除
        if (moment.getCanDeleted()) {
            items.add("删除");
        }
        items.add("分享");
        //如果是别人的动态才能举报
        if (!moment.getSelf()) {
            items.add("举报");
        }
        momentMenu.setItems(new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onItemClick(CharSequence item, int position) {
                String text = item.toString();
                if (text.equals("删除")) {
                    confirmDeleteMoment();
                } else if (text.equals("分享")) {
                    shareMoment();
                } else if (text.equals("举报")) {
                    // A null comment id reports the moment itself.
                    showReportDialog(momentId, null);
                }
            }
        }, items);
        NetworkUtils.hideKeyboard(this, commentEdit);
        momentMenu.show();
    }

    private void shareMoment() {
        new ShareDialog(this, momentId, null, moment).show();
    }

    /**
     * position is the comment's row in the adapter; the sheet's own itemPosition argument is only
     * its place in the menu and is ignored.
     */
    private void showCommentMenu(final int position, final CommentModel comment) {
        final List<CharSequence> items = new ArrayList<>();
        //如果是自己的评论才能删除
        if (comment.getCanDeleted()) {
            items.add("删除");
        }
        // The comment entry is always present and starts a reply to this comment.
        items.add("评论");
        //如果是别人的评论才能举报
        if (!comment.isSelf()) {
            items.add("举报");
        }
        commentMenu.setItems(new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onItemClick(CharSequence item, int itemPosition) {
                String text = item.toString();
                if (text.equals("删除")) {
                    confirmDeleteComment(position, comment);
                } else if (text.equals("评论")) {
                    replyToComment(position, comment);
                } else if (text.equals("举报")) {
                    showReportDialog(momentId, comment.getId());
                }
            }
        }, items);
        NetworkUtils.hideKeyboard(this, commentEdit);
        commentMenu.show();
    }

    private void showReportDialog(String momentId, String commentId) {
        // Created once and reused; onDestroy releases it.
        if (reportDialog == null) {
            reportDialog = new ReportDialog();
        }
        reportDialog.show(this, momentId, commentId);
    }

    /**
     * Puts the commenter's name in the hint, opens the keyboard, then scrolls to the comment 200
     * ms later on the main thread, after the keyboard request.
     */
    private void replyToComment(final int position, CommentModel comment) {
        replyTarget = comment;
        commentEdit.setHint("回复: " + comment.getUserName());
        NetworkUtils.showKeyboard(this, commentEdit);
        addDisposable(Flowable.timer(200L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) {
                mRecyclerView.scrollToPosition(position);
            }
        }));
    }

    /**
     * The presenter call runs only when the confirm button is pressed; cancel has no listener and
     * just closes the dialog.
     */
    private void confirmDeleteMoment() {
        DialogUtils.showConfirmDialog(ActionDetailActivity.this, "温馨提示", "是否确定删除该条动态？"
                , "取消", null, "确定",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MomentDetailPresenter) viewModel).deleteMoment(momentId);
                    }
                });
    }

    private void confirmDeleteComment(final int position, final CommentModel comment) {
        DialogUtils.showConfirmDialog(ActionDetailActivity.this, "温馨提示", "是否确认删除评论？"
                , "取消", null, "确定",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MomentDetailPresenter) viewModel).deleteComment(new CommentInfo(momentId, position, comment.getId()));
                    }
                });
    }

    private void confirmCancelFollow(final String userId) {
        DialogUtils.showConfirmDialog(this, "温馨提示", "是否确认取消关注"
                , "取消", null, "确定",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MomentDetailPresenter) viewModel).unfollowUser(userId);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the report dialog with the activity and drops the reference.
        if (reportDialog != null) {
            reportDialog.release();
            reportDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the Umeng share SDK so share flows started from ShareDialog can
        // finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * No position extra, so the result would carry -1.
     */
    public static void startMoment(Context context, String momentId) {
        Intent intent = new Intent(context, ActionDetailActivity.class);
        intent.putExtra(EXTRA_MOMENT_ID, momentId);
        context.startActivity(intent);
    }

    public static void startMomentForResult(Activity activity, int requestCode, int position, String momentId) {
        Intent intent = new Intent(activity, ActionDetailActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_MOMENT_ID, momentId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The fragment starts the activity, so the result goes to the fragment's onActivityResult;
     * context is only used to build the intent.
     */
    public static void startMomentForResultFromFragment(Fragment fragment, Context context, int requestCode, int position, String momentId) {
        Intent intent = new Intent(context, ActionDetailActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_MOMENT_ID, momentId);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getPageTitle() {
        // Page name returned to the base class, different from the toolbar title set in initViews.
        return "动态详情页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_myaction_detail_main_layout;
    }
}
