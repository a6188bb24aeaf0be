/*
 * Shows the user's achievements as a four-column vertical grid and opens a detail dialog when one
 * is tapped. initData builds the adapter first, then subscribes to the AchievementViewModel's
 * data, error and loading streams on the main thread, and only then asks it to load the grouped
 * achievements; the reload button repeats that same load. Data events fill the adapter, error
 * codes switch commonView to a network-error or empty state, and a tap shows either the
 * earned-achievement dialog or a reusable tip dialog for one not yet earned.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.AchievementAdapter2;
import com.lormevio.sports.fitness.listener.AchievementClickCallback;
import com.lormevio.sports.fitness.widget.AchievementDialog;
import com.lormevio.sports.fitness.widget.CommonView;
import com.lormevio.sports.fitness.widget.dialog.ConfirmDialog;
import com.pelrorex.tryfits.common.data.ResponseDatas.AchievementInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.AchievementResponse;
import com.pelrorex.tryfits.common.viewmodel.AchievementViewModel;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.umeng.socialize.UMShareAPI;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 描述：成就Activity
 */

public class GainActivity extends AbsMVVMBaseActivity {

    /**
     * Built on first use and then reused, with only its image and texts refreshed; the
     * earned-achievement dialog, by contrast, is rebuilt on every tap.
     */
    private ConfirmDialog tipDialog;
    private AchievementDialog achievementDialog;
    private AchievementAdapter2 adapter;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.commonView)
    CommonView commonView;

    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    @Override
    protected void initData() {
        // The adapter must exist before observeViewModel, because the data consumer calls
        // adapter.setData. The reload listener is set last so that it calls the view model
        // observeViewModel has just assigned.
        setupRecyclerView();
        observeViewModel();
        setupReloadListener();
    }

    private void setupRecyclerView() {
        setToolbarTitle("我的成就");
        // The click callback ignores startY and passes on only the item and its description text.
        adapter = new AchievementAdapter2(this, new AchievementClickCallback() {
            @Override
            public void onAchievementClick(int startY, AchievementInfo info, String des) {
                showAchievementDialog(info, des);
            }
        });
        // Four equal spans, laid out vertically.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Closes whichever dialog is still showing first, so at most one of the two is ever on screen.
     * isGet then picks the branch: an earned achievement gets a freshly built AchievementDialog
     * with the description text, and an unearned one gets the tip dialog.
     */
    private void showAchievementDialog(AchievementInfo info, String des) {
        if (achievementDialog != null && achievementDialog.isShowing()) {
            achievementDialog.dismiss();
        }
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        if (info.isGet()) {
            achievementDialog = new AchievementDialog.Builder()
                    .setAchievement(info)
                    .setDescription(null, des)
                    .build(GainActivity.this);
            achievementDialog.show();
        } else {
            showTipDialog(info);
        }
    }

    private void showTipDialog(AchievementInfo info) {
        ImageView img;
        TextView name;
        TextView des;
        // On the first call the layout is inflated and its views are found directly. On later
        // calls the same views are looked up through the existing dialog, so the layout is
        // inflated only once per activity.
        if (tipDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.achievement_dialog_not_get_layout, null, false);
            img = (ImageView) view.findViewById(R.id.achievement_img);
            des = (TextView) view.findViewById(R.id.achievement_detail);
            name = (TextView) view.findViewById(R.id.achievement_name);
            tipDialog = new ConfirmDialog.Builder(GainActivity.this)
                    .setContentView(view)
                    .setWidthScale(0.73f)
                    .build();
        } else {
            img = (ImageView) tipDialog.findViewById(R.id.achievement_img);
            des = (TextView) tipDialog.findViewById(R.id.achievement_detail);
            name = (TextView) tipDialog.findViewById(R.id.achievement_name);
        }
        // Glide is bound to the dialog's context, and the default badge icon is shown while the
        // image loads.
        Glide.with(tipDialog.getContext())
                .load(info.getImgUrl())
                .centerCrop()
                .placeholder(R.drawable.default_gain_icon)
                .into(img);
        des.setText(info.getDescription());
        // The name is wrapped in a fixed prefix and suffix rather than shown alone.
        name.setText("获取" + info.getName() + "勋章");
        tipDialog.show();
    }

    /**
     * All three subscriptions are added before the load call at the end, so the load result
     * arrives at consumers that are already in place.
     */
    private void observeViewModel() {
        // A new instance replaces the one from createViewModel. Its streams are the ones
        // subscribed here, and its loadAchievements is the one the reload listener calls.
        viewModel = newViewModel();
        // Each consumer switches to the main thread because it touches views or the adapter.
        addDisposable(((AchievementViewModel) viewModel).getDataObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.DataEvent>() {
                    @Override
                    public void accept(BaseViewModel.DataEvent dataEvent) {
                        // Only events of type 0 are handled; any other type is ignored.
                        if (dataEvent.type == 0) {
                            commonView.showContent();
                            AchievementResponse datas = (AchievementResponse) dataEvent.data;
                            adapter.setData(datas);
                        }
                    }
                }));
        addDisposable(((AchievementViewModel) viewModel).getErrorObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
                    @Override
                    public void accept(BaseViewModel.ErrorEvent errorEvent) {
                        if (errorEvent.type == 0) {
                            // Code -1 shows the net-error view and -2 the empty view; any other
                            // code leaves commonView as it is.
                            switch (errorEvent.code) {
                                case -1:
                                    commonView.showNetError();
                                    break;
                                case -2:
                                    commonView.showEmpty();
                                    break;
                            }
                        }
                    }
                }));
        addDisposable(((AchievementViewModel) viewModel).getLoadingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
                    @Override
                    public void accept(BaseViewModel.LoadingEvent loadingEvent) {
                        // A false loading flag is ignored, so the loading view stays until a data
                        // or error event changes commonView.
                        if (loadingEvent.loading && loadingEvent.type == 0) {
                            commonView.showLoading();
                        }
                    }
                }));
        ((AchievementViewModel) viewModel).loadAchievements(AchievementViewModel.TYPE_GROUPS);
    }

    private void setupReloadListener() {
        commonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
               ((AchievementViewModel) viewModel).loadAchievements(AchievementViewModel.TYPE_GROUPS);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also handed to the Umeng share API so that its share callbacks can
        // complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A plain start with no extras; the screen loads its own data.
     */
    public static void start(Context c) {
        c.startActivity(new Intent(c, GainActivity.class));
    }

    @Override
    protected String getPageTitle() {
        return "我的成就页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gain_main_layout;
    }

    protected AchievementViewModel newViewModel() {
        return new AchievementViewModel(this);
    }
}
