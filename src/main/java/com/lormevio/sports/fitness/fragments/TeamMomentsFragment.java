/*
 * Shows a paged feed of team moments. The feed supports pull-to-refresh, load-more by the last
 * moment id, praise, delete, report and share, plus a publish entry. onInitView builds the list
 * and its listeners. It then creates a TeamMomentsViewModel, subscribes to its loading, error and
 * data streams on the main thread, and starts the first load. pendingRefresh links the publish
 * flow to the event bus: onIndexChanged sets it when the publish screen opens. A later
 * PublishActionSuccess then reloads the feed, and the next list replacement clears the flag. Row
 * menus choose report or delete depending on whether the moment is the user's own, and always
 * offer share.
 */
package com.lormevio.sports.fitness.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.PublishActionActivity;
import com.lormevio.sports.fitness.adapter.TeamMomentsAdapter;
import com.lormevio.sports.fitness.adapter.base.LoadMoreListener;
import com.lormevio.sports.fitness.adapter.base.ErrorState;
import com.lormevio.sports.fitness.helper.DialogUtils;
import com.lormevio.sports.fitness.listener.IndexCallback;
import com.lormevio.sports.fitness.widget.ActionSheetDialog;
import com.lormevio.sports.fitness.widget.CommonView;
import com.lormevio.sports.fitness.widget.ReportDialog;
import com.lormevio.sports.fitness.widget.ShareDialog;
import com.pelrorex.tryfits.common.data.Enum.MomentType;
import com.pelrorex.tryfits.common.data.ResponseDatas.CommonResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentInfo;
import com.pelrorex.tryfits.common.data.eventData.PublishActionSuccess;
import com.pelrorex.tryfits.common.utils.LogUtils;
import com.pelrorex.tryfits.common.utils.RxSchedulers;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.TeamMomentsViewModel;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Implements IndexCallback so a publish click on a row and any other index callback both lead to
 * onIndexChanged.
 */
