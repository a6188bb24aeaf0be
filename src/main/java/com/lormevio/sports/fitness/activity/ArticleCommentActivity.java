/*
 * Shows a moment with its paged comments and lets the user post, reply to, like, unlike, delete
 * and report comments. initData builds the views, subscribes to the MomentDetailPresenter's data,
 * error and loading streams, starts the first load, and then wires the listeners. User actions go
 * to the presenter, and their results come back as typed events that update the CommentAdapter on
 * the main thread. The loadingMore flag is shared by the loading events, pull-to-refresh and
 * scroll paging, and each of these checks it before starting a request. replyTo holds the comment
 * being answered until the next send.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.CommentAdapter;
import com.lormevio.sports.fitness.helper.DialogUtils;
import com.lormevio.sports.fitness.widget.ActionSheetDialog;
import com.lormevio.sports.fitness.widget.CommonView;
import com.lormevio.sports.fitness.widget.ReportDialog;
import com.pelrorex.tryfits.common.data.RequestDatas.CreateCommentModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.CommentInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.CommentModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentModel;
import com.pelrorex.tryfits.common.net.NetworkUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.MomentDetailPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ArticleCommentActivity extends AbsMVVMBaseActivity implements
		View.OnClickListener {
	/**
	 * Intent extra keys read in initViews; the comment id key is set only by startWithComment.
	 */
	public final static String momentIdExtra = "MomentId.Tag";
	public final static String commentIdExtra = "CommentId.Tag";

	@BindView(R.id.mSwipeRefreshLayout)
	SwipeRefreshLayout mSwipeRefreshLayout;
	@BindView(R.id.mCommonView)
	CommonView mCommonView;
	@BindView(R.id.mRecyclerView)
	RecyclerView mRecyclerView;
	@BindView(R.id.sendTv)
	TextView sendTv;
	@BindView(R.id.commentEdit)
	EditText commentEdit;

	private CommentAdapter adapter;
	private String momentId;
	private String commentId;
	/**
	 * True while a refresh or next-page request runs. The scroll listener sets it directly when a
	 * page load starts, and loading events of type 1 and 2 then overwrite it.
	 */
	private boolean loadingMore = false;
	private ActionSheetDialog actionSheet;
	private ReportDialog reportDialog;
	/**
	 * Comment that the next sent text replies to; null means a top-level comment. It is cleared
	 * after every send.
	 */
	private CommentModel replyTo = null;

	@Override
	protected BaseViewModel createViewModel() {
		return newViewModel();
	}

	protected MomentDetailPresenter newViewModel() {
		return new MomentDetailPresenter(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_article_comment_main_layout;
	}

	/**
	 * The adapter must exist before bindViewModel subscribes and before bindListeners attaches its
	 * listener, so initViews runs first.
	 */
	@Override
	protected void initData() {
		initViews();
		bindViewModel();
		bindListeners();
	}

	private void initViews() {
		setTitle("全部评论");
		// commentId stays null when the activity is started through start.
		momentId = getIntent().getStringExtra(momentIdExtra);
		commentId = getIntent().getStringExtra(commentIdExtra);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.text_color_black);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(layoutManager);
		((SimpleItemAnimator) mRecyclerView.getItemAnimator())
				.setSupportsChangeAnimations(false);
		adapter = new CommentAdapter(this, true);
		mRecyclerView.setAdapter(adapter);
		actionSheet = new ActionSheetDialog(this);
	}

	private void bindViewModel() {
		// viewModel gets a fresh presenter from newViewModel here, and every subscription and call
		// below uses that instance.
		viewModel = newViewModel();
		addDisposable(((MomentDetailPresenter) viewModel).getDataObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.DataEvent>() {
			@Override
			public void accept(BaseViewModel.DataEvent dataEvent) throws Exception {
				// Type 0 is the first load: the adapter is filled and the content view replaces
				// the loading view.
				if (dataEvent.type == 0) {
					MomentModel momentModel = (MomentModel) dataEvent.data;
					adapter.setMoment(momentModel);
					mCommonView.showContent();
					// Opened for a specific comment: start replying to the first one
					if (commentId != null) {
						CommentModel commentModel = adapter.getComment(1);
						if (commentModel != null) {
							replyToComment(1, commentModel);
						}
					}
				} else if (dataEvent.type == 1) {
					MomentModel momentModel = (MomentModel) dataEvent.data;
					adapter.refreshMoment(momentModel);
				} else if (dataEvent.type == 2) {
					MomentModel momentModel = (MomentModel) dataEvent.data;
					adapter.updateMoment(momentModel);
				} else if (dataEvent.type == 9) {
					CommentInfo commentInfo = (CommentInfo) dataEvent.data;
					adapter.removeComment(commentInfo.getPosition(),
							commentInfo.getCommentId());
				} else if (dataEvent.type == 8) {
					CommentModel commentModel = (CommentModel) dataEvent.data;
					adapter.addComment(commentModel);
					mRecyclerView.scrollToPosition(0);
					NetworkUtils.hideKeyboard(ArticleCommentActivity.this, commentEdit);
				} else if (dataEvent.type == 10) {
					CommentInfo commentInfo = (CommentInfo) dataEvent.data;
					adapter.markCommentLiked(commentInfo.getPosition(),
							commentInfo.getCommentId());
				} else if (dataEvent.type == 11) {
					CommentInfo commentInfo = (CommentInfo) dataEvent.data;
					adapter.markCommentUnliked(commentInfo.getPosition(),
							commentInfo.getCommentId());
				}
			}
		}));
		addDisposable(((MomentDetailPresenter) viewModel).getErrorObservable().observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
					@Override
					public void accept(BaseViewModel.ErrorEvent errorEvent)
							throws Exception {
						// Type 0 errors come from the first load and replace the page with an
						// error view, with code -2 choosing the network-error view; other errors
						// only show a toast. Concatenating with an empty string turns a null
						// message into the text null instead of throwing.
						if (errorEvent.type == 0) {
							if (errorEvent.code == -2) {
								mCommonView.showNetError();
							} else {
								mCommonView.showError();
							}
						} else {
							ToastUtils.show(ArticleCommentActivity.this, "" + errorEvent.message);
						}
					}
				}));
		addDisposable(((MomentDetailPresenter) viewModel).getLoadingObservable().observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
					@Override
					public void accept(BaseViewModel.LoadingEvent loadingEvent)
							throws Exception {
						// Type 0 only shows the loading view; showContent or an error view
						// replaces it later.
						if (loadingEvent.type == 0) {
							if (loadingEvent.loading) {
								mCommonView.showLoading();
							}
						} else if (loadingEvent.type == 1) {
							if (!loadingEvent.loading) {
								mSwipeRefreshLayout.setRefreshing(false);
							}
							loadingMore = loadingEvent.loading;
						} else if (loadingEvent.type == 2) {
							if (loadingEvent.loading) {
								adapter.showLoadMore();
							} else {
								adapter.hideLoadMore();
							}
							loadingMore = loadingEvent.loading;
						} else if (loadingEvent.type == 3
								|| loadingEvent.type == 8) {
							setLoadingVisible(loadingEvent.loading);
						}
					}
				}));
		((MomentDetailPresenter) viewModel).loadMoment(momentId, commentId == null ? ""
				: commentId);
	}

	private void bindListeners() {
		sendTv.setOnClickListener(this);

		// Reload repeats the same first load that bindViewModel makes.
		mCommonView.setReloadListener(new CommonView.ReloadListener() {
			@Override
			public void onReload() {
				((MomentDetailPresenter) viewModel)
						.loadMoment(momentId, commentId == null ? "" : commentId);
			}
		});
		adapter.setListener(new CommentAdapter.MomentAdapterListener() {
			@Override
			public void onCommentLike(CommentInfo commentInfo) {
				// The CommentInfo comes from the adapter; its id is set to the moment id before it
				// goes to the presenter.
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
		});
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// If a page load is running, the refresh gesture is cancelled at once so
						// that both requests never run together.
						if (loadingMore) {
							mSwipeRefreshLayout.setRefreshing(false);
							return;
						}
						// When offline, the user gets a toast, the spinner stops and nothing is
						// requested.
						if (!NetworkUtils.isNetworkAvailable(ArticleCommentActivity.this)) {
							ToastUtils.show(ArticleCommentActivity.this, R.string.net_error_msg);
							mSwipeRefreshLayout.setRefreshing(false);
						} else {
							((MomentDetailPresenter) viewModel).refreshMoment(momentId);
						}
					}
				});
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (isFinishing()) {
					return;
				}
				if (!NetworkUtils.isNetworkAvailable(ArticleCommentActivity.this)) {
					return;
				}
				// With no last comment id there is no cursor for the next page, so nothing is
				// loaded.
				String lastCommentId = adapter.getLastCommentId();
				if (lastCommentId == null) {
					return;
				}
				LinearLayoutManager layoutManager = ((LinearLayoutManager) mRecyclerView
						.getLayoutManager());
				int lastVisibleItem = layoutManager
						.findLastVisibleItemPosition();
				// Load the next page once the last item becomes visible
				if (!adapter.isAllLoaded() && !mSwipeRefreshLayout.isRefreshing()
						&& !loadingMore
						&& lastVisibleItem + 1 == adapter.getItemCount()) {
					// Set at once, so scroll events that arrive before the loading event cannot
					// request the same page again.
					loadingMore = true;
					((MomentDetailPresenter) viewModel).loadMoreComments(momentId,
							adapter.getLastCommentId());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sendTv) {
			// Input that NetworkUtils.isEmpty rejects gets a toast and is not sent.
			if (NetworkUtils.isEmpty(commentEdit)) {
				ToastUtils.show(this, "评论内容不能为空!");
				return;
			}
			String content = commentEdit.getText().toString();
			((MomentDetailPresenter) viewModel).createComment(
					momentId,
					new CreateCommentModel(content, replyTo != null ? replyTo
							.getId() : null));
			// Reply target, text and hint are reset as soon as the request is made, before its
			// result arrives.
			replyTo = null;
			commentEdit.setText("");
			commentEdit.setHint("写评论");
		}
	}

	/**
	 * Builds the sheet for each comment: delete only when the comment allows it, reply always,
	 * report only for other users' comments. The click handler matches on the item text, so these
	 * labels and the comparisons below must stay identical.
	 */
	private void showCommentMenu(final int position, final CommentModel comment) {
		List<CharSequence> items = new ArrayList<CharSequence>();
		if (comment.getCanDeleted()) {
			items.add("删除");
		}
		items.add("评论");
		if (!comment.isSelf()) {
			items.add("举报");
		}
		actionSheet.setItems(new ActionSheetDialog.ActionSheetListener() {
			@Override
			public void onItemClick(CharSequence item, int index) {
				String title = item.toString();
				if (title.equals("删除")) {
					confirmDeleteComment(position, comment);
				} else if (title.equals("评论")) {
					replyToComment(position, comment);
				} else if (title.equals("举报")) {
					// Report opens ReportDialog through showReportDialog, with this moment and
					// the comment id.
					showReportDialog(momentId, comment.getId());
				}
			}
		}, items);
		// The keyboard closes before the sheet opens.
		NetworkUtils.hideKeyboard(this, commentEdit);
		actionSheet.show();
	}

	/**
	 * Sets the reply target, shows its user name in the hint and opens the keyboard; the target is
	 * kept until the next send.
	 */
	private void replyToComment(final int position, CommentModel comment) {
		replyTo = comment;
		commentEdit.setHint("回复: " + comment.getUserName());
		NetworkUtils.showKeyboard(this, commentEdit);
		// Scroll to the comment after the keyboard has opened
		addDisposable(Flowable.timer(200L, TimeUnit.MILLISECONDS)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Long>() {
					@Override
					public void accept(Long aLong) throws Exception {
						mRecyclerView.scrollToPosition(position);
					}
				}));
	}

	/**
	 * Deletion runs only from the confirm button, because the cancel button has no listener. The
	 * CommentInfo carries the moment id, row position and comment id, so the type 9 event can
	 * remove the right row.
	 */
	private void confirmDeleteComment(final int position,
			final CommentModel comment) {
		DialogUtils.showConfirmDialog(this, "温馨提示", "是否确认删除评论？", "取消", null,
				"确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((MomentDetailPresenter) viewModel)
								.deleteComment(new CommentInfo(momentId, position, comment
										.getId()));
					}
				});
	}

	/**
	 * The dialog is created once and reused; onDestroy releases it and drops the reference.
	 */
	private void showReportDialog(String momentId, String reportedCommentId) {
		if (reportDialog == null) {
			reportDialog = new ReportDialog();
		}
		reportDialog.show(this, momentId, reportedCommentId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (reportDialog != null) {
			reportDialog.release();
			reportDialog = null;
		}
	}

	/**
	 * Opens the list without a target comment.
	 */
	public static void start(Context context, String momentId) {
		Intent intent = new Intent(context, ArticleCommentActivity.class);
		intent.putExtra(momentIdExtra, momentId);
		context.startActivity(intent);
	}

	/**
	 * Also passes a comment id, which makes the first load start a reply, as handled in
	 * bindViewModel.
	 */
	public static void startWithComment(Context context, String momentId,
			String commentId) {
		Intent intent = new Intent(context, ArticleCommentActivity.class);
		intent.putExtra(momentIdExtra, momentId);
		intent.putExtra(commentIdExtra, commentId);
		context.startActivity(intent);
	}

	@Override
	protected String getPageTitle() {
		return "文章评论页";
	}
}
