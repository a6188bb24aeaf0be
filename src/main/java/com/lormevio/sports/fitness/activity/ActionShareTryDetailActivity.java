/*
 * Shows one moment with its comments and lets the user like it, comment or reply, follow its
 * author, share it, report it or delete it. initData reads the ids from intent extras or a
 * repostMoment link, builds the list and dialogs, subscribes to the presenter's data, error and
 * loading streams, starts loadMoment and then attaches the listeners. User actions call presenter
 * methods, and the results come back as numbered events. These events update the adapter, the
 * comment and like counters and the shared flags loading, liked and dataLoaded. After the data has
 * loaded, leaving the page hands the moment id, list position, comment count and liked state back
 * to the caller.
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
import com.lormevio.sports.fitness.adapter.MomentDetailAdapter;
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

public class ActionShareTryDetailActivity extends AbsMVVMBaseActivity implements View.OnClickListener {

    public static final int REQUEST_DETAIL = 1000;
    public static final int RESULT_DELETED = 1001;
    public static final int RESULT_UPDATED = 1002;

    /**
     * These two values are not used as result codes. They go into the EXTRA_RESULT_TAG extra of an
     * Intent whose result code is RESULT_OK, so a caller tells a deleted moment from an updated
     * one by reading that extra.
     */
    public static final int RESULT_MOMENT_DELETED = 2000;
    public static final int RESULT_MOMENT_UPDATED = 2001;

    /**
     * Extra keys shared by the start methods, readIntent and the result intents; callers must read
     * results with these same keys.
     */
    public static final String EXTRA_MOMENT_ID = "MomentModel.ID";
    public static final String EXTRA_COMMENT_COUNT = "CommentCount.ID";
    public static final String EXTRA_POSITION = "Position.ID";
    public static final String EXTRA_LIKED = "Liked.ID";
    public static final String EXTRA_RESULT_TAG = "ResultTag.ID";

    @BindView(R.id.moreImageView)
    ImageView moreImageView;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.mSwipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.commentEdit)
    EditText commentEdit;
    @BindView(R.id.sendTv)
    View sendTv;
    @BindView(R.id.commentAndLikeViewGroup)
    View commentAndLikeViewGroup;
    @BindView(R.id.commentTv)
    TextView commentTv;
    @BindView(R.id.likeImageView)
    ImageView likeImageView;
    @BindView(R.id.likeCountTv)
    TextView likeCountTv;
    @BindView(R.id.mCommonView)
    CommonView mCommonView;
    @BindView(R.id.likeViewGroup)
    View likeViewGroup;

    @BindView(R.id.commentViewGroup)
    View commentViewGroup;

    private MomentDetailAdapter adapter;
    private MomentModel moment;
    /**
     * Id of the moment shown. It comes from the EXTRA_MOMENT_ID extra or, for a repostMoment link,
     * from its id query parameter, and every presenter call on this page uses it.
     */
    private String momentId = null;
    private int commentCount;
    /**
     * Empty string means no target comment. When it is non-empty, the first load scrolls the list
     * down to the second row.
     */
    private String commentId = "";
    /**
     * likeCount and commentCount are local copies seeded from the loaded moment and then adjusted
     * one step at a time by like and comment events, so the counters never wait for a full reload.
     */
    private int likeCount;
    private boolean liked;
    /**
     * List position passed in by the opener and returned unchanged in the result; it stays -1 when
     * the page is started without one, such as through the single-id start method.
     */
    private int position = -1;
    private boolean dataLoaded = false; // 标识页面数据是否加载完成
    private boolean loading = false; // 标识是否加载中
    private CommentModel replyTo = null; // 被回复的评论
    private ActionSheetDialog momentMenuDialog; // 动态菜单
    private ActionSheetDialog commentMenuDialog; // 评论菜单
    private ReportDialog shareHelper;// 举报窗口

    /**
     * The presenter built here is replaced: subscribeData assigns a fresh one to viewModel, and
     * every subscription and later call goes through that newer instance.
     */
    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    protected MomentDetailPresenter newViewModel(){
        return new MomentDetailPresenter(this);
    }

    @Override
    protected void initData() {
        // Order matters: the ids must be read before subscribeData starts loadMoment, and the
        // adapter from initViews must exist before setupListeners attaches its listener.
        readIntent(getIntent());
        initViews();
        subscribeData();
        setupListeners();
    }

    @Override
    protected String getPageTitle() {
        return "心得详情页";
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The ids and position are read again and the page is reloaded for the new moment.
        commentId = "";
        dataLoaded = false;
        moment = null;
        replyTo = null;
        readIntent(intent);
        ((MomentDetailPresenter)viewModel).loadMoment(momentId, commentId);
    }

    /**
     * The plain extras are read first, and a repostMoment link then overrides momentId. For
     * example, a link with query id=m1 and no commentId yields momentId m1 and commentId "", the
     * same as having no target.
     */
    private void readIntent(Intent intent) {
        momentId = intent.getStringExtra(EXTRA_MOMENT_ID);
        position = intent.getIntExtra(EXTRA_POSITION, -1);
        Uri uri = intent.getData();
        if (uri != null && "repostMoment".equals(uri.getHost())) {
            momentId = uri.getQueryParameter("id");
            commentId = uri.getQueryParameter("commentId");
            commentId = (commentId == null) ? "" : commentId;
        }
    }

    private void initViews() {
        setToolbarTitle("动态详情");
        moreImageView.setImageResource(R.drawable.black_more_icon);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.text_color_black);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // 隐藏软键盘
        NetworkUtils.hideKeyboard(this, commentEdit);
        adapter = new MomentDetailAdapter(this);
        mRecyclerView.setAdapter(adapter);
        momentMenuDialog = new ActionSheetDialog(this);
        commentMenuDialog = new ActionSheetDialog(this);
    }

    private void subscribeData() {
        // The data, error and loading streams below are observed on the main thread, because their
        // handlers touch views and the adapter. addDisposable registers each subscription with the
        // base activity.
        viewModel = newViewModel();
        addDisposable(((MomentDetailPresenter)viewModel).getDataObservable()
                .observeOn(AndroidSchedulers.mainThread())// 在ui线程中进行观察者的绑定
                .subscribe(new Consumer<BaseViewModel.DataEvent>() {
                    @Override
                    public void accept(BaseViewModel.DataEvent event) {
                        // Type 0 is handled as the first load: it installs the moment into the
                        // adapter, sets dataLoaded, and seeds the counters and like icon. A zero
                        // count is shown as an empty label rather than "0".
                        if (event.type == 0) {
                            MomentModel momentModel = (MomentModel) event.data;
                            moment = momentModel;
                            adapter.setMoment(moment);
                            if(commentId != null && !commentId.equals("")){
                                // For a link that targets a comment, this scrolls to the second
                                // row. If the adapter has fewer than two rows it scrolls to the
                                // first, so scrollToPosition never gets an index past the end.
                                mRecyclerView.scrollToPosition(adapter.getItemCount() >= 2 ? 1 : 0);
                            }
                            dataLoaded = true;
                            commentCount = moment.getCommentCount();
                            liked = moment.getLiked();
                            likeCount = moment.getLikeCount();
                            mCommonView.showContent();

                            commentTv.setText(commentCount == 0 ? "" : "" + commentCount);
                            likeImageView.setImageResource(liked ? R.drawable.detail_like_icon : R.drawable.detail_unlike_icon);
                            likeCountTv.setText(likeCount == 0 ? "" : "" + likeCount);
                        } else if (event.type == 1) {
                            MomentModel momentModel = (MomentModel) event.data;
                            moment = momentModel;
                            adapter.refreshMoment(moment);
                            commentCount = moment.getCommentCount();
                            liked = moment.getLiked();
                            likeCount = moment.getLikeCount();
                            mCommonView.showContent();

                            commentTv.setText(commentCount == 0 ? "" : "" + commentCount);
                            likeImageView.setImageResource(liked ? R.drawable.detail_like_icon : R.drawable.detail_unlike_icon);
                            likeCountTv.setText(likeCount == 0 ? "" : "" + likeCount);
                        } else if (event.type == 2) {
                            MomentModel data = (MomentModel) event.data;
                            adapter.updateMoment(data);
                        } else if (event.type == 3) {
                            Intent intent = new Intent();
                            intent.putExtra(EXTRA_RESULT_TAG, RESULT_MOMENT_DELETED);
                            intent.putExtra(EXTRA_MOMENT_ID, momentId);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (event.type == 4) {
                            adapter.markLiked();
                            liked = true;
                            likeImageView.setImageResource(liked ? R.drawable.detail_like_icon : R.drawable.detail_unlike_icon);
                            likeCount++;
                            likeCountTv.setText(likeCount == 0 ? "" : "" + likeCount);
                        } else if (event.type == 5) {
                            adapter.markUnliked();
                            liked = false;
                            likeImageView.setImageResource(liked ? R.drawable.detail_like_icon : R.drawable.detail_unlike_icon);
                            likeCount--;
                            likeCountTv.setText(likeCount == 0 ? "" : "" + likeCount);
                        } else if (event.type == 6) {
                            adapter.markFollowed();
                        } else if (event.type == 7) {
                            adapter.markUnfollowed();
                        } else if (event.type == 8) {
                            CommentModel commentModel = (CommentModel) event.data;
                            adapter.addComment(commentModel);
                            mRecyclerView.scrollToPosition(adapter.getItemCount() >= 2 ? 1 : 0);
                            NetworkUtils.hideKeyboard(ActionShareTryDetailActivity.this,
                                    commentEdit);
                            commentCount++;
                            commentTv.setText(commentCount == 0 ? "" : "" + commentCount);
                        } else if (event.type == 9) {
                            CommentInfo commentInfo = (CommentInfo) event.data;
                            adapter.removeComment(commentInfo.getPosition(), commentInfo.getCommentId());
                            commentCount--;
                            commentTv.setText(commentCount == 0 ? "" : "" + commentCount);
                        } else if (event.type == 10) {
                            CommentInfo commentInfo = (CommentInfo) event.data;
                            adapter.markCommentLiked(commentInfo.getPosition(), commentInfo.getCommentId());
                        } else if (event.type == 11) {
                            CommentInfo commentInfo = (CommentInfo) event.data;
                            adapter.markCommentUnliked(commentInfo.getPosition(), commentInfo.getCommentId());
                        }
                    }
                }));
        addDisposable(((MomentDetailPresenter)viewModel).getErrorObservable()
                .observeOn(AndroidSchedulers.mainThread())// 在ui线程中进行观察者的绑定
                .subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
                    @Override
                    public void accept(BaseViewModel.ErrorEvent event) {
                        // Type 0 errors replace the whole page with a state view: code -2 shows
                        // the network error view, codes 2043 and 2044 show the event's own
                        // message, and any other code shows the generic error. Errors of any other
                        // type only show a toast and leave the loaded content in place.
                        if (event.type == 0) {
                            if (-2 == event.code) {
                                mCommonView.showNetError();
                            } else if (2043 == event.code || 2044 == event.code) {
                                mCommonView.showMessage((String) event.message);
                            } else {
                                mCommonView.showError();
                            }
                        } else {
                            ToastUtils.show(ActionShareTryDetailActivity.this, "" + event.message);
                        }
                    }
                }));
        addDisposable(((MomentDetailPresenter)viewModel).getLoadingObservable()
                .observeOn(AndroidSchedulers.mainThread())// 在ui线程中进行观察者的绑定
                .subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
                    @Override
                    public void accept(BaseViewModel.LoadingEvent event) {
                        // Type 0 only shows the full-page loader when loading starts. The loader
                        // is hidden by showContent in the type 0 and type 1 data handlers, not
                        // here.
                        if (event.type == 0) {
                            if (event.loading) mCommonView.showLoading();
                            loading = event.loading;
                        } else if (event.type == 1) {
                            // Type 1 only stops the swipe spinner and never starts it, because the
                            // SwipeRefreshLayout shows its own spinner when the user pulls.
                            if (!event.loading) mSwipeRefreshLayout.setRefreshing(false);
                            loading = event.loading;
                        } else if (event.type == 2) {
                            if (event.loading) adapter.showLoadMore();
                            else adapter.hideLoadMore();
                            loading = event.loading;
                        } else if (event.type == 3 || event.type == 8) {
                            setLoadingVisible(event.loading);
                        }
                    }
                }));

        ((MomentDetailPresenter)viewModel).loadMoment(momentId, commentId);
    }

    private void setupListeners() {
        // The status bar and navigation bar heights are subtracted so that only extra hidden
        // height counts as the keyboard.
        final int commentHeight = ScreenUtils.getStatusBarHeight(this) + ScreenUtils.getNavigationBarHeight(this);
        final View root = findViewById(R.id.activityRoot);
        // 软键盘弹出时隐藏评论点赞栏, 收起时恢复显示
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: with a 1920 px root view, a 1200 px content root and 200 px of bars,
                // 520 px is hidden, which is more than 50 dp (150 px at density 3), so the bar is
                // hidden. With the keyboard closed the difference is near 0, so the bar is shown
                // again.
                if (root.getRootView().getHeight() - root.getHeight() - commentHeight > DensityUtils.dp2px(ActionShareTryDetailActivity.this, 50.0F)) {
                    commentAndLikeViewGroup.setVisibility(View.GONE);
                } else {
                    // When the keyboard closes with text left in the field, the draft and any
                    // reply target are dropped. The next comment therefore starts empty and does
                    // not go to an old reply target.
                    if (!NetworkUtils.isEmpty(commentEdit)) {
                        replyTo = null;
                        commentEdit.setText("");
                        commentEdit.setHint("写评论");
                    }
                    commentAndLikeViewGroup.setVisibility(View.VISIBLE);
                }
            }
        });

        mCommonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((MomentDetailPresenter)viewModel).loadMoment(momentId, commentId);
            }
        });

        adapter.setListener(new CommentAdapter.MomentAdapterListener() {
            @Override
            public void onFollowClick(String type) {
                ((MomentDetailPresenter)viewModel).followUser(type);
            }

            @Override
            public void onUnfollowClick(String type) {
                confirmCancelFollow(type);
            }

            @Override
            public void onCommentLike(CommentInfo commentInfo) {
                // The adapter's CommentInfo is given this page's moment id before it reaches the
                // presenter.
                commentInfo.setId(momentId);
                ((MomentDetailPresenter)viewModel).likeComment(commentInfo);
            }

            @Override
            public void onCommentUnlike(CommentInfo commentInfo) {
                commentInfo.setId(momentId);
                ((MomentDetailPresenter)viewModel).unlikeComment(commentInfo);
            }

            @Override
            public void onCommentClick(int position, CommentModel commentModel) {
                showCommentMenu(position, commentModel);
            }

            @Override
            public void onLikedListClick() {
                LikedListActivity.start(ActionShareTryDetailActivity.this, momentId);
            }

            @Override
            public void onLikeClick() {
                if (liked) {
                    ((MomentDetailPresenter)viewModel).unlikeMoment(momentId, 0);
                } else {
                    ((MomentDetailPresenter)viewModel).likeMoment(momentId, 0);
                }
            }
        });
        //加载事件
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during another load is cancelled at once, and so is a pull with no
                // network, which also shows a toast. In both cases nothing is sent to the
                // presenter.
                if (loading) {
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    if (!NetworkUtils.isNetworkAvailable(ActionShareTryDetailActivity.this)) {
                        ToastUtils.show(ActionShareTryDetailActivity.this, R.string.net_error_msg);
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else {
                        ((MomentDetailPresenter)viewModel).refreshMoment(momentId);
                    }
                }
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (isFinishing()) {
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(ActionShareTryDetailActivity.this)) {
                    return;
                }
                // A null last comment id stops paging, since loadMoreComments needs an id to
                // continue from.
                if (adapter.getLastCommentId() == null) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                // This local position shadows the field of the same name; the returned list
                // position is not changed here.
                int position = layoutManager.findLastVisibleItemPosition();
                if (!adapter.isAllLoaded() && !mSwipeRefreshLayout.isRefreshing() && !loading) {
                    // Paging starts only when the last row is visible. For example, with 12 rows
                    // the last visible position must be 11. loading is set before the call, so
                    // scroll-state changes that fire before the presenter answers cannot start a
                    // second request.
                    if (position + 1 == adapter.getItemCount()) {
                        loading = true;
                        ((MomentDetailPresenter)viewModel).loadMoreComments(momentId, adapter.getLastCommentId());
                    }
                }
            }   // end onScrollStateChanged
        });


        moreImageView.setOnClickListener(this);
        sendTv.setOnClickListener(this);
        likeViewGroup.setOnClickListener(this);
        // Touches on the comment group are handed to commentEdit's own touch handling, and its
        // return value decides whether the touch is consumed.
        commentViewGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return commentEdit.onTouchEvent(event);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.moreImageView):
                // The menu reads flags from the loaded moment, so it does not open before the
                // first load succeeds.
                if (moment != null) {
                    showMomentMenu();
                }
                break;
            case (R.id.likeViewGroup):
                if (liked) {
                    ((MomentDetailPresenter)viewModel).unlikeMoment(momentId, 0);
                } else {
                    ((MomentDetailPresenter)viewModel).likeMoment(momentId, 0);
                }
                break;
            case (R.id.sendTv):
                if (NetworkUtils.isEmpty(commentEdit)) {
                    ToastUtils.show(this, "评论内容不能为空!");
                } else {
                    String commentContentStr = commentEdit.getText().toString();
                    ((MomentDetailPresenter)viewModel).createComment(momentId, new CreateCommentModel(commentContentStr, replyTo != null ? replyTo.getId() : null));
                    replyTo = null;
                    commentEdit.setText("");
                    commentEdit.setHint("写评论");
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set only after a successful load, so a page that failed to load returns no
        // extras and the caller keeps its own data.
        if (dataLoaded) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_MOMENT_ID, momentId);
            intent.putExtra(EXTRA_POSITION, position);
            intent.putExtra(EXTRA_COMMENT_COUNT, commentCount);
            intent.putExtra(EXTRA_LIKED, liked);
            intent.putExtra(EXTRA_RESULT_TAG, RESULT_MOMENT_UPDATED);

            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Sets the same updated result as onBackPressed when the back key is released.
        if (keyCode == KeyEvent.KEYCODE_BACK && dataLoaded) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_MOMENT_ID, momentId);
            intent.putExtra(EXTRA_POSITION, position);
            intent.putExtra(EXTRA_COMMENT_COUNT, commentCount);
            intent.putExtra(EXTRA_LIKED, liked);
            intent.putExtra(EXTRA_RESULT_TAG, RESULT_MOMENT_UPDATED);

            setResult(RESULT_OK, intent);
        }
        return super.onKeyUp(keyCode, event);
    }

    private void showMomentMenu() {
        List<CharSequence> items = new ArrayList<>();
        // The menu is built from the labels, and the click handler below matches on the same label
        // text, not on the index. Indexes shift with the optional items: without delete, share is
        // item 0.
        if(moment.getCanDeleted()){
            items.add("删除");
        }
        items.add("分享");
        if (!moment.getSelf()) {
            items.add("举报");
        }
        momentMenuDialog.setItems(new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onItemClick(CharSequence text, int position) {
                String str = text.toString();
                if (str.equals("删除")) {
                    confirmDeleteMoment();
                } else if (str.equals("分享")) {
                    shareMoment();
                } else if (str.equals("举报")) {
                    showReportDialog(momentId, null);
                }
            }
        }, items);
        NetworkUtils.hideKeyboard(this, commentEdit);
        momentMenuDialog.show();
    }

    private void confirmDeleteMoment() {
        DialogUtils.showConfirmDialog(this, "温馨提示", "是否确定删除该条动态？", "取消", null, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MomentDetailPresenter)viewModel).deleteMoment(momentId);
            }
        });
    }

    private void shareMoment() {
        // This local ShareDialog shadows the shareHelper field, which holds the ReportDialog; a
        // new share dialog is made on each call.
        ShareDialog shareHelper = new ShareDialog(this, momentId, null, moment);
        shareHelper.show();
    }

    private void showCommentMenu(final int position, final CommentModel commentModel) {
        List<CharSequence> items = new ArrayList<>();
        if(commentModel.getCanDeleted()){
            items.add("删除");
        }
        items.add("评论");
        if (!commentModel.isSelf()) {
            items.add("举报");
        }

        // The outer position is the comment's adapter row, captured for delete and reply;
        // position1 is only the menu index and is ignored.
        commentMenuDialog.setItems(new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onItemClick(CharSequence text, int position1) {
                String str = text.toString();
                if (str.equals("删除")) {
                    confirmDeleteComment(position, commentModel);
                } else if (str.equals("评论")) {
                    replyToComment(position, commentModel);
                } else if (str.equals("举报")) {
                    showReportDialog(momentId, commentModel.getId());
                }
            }
        }, items);
        NetworkUtils.hideKeyboard(this, commentEdit);
        commentMenuDialog.show();
    }

    /**
     * One ReportDialog is created on first use and reused for moment and comment reports. A null
     * comment id makes it a report on the moment itself. onDestroy releases it.
     */
    private void showReportDialog(String momentId, String commentId) {
        if (shareHelper == null) {
            shareHelper = new ReportDialog();
        }
        shareHelper.show(this, momentId, commentId);
    }

    /**
     * Setting replyTo makes the next send attach this comment's id. The hint shows whom the reply
     * is to.
     */
    private void replyToComment(final int position, CommentModel commentModel) {
        replyTo = commentModel;
        commentEdit.setHint("回复: " + commentModel.getUserName());
        NetworkUtils.showKeyboard(this, commentEdit);
        // 200ms后滚动到相应位置
        addDisposable(Flowable.timer(200L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())// 在ui线程中进行观察者的绑定
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        mRecyclerView.scrollToPosition(position);
                    }
                }));
    }

    private void confirmDeleteComment(final int position, final CommentModel commentModel) {
        DialogUtils.showConfirmDialog(this, "温馨提示", "是否确认删除评论？", "取消", null, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MomentDetailPresenter)viewModel).deleteComment(new CommentInfo(momentId, position, commentModel.getId()));
            }
        });
    }

    private void confirmCancelFollow(final String type) {
        DialogUtils.showConfirmDialog(this, "温馨提示", "是否确认取消关注", "取消", null, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MomentDetailPresenter)viewModel).unfollowUser(type);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareHelper != null) {
            shareHelper.release();
            shareHelper = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Results from activities opened during sharing are forwarded to UMShareAPI so the share
        // SDK can finish its callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Opens the page without a position or request code, so position stays -1 and the opener gets
     * no result.
     */
    public static void start(Context context, String momentId) {
        Intent intent = new Intent(context, ActionShareTryDetailActivity.class);
        intent.putExtra(EXTRA_MOMENT_ID, momentId);
        context.startActivity(intent);
    }

    public static void start(Activity activity, int requestCode, int position, String momentId) {
        Intent intent = new Intent(activity, ActionShareTryDetailActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_MOMENT_ID, momentId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The fragment starts the activity, so the result is delivered to that fragment's
     * onActivityResult and not only to its host activity.
     */
    public static void start(Fragment fragment, Context context, int requestCode, int position, String momentId) {
        Intent intent = new Intent(context, ActionShareTryDetailActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_MOMENT_ID, momentId);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId(){
        return R.layout.activity_action_share_try_detail_main_layout;
    }
}