public class TeamMomentsFragment extends TabFragment implements IndexCallback {

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.commonview)
    CommonView commonView;

    private TeamMomentsAdapter adapter;
    /**
     * Replaced by a new dialog on every menu request; only the latest one is kept.
     */
    private ActionSheetDialog popupMenu = null;
    /**
     * Created on first report and reused for later reports.
     */
    private ReportDialog reportDialog;
    /**
     * True from opening the publish screen until a first load or refresh replaces the list; while
     * it is set, a publish-success event triggers a refresh.
     */
    private boolean pendingRefresh = false;

    @Override
    protected BaseViewModel createViewModel() {
        return createPresenter();
    }

    @Override
    public void onPageStart() {
        MobclickAgent.onPageStart("求组动态页");
    }

    @Override
    public void onPageEnd() {
        MobclickAgent.onPageEnd("求组动态页");
    }

    protected TeamMomentsViewModel createPresenter() {
        return new TeamMomentsViewModel(getActivity());
    }

    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        initViews(view);
        observePresenter();
    }

    private void initViews(View view) {
        // The list's own size does not depend on its content, so adapter changes do not force a
        // full layout pass of the RecyclerView.
        recyclerview.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerview.setLayoutManager(layoutManager);
        adapter = new TeamMomentsAdapter(getActivity(), true, new TeamMomentsAdapter.MomentActionListener() {

            @Override
            public void onPraise(boolean praise, int position, String momentId) {
                ((TeamMomentsViewModel) viewModel).praise(praise, momentId, position);
            }

            @Override
            public void onMoreClick(int position, MomentInfo info) {
                showMomentMenu(position, info);
            }

            @Override
            public void onPublishClick(int position) {
                onIndexChanged(position);
            }
        });
        // setPageSize returns the adapter, which allows chaining. Load-more pages by the last
        // moment's id, so an empty id, as with an empty list, sends no request.
        adapter.setPageSize(10).setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                String lastMomentId = adapter.getLastId();
                if (!TextUtils.isEmpty(lastMomentId)) {
                    ((TeamMomentsViewModel) viewModel).loadMoments(false, lastMomentId);
                }
            }
        });
        recyclerview.setAdapter(adapter);
        // Item changes made in place, such as praise updates, redraw with no change animation.
        recyclerview.getItemAnimator().setChangeDuration(0L);
        // Reload passes true, like the first load, while pull-to-refresh and a publish success
        // pass false; each passes null as the last id so the feed starts over.
        commonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((TeamMomentsViewModel) viewModel).loadMoments(true, null);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.text_color_black);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((TeamMomentsViewModel) viewModel).loadMoments(false, null);
            }
        });
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    // event type 0: first load, 1: pull-to-refresh, 2: load more, 3/4: praise/unpraise, 5: delete
    private void observePresenter() {
        viewModel = createPresenter();
        addDisposable(((TeamMomentsViewModel) viewModel).getLoadingObservable().observeOn(RxSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
            @Override
            public void accept(BaseViewModel.LoadingEvent loadingEvent) throws Exception {
                // Type 0 shows CommonView's loading screen at its start only; data or error events
                // later replace it. Type 2 is ignored. Type 1 only stops the spinner at its end.
                // All other types, such as praise and delete, toggle the blocking loading
                // indicator.
                if (loadingEvent.type == 0) {
                    if (loadingEvent.loading) {
                        commonView.showLoading();
                    }
                } else if (loadingEvent.type != 2) {
                    if (loadingEvent.type == 1) {
                        if (!loadingEvent.loading) {
                            refreshLayout.setRefreshing(false);
                        }
                    } else {
                        showLoading(loadingEvent.loading);
                    }
                }
            }
        }));

        addDisposable(((TeamMomentsViewModel) viewModel).getErrorObservable().observeOn(RxSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent errorEvent) throws Exception {
                // A first-load error switches CommonView to the network or generic error screen by
                // code; other codes leave the screen unchanged. Every branch toasts the message,
                // with "" + turning null into "null".
                if (errorEvent.type == 0) {
                    if (errorEvent.code == -2) {
                        commonView.showNetError();
                    } else if (errorEvent.code == -1) {
                        commonView.showError();
                    }
                    ToastUtils.show(getContext(), "" + errorEvent.message);
                } else if (errorEvent.type == 2) {
                    ToastUtils.show(getContext(), "" + errorEvent.message);
                    // A failed page load marks the adapter's load-more error state and keeps the
                    // rows already shown.
                    if (errorEvent.code == -2) {
                        adapter.setErrorState(ErrorState.NetError);
                    } else if (errorEvent.code == -1) {
                        adapter.setErrorState(ErrorState.ServiceError);
                    }
                } else {
                    ToastUtils.show(getContext(), "" + errorEvent.message);
                }
            }
        }));

        addDisposable(((TeamMomentsViewModel) viewModel).getDataObservable().observeOn(RxSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent dataEvent) throws Exception {
                // Types 0 and 1 replace the list and clear pendingRefresh; only type 0 leaves
                // CommonView's loading or error screen, since a refresh starts from content. Type
                // 2 appends a page. Types 3 and 4 set the praise flag of the row at the response's
                // position, with its request string value. Type 5 removes that row.
                if (dataEvent.type == 0) {
                    commonView.showContent();
                    List dataList = (List) dataEvent.data;
                    adapter.setData(dataList);
                    pendingRefresh = false;
                } else if (dataEvent.type == 1) {
                    List dataList = (List) dataEvent.data;
                    adapter.setData(dataList);
                    pendingRefresh = false;
                } else if (dataEvent.type == 2) {
                    List dataList = (List) dataEvent.data;
                    adapter.addData(dataList);
                } else if (dataEvent.type == 3) {
                    CommonResponse commonResponse = (CommonResponse) dataEvent.data;
                    adapter.updatePraise(commonResponse.getPosition(), true, commonResponse.getRequestStringValue());
                } else if (dataEvent.type == 4) {
                    CommonResponse commonResponse = (CommonResponse) dataEvent.data;
                    adapter.updatePraise(commonResponse.getPosition(), false, commonResponse.getRequestStringValue());
                } else if (dataEvent.type == 5) {
                    CommonResponse commonResponse = (CommonResponse) dataEvent.data;
                    adapter.removeItem(commonResponse.getPosition(), commonResponse.getRequestStringValue());
                }
            }
        }));

        ((TeamMomentsViewModel) viewModel).loadMoments(true, null);
    }

    @Override
    public void onIndexChanged(int position) {
        // Opens the publish screen with the team moment type and arms pendingRefresh so that the
        // success event refreshes this feed.
        PublishActionActivity.startWithMomentType(getContext(), MomentType.team.getValue());
        pendingRefresh = true;
    }

    @Subscribe
    public void onSuccessPublishAction(PublishActionSuccess success) {
        // Also skips the refresh when viewModel is still null, since the reload casts it.
        if (pendingRefresh && viewModel != null) {
            LogUtils.log("TeamMomentsFragment", "发布动态成功刷新页面");
            ((TeamMomentsViewModel) viewModel).loadMoments(false, null);
        }
    }

    private void showMomentMenu(final int position, final MomentInfo info) {
        // Item 0 is report for others' moments and delete for one's own; item 1 is always share.
        // For an own moment, items are ["删除", "分享"], and tapping index 0 goes to confirmDelete.
        List<CharSequence> items = new ArrayList<>();
        if (!info.isSelf()) {
            items.add("举报");
        } else {
            items.add("删除");
        }
        items.add("分享");
        popupMenu = new ActionSheetDialog(getActivity());
        popupMenu.setItems(new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onItemClick(CharSequence sequence, int index) {
                // The handler checks the index, not the text, so the order of items added above
                // must match these branches.
                if (index == 1) {
                    new ShareDialog(getActivity(), info.getId(), info, null).show();
                } else if (info.isSelf()) {
                    confirmDelete(position, info.getId());
                } else {
                    showReportDialog(info.getId());
                }
            }
        }, items);
        popupMenu.show();
    }

    /**
     * Deletes only after the confirm button; the position and id sent here are read back from the
     * type 5 response to remove the row.
     */
    private void confirmDelete(final int position, final String momentId) {
        DialogUtils.showConfirmDialog(getActivity(), "温馨提示", "是否确定删除该条动态？", "取消", null, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TeamMomentsViewModel) viewModel).deleteMoment(position, momentId);
            }
        });
    }

    private void showReportDialog(String momentId) {
        if (reportDialog == null) {
            reportDialog = new ReportDialog();
        }
        // Passes null as the third argument on each show.
        reportDialog.show(getActivity(), momentId, null);
    }

    /**
     * Takes no arguments, so nothing needs to survive recreation beyond the default state.
     */
    public static TabFragment newInstance() {
        return new TeamMomentsFragment();
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain recyclerview, swipe_refresh and commonview for the bindings to
        // resolve.
        return R.layout.fragment_team_moments_layout;
    }
}
