/*
 * Shows the user's achievements in a four-column grid and opens a dialog for whichever item is
 * tapped. initData sets up the views, subscribes to the view model's data, error and loading
 * streams, starts the first list load, and then attaches a reload listener that repeats the same
 * load. Stream events are handled on the main thread: they switch the CommonView between loading,
 * content and error states, and data events pass the list and user name to the adapter. Before a
 * new achievement dialog opens, any achievement dialog still showing is dismissed, so at most one
 * is visible.
 */
package com.lormevio.sports.fitness.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.AchievementAdapter;
import com.lormevio.sports.fitness.listener.AchievementClickCallback;
import com.lormevio.sports.fitness.widget.AchievementDialog;
import com.lormevio.sports.fitness.widget.CommonView;
import com.lormevio.sports.fitness.widget.dialog.ConfirmDialog;
import com.pelrorex.tryfits.common.data.ResponseDatas.AchievementInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.NewAchievementResponse;
import com.pelrorex.tryfits.common.viewmodel.AchievementViewModel;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.umeng.socialize.UMShareAPI;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

@TargetApi(19)
public class NewGainActivity extends AbsMVVMBaseActivity {

    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.commonView)
    CommonView commonView;
    /**
     * Created in setupViews and written by the data subscriber, so setupViews has to run before
     * observeViewModel, which is the order initData uses.
     */
    private AchievementAdapter achievementAdapter;
    /**
     * Rebuilt on every tap of an earned item, whereas notGetDialog is built once on first use and
     * then reused.
     */
    private AchievementDialog getDialog;
    private ConfirmDialog notGetDialog;

    @Override
    protected BaseViewModel createViewModel() {
        // observeViewModel assigns its own newViewModel instance to viewModel before subscribing,
        // so the subscriptions, loads and reloads all use that instance.
        return newViewModel();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, NewGainActivity.class);
        context.startActivity(intent);
    }


    /**
     * Single factory for the view model; both createViewModel and observeViewModel call it.
     */
    protected AchievementViewModel newViewModel() {
        return new AchievementViewModel(this);
    }

    @Override
    protected void initData() {
        // The order matters: the adapter exists before data can arrive, and the reload listener
        // casts viewModel, which observeViewModel has already assigned.
        setupViews();
        observeViewModel();
        setupReloadListener();
    }

    @Override
    protected String getPageTitle() {
        return "我的成就页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gain_main_layout;
    }

    private void setupViews() {
        setTitle("我的成就");
        setStatusBarColor(Color.WHITE);
        setToolbarColor(Color.WHITE);
        achievementAdapter = new AchievementAdapter(new AchievementClickCallback() {
            @Override
            public void onAchievementClick(int type, AchievementInfo item, String userName) {
                showAchievementDialog(item, userName);
            }
        });
        // Four spans in a vertical staggered grid, so items fill rows four across.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setAdapter(achievementAdapter);
    }

    private void showAchievementDialog(AchievementInfo item, String userName) {
        // Both dialogs are checked, so switching from an earned item to an unearned one, or the
        // reverse, never leaves two dialogs stacked.
        if (null != getDialog && getDialog.isShowing()) {
            getDialog.dismiss();
        }
        if (null != notGetDialog && notGetDialog.isShowing()) {
            notGetDialog.dismiss();
        }
        // The item's isGet flag picks the dialog: earned items get an AchievementDialog with the
        // user name and a null first user-info argument, others get the plain confirm dialog.
        if (item.isGet()){
            getDialog = new AchievementDialog.Builder().setAchievement(item).setUserInfo(null, userName).build(NewGainActivity.this);
            getDialog.show();
        }else {
            showNotGetDialog(item);
        }
    }

    private void showNotGetDialog(AchievementInfo item) {
        ImageView iconImageView;
        TextView tv_detail;
        TextView tv_name;
        // The inflated content view is not kept in a field, so later calls find the same three
        // views again through the existing dialog instead of inflating again.
        if (notGetDialog == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.achievement_dialog_not_get_layout, null, false);
            iconImageView = (ImageView) contentView.findViewById(R.id.achievement_img);
            tv_detail = (TextView) contentView.findViewById(R.id.achievement_detail);
            tv_name = (TextView) contentView.findViewById(R.id.achievement_name);
            notGetDialog = new ConfirmDialog.Builder(this).setContentView(contentView).setWidthScale(0.73f).build();
        } else {
            iconImageView = (ImageView) notGetDialog.findViewById(R.id.achievement_img);
            tv_detail = (TextView) notGetDialog.findViewById(R.id.achievement_detail);
            tv_name = (TextView) notGetDialog.findViewById(R.id.achievement_name);
        }
        // The placeholder shows until Glide has loaded the image URL, and the load uses the
        // dialog's context.
        Glide.with(notGetDialog.getContext()).load(item.getImgUrl()).centerCrop().placeholder(R.drawable.default_gain_icon).into(iconImageView);
        tv_detail.setText(item.getDescription());
        tv_name.setText("获取" + item.getName() + "勋章");
        notGetDialog.show();
    }

    /**
     * Assigns viewModel, subscribes to three streams with each subscription handed to
     * addDisposable, and starts the TYPE_LIST load only after all three subscriptions exist.
     */
    private void observeViewModel() {
        viewModel = newViewModel();
        addDisposable(((AchievementViewModel) viewModel).getDataObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.DataEvent>() {
                    @Override
                    public void accept(BaseViewModel.DataEvent dataEvent) {
                        // Only events with type 1 are handled; events of any other type are
                        // ignored.
                        if (1 == dataEvent.type) {
                            commonView.showContent();
                            NewAchievementResponse achievementVo = (NewAchievementResponse) dataEvent.data;
                            achievementAdapter.setData(achievementVo.getList(), achievementVo.getUserName());
                        }
                    }
                }));
        addDisposable(((AchievementViewModel) viewModel).getErrorObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
                    @Override
                    public void accept(BaseViewModel.ErrorEvent errorEvent) {
                        if (1 == errorEvent.type) {
                            // Code -2 shows the network-error state and -1 shows the general error
                            // state; any other code leaves the current state unchanged.
                            switch (errorEvent.code) {
                                case -2:
                                    commonView.showNetError();
                                    break;
                                case -1:
                                    commonView.showError();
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
                        // Only a true loading flag changes the view; a false flag does nothing
                        // here, because the content or error handler sets the next state.
                        if (loadingEvent.loading && 1 == loadingEvent.type) {
                            commonView.showLoading();
                        }
                    }
                }));
        ((AchievementViewModel) viewModel).loadAchievements(AchievementViewModel.TYPE_LIST);
    }

    private void setupReloadListener(){
        // The listener repeats the TYPE_LIST load on the viewModel that observeViewModel assigned,
        // and the results come back through the same subscriptions.
        commonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((AchievementViewModel) viewModel).loadAchievements(AchievementViewModel.TYPE_LIST);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the base handling, every result is also passed to UMShareAPI.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
