/*
 * Reads a user id and name from the intent, loads that user's data through DynamicAlbumViewModel
 * and shows the achievements from the returned TimeLineModel in a four-column grid. CommonView
 * switches between loading, error, empty and content states as the view model's loading, error and
 * data streams emit, and its reload button repeats the load. The user id is handed to the view
 * model before the first loadData.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.AchievementAdapter3;
import com.lormevio.sports.fitness.data.share.PageNames;
import com.lormevio.sports.fitness.widget.CommonView;
import com.pelrorex.tryfits.common.data.ResponseDatas.TimeLineModel;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.DynamicAlbumViewModel;

import io.reactivex.functions.Consumer;

/**
 * Another user's achievements, reached and not, from their timeline (/users/%s/moments).
 */
public class AchievementActivity extends AbsMVVMBaseActivity<DynamicAlbumViewModel> {
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.commonview)
    CommonView commonview;

    private AchievementAdapter3 adapter;
    private String userId;
    private String userName;

    @Override
    protected DynamicAlbumViewModel createViewModel() {
        return new DynamicAlbumViewModel(this);
    }

    @Override
    protected String getPageTitle() {
        return PageNames.achievementListPage;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dynamic_album_layout;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Either extra is null when the caller did not put it; start puts both.
        userId = intent.getStringExtra("userId");
        userName = intent.getStringExtra("userName");
    }

    @Override
    protected void initData() {
        setToolbarTitle(userName + "的成就");
        commonview.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                // Retrying reuses the user id already set on the view model.
                viewModel.loadData();
            }
        });
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new AchievementAdapter3(this);
        mRecyclerView.setAdapter(adapter);
        viewModel.setUserId(userId);
        addDisposable(viewModel.getLoadingObservable().subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
            @Override
            public void accept(BaseViewModel.LoadingEvent event) {
                // Only the start of loading is handled; the loading state ends when content, empty
                // or an error is shown.
                if (event.loading) {
                    commonview.showLoading();
                }
            }
        }));
        addDisposable(viewModel.getErrorObservable().subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent event) {
                // code -2 is a network error, -1 a server error
                if (-2 == event.code) {
                    commonview.showNetError();
                } else {
                    commonview.showError();
                }
            }
        }));
        addDisposable(viewModel.getDataObservable().subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent event) {
                // Data events of other types are ignored, leaving CommonView in its current state.
                if (event.data instanceof TimeLineModel) {
                    TimeLineModel timeLineModel = (TimeLineModel) event.data;
                    // A null or empty achievement list shows the empty state and leaves the
                    // adapter unchanged, so setData never receives null from here.
                    if (timeLineModel.getAchievements() != null && timeLineModel.getAchievements().size() > 0) {
                        commonview.showContent();
                        adapter.setData(timeLineModel.getAchievements());
                    } else {
                        commonview.showEmpty();
                    }
                }
            }
        }));
        // The streams are subscribed above before this first load starts.
        viewModel.loadData();
    }

    /**
     * No FLAG_ACTIVITY_NEW_TASK is set, so c should be an Activity context.
     */
    public static void start(Context c, String userId, String userName) {
        Intent intent = new Intent(c, AchievementActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("userName", userName);
        c.startActivity(intent);
    }
}
