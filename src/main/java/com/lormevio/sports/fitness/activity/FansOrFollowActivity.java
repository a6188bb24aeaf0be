/*
 * Shows a paged list of either the fans or the followed users of one user, chosen by the isFans
 * extra, and lets the viewer follow or unfollow each entry from its row. handleIntent reads the
 * extras first, then initData builds the list and subscribes to the presenter's error, loading and
 * data streams before asking for the first page. Going by how the handlers use them, event types
 * mean 0 for the first load, 1 for a further page, 2 for a follow and 3 for an unfollow. The row
 * callback, reload button and load-more listener send requests to the presenter, and the results
 * come back through those streams on the main thread.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.FansFollowAdapter;
import com.lormevio.sports.fitness.adapter.base.ErrorState;
import com.lormevio.sports.fitness.adapter.base.LoadMoreListener;
import com.lormevio.sports.fitness.helper.DialogUtils;
import com.lormevio.sports.fitness.listener.ItemEventCallback;
import com.lormevio.sports.fitness.widget.CommonView;
import com.pelrorex.tryfits.common.data.RequestDatas.GetFansAndFollowRequest;
import com.pelrorex.tryfits.common.utils.CheckUtils;
import com.pelrorex.tryfits.common.utils.LogUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.FansFollowPresenter;
import com.pelrorex.tryfits.common.widget.DividerItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class FansOrFollowActivity extends AbsMVVMBaseActivity {

    public static final String TAG = "FansOrFollowActivity";

    @BindView(R.id.commonview)
    CommonView commonview;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;

    //粉丝页面还是关注页面
    private boolean isFans;
    private String userId;
    private String userName;

    //列表适配器
    private FansFollowAdapter adapter;

    /**
     * Puts isFans, userId and userName under the same keys handleIntent reads; a non-null userName
     * makes the title name that user.
     */
    public static void start(Context context, boolean isFans, String userId, String userName) {
        Intent intent = new Intent(context, FansOrFollowActivity.class);
        intent.putExtra("isFans", isFans);
        intent.putExtra("userId", userId);
        intent.putExtra("userName", userName);
        context.startActivity(intent);
    }

    /**
     * Leaves userName out, so handleIntent reads null and initListViews falls back to the "my
     * fans" or "my follows" title.
     */
    public static void startWithoutName(Context context, boolean isFans, String userId) {
        Intent intent = new Intent(context, FansOrFollowActivity.class);
        intent.putExtra("isFans", isFans);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fans_or_follow_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    /**
     * Shared factory used by both createViewModel and observeData, so overriding it changes the
     * presenter in both places.
     */
    protected FansFollowPresenter newViewModel() {
        return new FansFollowPresenter(this);
    }

    @Override
    protected String getPageTitle() {
        return  isFans ? "我的粉丝页" : "我的关注页";
    }

    @Override
    protected void handleIntent(Intent intent) {
        // A missing isFans extra defaults to false, so the page then shows follows.
        isFans = intent.getBooleanExtra("isFans", false);
        userId = intent.getStringExtra("userId");
        userName = intent.getStringExtra("userName");
    }

    @Override
    protected void initData() {
        initListViews();
        observeData();
    }

    /**
     * 初始化列表页面，包括标题的处理
     */
    private void initListViews() {
        // With a name the title reads as that user's fans or follows; without one it speaks of the
        // viewer's own list.
        if (userName != null) {
            setTitle(isFans ? userName + "的粉丝" : userName + "的关注");
        }else{
            setTitle(isFans ? "我的粉丝" : "我的关注");
        }
        // The reload button on the error view repeats the first-page request, whose result arrives
        // as a type 0 event and replaces the list.
        commonview.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((FansFollowPresenter) viewModel).loadData(new GetFansAndFollowRequest(isFans, userId));
            }
        });
        //设置空界面的提示信息
        String emptyText = getString(isFans ? R.string.fans_empty_text : R.string.follow_empty_text);
        //设置列表，数据适配器啥的
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        // The callback gets the row position and target user id. Unfollowing asks for confirmation
        // first, while following is sent at once. The position goes along to changeFollow so that
        // the matching type 2 or 3 data event can update that row.
        adapter = new FansFollowAdapter(this, new ItemEventCallback() {
            @Override
            public void onItemEvent(final int position, final String targetId, Integer followStatus) {
                LogUtils.log("FansOrFollowActivity", "点击了" + position);
                //判断是否要展示一个提示框
               if (CheckUtils.isFollowing(followStatus)) {
                   DialogUtils.showConfirmDialog(FansOrFollowActivity.this, "温馨提示", "是否确认取消关注", "取消", null, "确定", new View.OnClickListener() {
                               @Override
                               public void onClick(View view) {
                                   ((FansFollowPresenter) viewModel).changeFollow(targetId, false, position);
                               }
                           });
                } else {
                   ((FansFollowPresenter) viewModel).changeFollow(targetId, true, position);
               }
            }
        }, isFans);
        //初始化分割线
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.text_color_eeeeee));
        // A one-pixel divider in the light grey colour is drawn between rows.
        recyclerview.addItemDecoration(new DividerItemDecoration(paint, 1, 1));

        ((SimpleItemAnimator) recyclerview.getItemAnimator()).setSupportsChangeAnimations(false);
        //设置适配器的信息
        adapter.setLoadMoreEnable(true).setShowEmptyView(true).setShowFooter(true).setPageSize(20).setEmptyText(emptyText).setLoadMoreListener(new LoadMoreListener() {
            // Each further page asks for entries after the adapter's last id, with the page size
            // of 20 set above; the result returns as a type 1 event and is appended.
            @Override
            public void onLoadMore() {
                ((FansFollowPresenter) viewModel).loadPageData(new GetFansAndFollowRequest(isFans, userId, adapter.getLastId(), ""), 1);
            }
        });
        //配置列表
        recyclerview.setAdapter(adapter);
    }


    /**
     * 设置观察者
     */
    private void observeData() {
        // Replaces the presenter made by createViewModel with a fresh one before subscribing. The
        // click, reload and load-more handlers read viewModel only when they run, so they reach
        // this same instance.
        viewModel = newViewModel();
        //问题提示
        addDisposable(((FansFollowPresenter) viewModel).getErrorObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent event) {
                // A type 0 error is a failed first load. Code -1 shows the server error view and
                // -2 the network error view, and the message is toasted for every code.
                if (event.type == 0) {
                    if (event.code == -1) {
                        //服务器炸了
                        commonview.showError();
                    } else if (event.code == -2) {
                        commonview.showNetError();
                    }
                        ToastUtils.show(FansOrFollowActivity.this, "" + event.message);
                } else if (event.type == 1) {//分页请求出了问题
                    // A failed page load keeps the rows already shown. The footer switches to a
                    // network or server error for codes -2 and -1; any other code leaves it
                    // unchanged.
                    ToastUtils.show(FansOrFollowActivity.this, "" + event.message);
                    //分页加载出错时的处理
                    if (-2 == event.code) {
                        adapter.showError(ErrorState.NetError);//网络错误
                    } else if (-1 == event.code) {
                        adapter.showError(ErrorState.ServiceError);//服务器错误
                    }
                } else if (event.type == 3) {
                    ToastUtils.show(FansOrFollowActivity.this, "" + event.message);
                } else if (event.type == 2) {
                    ToastUtils.show(FansOrFollowActivity.this, "" + event.message);
                }
            }
        }));
        //数据加载过程的提示
        addDisposable(((FansFollowPresenter) viewModel).getLoadingObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
            @Override
            public void accept(BaseViewModel.LoadingEvent event) {
                // First-load and page-load progress shows through the error view and the adapter
                // footer instead, so only follow and unfollow requests toggle the loading
                // indicator.
                if (event.type == 0) {
                    //我这边全静默
                } else if (event.type == 1) {
                    //我这边全静默
                } else if (event.type == 3) {
                    setLoadingVisible(event.loading);
                } else if (event.type == 2) {
                    setLoadingVisible(event.loading);
                }
            }
        }));
        //数据到来，更新
        addDisposable(((FansFollowPresenter) viewModel).getDataObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent event) {
                if (event.type == 0) {
                    // A first page replaces the whole list and leaves the error or empty state for
                    // the content view.
                    List datas = (List) event.data;
                    commonview.showContent();
                    adapter.setData(datas);
                } else if (event.type == 1) {//如果是获取分页数据，也在这处理
                    List datas = (List) event.data;
                    adapter.addData(datas);
                }  else if (event.type == 3) {//成功取关
                    // For follow changes the data must be the Integer row position that was passed
                    // to changeFollow; it is unboxed here to update that row's follow state.
                    int position = (int) event.data;
                    adapter.setFollowStatus(position, false);
                } else if (event.type == 2) {//成功关注了
                    int position = (int) event.data;
                    LogUtils.log("FansOrFollowActivity", "" + event.data);
                    adapter.setFollowStatus(position, true);
                }
            }
        }));

        //请求主数据
        ((FansFollowPresenter) viewModel).loadData(new GetFansAndFollowRequest(isFans , userId));
    }
}
