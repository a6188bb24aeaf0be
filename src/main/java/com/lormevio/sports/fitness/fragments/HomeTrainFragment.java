/*
 * Drives the home training tab, which shows the user's lesson, ads and achievements from a
 * TrainPresenter and runs a chain of startup dialogs one after another. The presenter's data,
 * error and loading streams are observed on the main thread, and each event type picks one UI
 * action. Several of those actions ask the presenter for more work, such as loading ads, checking
 * login or checking the WeChat binding, so the next dialog appears only after the previous step
 * ends. While the fragment is resumed, accelerometer readings are passed on to the adapter. It
 * also handles app update prompts, team task dialogs and an install-permission flow for downloaded
 * APKs.
 */
package com.lormevio.sports.fitness.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.RunSettingActivity;
import com.lormevio.sports.fitness.activity.RunWorkActivity;
import com.lormevio.sports.fitness.adapter.TrainAdapter;
import com.lormevio.sports.fitness.helper.DialogUtils;
import com.lormevio.sports.fitness.listener.MemberChangeCallback;
import com.lormevio.sports.fitness.widget.AchievementDialog;
import com.lormevio.sports.fitness.widget.CommonView;
import com.lormevio.sports.fitness.widget.TeamUserView;
import com.lormevio.sports.fitness.widget.dialog.AdDialog;
import com.lormevio.sports.fitness.widget.dialog.ConfirmDialog;
import com.lormevio.sports.fitness.widget.dialog.TeamResultDialog;
import com.pelrorex.tryfits.common.data.Enum.AdPosition;
import com.pelrorex.tryfits.common.data.RequestDatas.SNSBindRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.AchievementInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.AdModelResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.MemberInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.UpdateInfoResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.UserLesson;
import com.pelrorex.tryfits.common.data.eventData.InstallNeedPermission;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.net.NetworkUtils;
import com.pelrorex.tryfits.common.service.UpdateService;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.LogUtils;
import com.pelrorex.tryfits.common.utils.LogUtils2;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.TrainPresenter;
import com.pelrorex.tryfits.common.widget.UpdateDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements SensorEventListener only to relay readings to the adapter. It implements
 * MemberChangeCallback so it can receive team results, and it passes itself to the adapter when
 * the adapter is built.
 */
public class HomeTrainFragment extends TabFragment implements  SensorEventListener, MemberChangeCallback {
    /**
     * Assigned in subscribeData, which also stores the same instance in viewModel. onResume and
     * the listeners call it, so onInitView must have run before them.
     */
    private TrainPresenter presenter;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.mSwipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.commonView)
    CommonView commonView;
    private TrainAdapter trainAdapter;
    /**
     * Holds the last non-empty achievement list. The achievement dialog's dismiss listener reads
     * this field when the dialog closes and marks each entry read by id.
     */
    private List<AchievementInfo> achievements;
    private SensorManager sensorManager = null;
    /**
     * Holds the default accelerometer despite its name. It stays null on devices without one, and
     * onResume and onPause then skip sensor registration.
     */
    private Sensor stepSensor = null;

    @Override
    protected BaseViewModel createViewModel() {
        return createPresenter();
    }

    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        // Order matters here. subscribeData's handlers use trainAdapter, which initRecyclerView
        // creates. bindListeners calls presenter, which subscribeData assigns.
        initRecyclerView();
        subscribeData();
        bindListeners();
    }



    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from another screen refreshes the lesson.
        presenter.refresh();
        if (null!=stepSensor) {
            // The fastest rate hands the adapter every sample. onPause undoes the registration so
            // readings stop while the tab is hidden.
            sensorManager.registerListener(this, stepSensor, android.hardware.SensorManager.SENSOR_DELAY_FASTEST);
        }
        // True when the database holds a killed run id that DensityUtils.isEmpty reports as not
        // empty. The dialog chain then shows the killed-app tip instead of the login check.
        tryKilled = !DensityUtils.isEmpty(AppDatabase.getInstance(getActivity()).getKilledRunId());

    }


    @Override
    public void onPause() {
        super.onPause();
        if (null != stepSensor) {
            // Removes this listener from every sensor, matching the single registration made in
            // onResume.
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        mSwipeRefreshLayout.setColorSchemeResources(R.color.text_color_black);//设置下拉加载进度条的颜色
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        trainAdapter = new TrainAdapter(getActivity(), this);
        mRecyclerView.setAdapter(trainAdapter);
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no such sensor, and the null checks in
        // onResume and onPause rely on that.
        stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    private UpdateDialog updateDialog;
    /**
     * Both team dialog fields are non-null only between the moment onMemberChanged builds the
     * dialog and its dismissal. showNextDialog tests them to choose between a team dialog and the
     * binding check.
     */
    private TeamResultDialog teamResultDialog;
    /**
     * Kept after it is shown so a type 4 event can dismiss it and loading events can relabel its
     * button.
     */
    private ConfirmDialog bindDialog;
    private ConfirmDialog teamStatusDialog;

    /**
     * 数据订阅
     */
    private void subscribeData() {
        viewModel = presenter = createPresenter();
        // Each stream is observed on the main thread because the handlers touch views and show
        // dialogs. The subscriptions go to addDisposable rather than being dropped.
        addDisposable(presenter.getDataObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent dataEvent) {
                // The event type picks the handler, and data is cast to the payload that handler
                // expects. A payload of another class would throw ClassCastException.
                switch (dataEvent.type) {
                    case 0:
                        commonView.showContent();
                        // Clearing teamShown lets onMemberChanged build a team dialog again for
                        // the newly loaded lesson.
                        teamShown = false;
                        UserLesson lesson = (UserLesson) dataEvent.data;
                        trainAdapter.setUserLesson(lesson);
                        break;
                    case 6:
                        List<AdModelResponse> adModelResponseList = (List<AdModelResponse>) dataEvent.data;
                        trainAdapter.setAds(adModelResponseList);
                        boolean needShowNext = true;
                        // When AdDialog.canShow allows it, only the first ad whose position has
                        // every bit of the box value set is shown. The chain resumes from that ad
                        // dialog's dismiss listener.
                        if (AdDialog.canShow(getActivity())) {
                            for (AdModelResponse adModelResponse : adModelResponseList) {
                                if ((adModelResponse.getPosition() & AdPosition.box.getValue()) == AdPosition.box.getValue()) {
                                    AdDialog adDialog = new AdDialog(getActivity(), adModelResponse);
                                    adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            showNextDialog();
                                        }
                                    });
                                    adDialog.show();
                                    needShowNext = false;
                                    break;
                                }
                            }
                        }

                        // With no box ad shown, including when AdDialog.canShow refuses, the chain
                        // moves on at once.
                        if (needShowNext) {
                            showNextDialog();
                        }
                        break;
                    // Both update event types carry an UpdateInfoResponse and lead to the same
                    // dialog.
                    case 30:
                    case 40:
                        UpdateInfoResponse updateInfoResponse = (UpdateInfoResponse) dataEvent.data;
                        showUpdateDialog(updateInfoResponse);
                        break;
                    case 50:
                        // Type 50 only asks for ads. The ad list itself is handled under type 6.
                        presenter.loadAds();
                        break;
                    case 4:
                        // Closing the binding dialog here fires its dismiss listener, which goes
                        // on to the killed tip or the login check.
                        if (null != bindDialog && bindDialog.isShowing()) {
                            bindDialog.dismiss();
                        }
                        break;
                    case 2:
                        achievements = (List<AchievementInfo>) dataEvent.data;
                        // An empty list returns from accept without touching any dialog already
                        // showing.
                        if (achievements.size() == 0) {
                            return;
                        }
                        // Only one achievement dialog is kept on screen; the previous one is
                        // dismissed before the new one is built.
                        if (null != achievementDialog) {
                            achievementDialog.dismiss();
                        }
                        // The avatar and name in the header come from the first achievement in the
                        // list.
                        achievementDialog = new AchievementDialog.Builder().setAchievements(achievements).setUserInfo(achievements.get(0).getAvatar(), achievements.get(0).getUserName()).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                for (AchievementInfo achievement : achievements) {
                                    presenter.readAchievement(achievement.getId());
                                }
                            }
                        }).build(getActivity());
                        achievementDialog.show();
                        break;
                    case 3:
                        // Only a Boolean payload acts. True shows the expired-binding dialog.
                        // False goes on to the killed tip when tryKilled is set, or otherwise to
                        // the login check.
                        if (dataEvent.data instanceof Boolean) {
                            if ((boolean) dataEvent.data) {
                                showWeixinExpired();
                            } else {
                                if (tryKilled) {
                                    showKilledTip();
                                } else {
                                    checkLoginState();
                                }
                            }
                        }
                        break;
                    case 1:
                        LogUtils.log("反馈本地计划成功");
                        break;
                    default:
                        break;
                }
            }
        }));
        addDisposable(presenter.getErrorObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent event) {
                // Type 0 concerns the main content load. The other types only log, toast, load ads
                // or move the dialog chain on, so a failed step does not stop the chain.
                if (event.type == 0) {
                    // Code -2 shows the network-error view. Any other code shows the generic error
                    // view and toasts the message.
                    if (event.code == -2) {
                        commonView.showNetError();
                    } else {
                        commonView.showError();
                        ToastUtils.show(getActivity(), event.message.toString());
                    }
                } else if (1 == event.type) {
                    LogUtils.log("" + event.message);
                } else if (4 == event.type) {
                    ToastUtils.show(getContext(), "" + event.message.toString());
                } else if (3 == event.type) {
                    if (tryKilled) {
                        showKilledTip();
                    } else {
                        checkLoginState();
                    }
                } else if (50 == event.type) {
                    presenter.loadAds();
                } else if (6 == event.type) {
                    showNextDialog();
                }
            }
        }));
        addDisposable(presenter.getLoadingObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
            @Override
            public void accept(BaseViewModel.LoadingEvent event) {
                if (event.type == 0) {
                    // The full-page loader is used only when pull-to-refresh is not already
                    // spinning, so two indicators never show together. A code-0 loading-finished
                    // event stops the refresh spinner.
                    if (event.loading && !mSwipeRefreshLayout.isRefreshing()) {
                        commonView.showLoading();
                    } else if (!event.loading) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                } else if (1 == event.type) {
                    LogUtils.log(event.loading ? "加载中" : "加载完成。");
                } else if (4 == event.type) {
                    updateLoginButton(event.loading);
                }
            }
        }));
        // The initial loads start only after all three subscriptions exist, so the handlers above
        // are in place when their events are emitted.
        presenter.loadLesson();
        presenter.checkUpdate();
        presenter.loadAchievements();
    }

    private void checkLoginState() {
        // A logged-out user triggers a presenter login check. A logged-in user goes straight to
        // the next dialog.
        if (!trainAdapter.isLogin()) {
            presenter.checkLogin();
        } else {
            showNextDialog();
        }
    }

    /**
     * Set when the chain reached the team step before any team dialog existed. onMemberChanged
     * reads it to show a newly built dialog right away.
     */
    private boolean pendingTeam = false;

    /**
     * Continues the dialog chain. With no team dialog waiting, it moves on to the WeChat binding
     * check and leaves pendingTeam set, so a team dialog built later shows then; otherwise the
     * status dialog takes precedence over the result dialog. Each team dialog nulls its field on
     * dismiss, so it is shown at most once.
     */
    private void showNextDialog() {
        if (teamStatusDialog == null && teamResultDialog == null) {
            pendingTeam = true;
            presenter.checkWeixinBind();
            return;
        }
        // Cleared before showing, so a later onMemberChanged does not push a second team dialog
        // through this method.
        pendingTeam = false;
        if (teamStatusDialog != null) {
            teamStatusDialog.show();
        } else if (teamResultDialog != null) {
            teamResultDialog.show();
        } else {
            pendingTeam = true;
        }
    }

    /**
     * 显示更新对话框
     */
    private void showUpdateDialog(final UpdateInfoResponse updateInfo) {
        LogUtils.log(updateInfo.toString());
        UpdateDialog.UpdateDialogBuilder builder = new UpdateDialog.UpdateDialogBuilder(getActivity());
        builder.setTitle(String.format(getActivity().getString(R.string.update_message_title), updateInfo.getVersion()));
        builder.setContent(updateInfo.getContent());
        builder.setUpdateButton(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network it only shows a toast. On Wi-Fi the download starts at once.
                // On any other network the user is asked first.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.show(getActivity(), "请检查您的网络");
                    return;
                }
                if ("WIFI".equals(DensityUtils.getNetworkType(getActivity()))) {
                    ToastUtils.show(getActivity(), "正在启动更新");
                    UpdateService.start(getActivity(), updateInfo.getUrl(), updateInfo.getVersion(), "com.pelrorex.tryfits", R.drawable.logo, true, true);
                } else {
                    // Reads the field at click time. It is set just after build, so a click
                    // arriving while it is still null does nothing.
                    final UpdateDialog finalDialog = updateDialog;
                    if (null == finalDialog) {
                        return;
                    }
                    showNotWifiDialog(finalDialog, updateInfo);
                }
            }
        });
        // A forced update cannot be cancelled with back or outside taps.
        builder.setCancelable(!updateInfo.isForce());
        updateDialog = builder.build();
        updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only an optional update leads on to ads when dismissed. After a forced one, this
                // listener loads nothing more.
                if (!updateInfo.isForce()) {
                    presenter.loadAds();
                }
            }
        });
        updateDialog.show();
    }

    /**
     * 显示非WIFI状态下的更新提示框
     */
    private void showNotWifiDialog(final UpdateDialog dialog, final UpdateInfoResponse updateInfo) {
        // For a forced update the update dialog is hidden while the prompt is open. The prompt's
        // dismiss listener then shows it again, so a forced prompt cannot be left by cancelling.
        if (updateInfo.isForce()) {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        ConfirmDialog confirmDialog = new ConfirmDialog.Builder(getActivity()).setMessage(getActivity().getString(R.string.update_not_wifi_point)).setPositiveButton("立即下载", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.show(getActivity(), "正在启动更新");
                // Starts the same download as the Wi-Fi path, with the same arguments.
                UpdateService.start(getActivity(), updateInfo.getUrl(), updateInfo.getVersion(), "com.pelrorex.tryfits", R.drawable.logo, true, true);
            }
        }).setNegativeButton("取消", null).build();
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (updateInfo.isForce()) {
                    if (null != dialog) {
                        dialog.show();
                    }
                }
            }
        });
        confirmDialog.show();
    }

    private AchievementDialog achievementDialog;
    /**
     * Set once a team dialog is built and cleared when a lesson arrives, so onMemberChanged builds
     * at most one team dialog per lesson load.
     */
    private boolean teamShown = false;

    private void showWeixinExpired() {
        // A single-button dialog whose button starts WeChat authorization.
        bindDialog = new ConfirmDialog.Builder(getActivity()).setMessage("您当前账号绑定的微信已过期，请重新绑定").setSingleButtonText("重新绑定").setOnSingleButtonClickListener(new ConfirmDialog.OnSingleButtonClickListener() {
            @Override
            public void onClick(View view) {
                bindWeixin();
            }
        }).buildSingleButton();
        // Neither outside taps nor back close it, so it closes only by an explicit dismiss, such
        // as the one in the type 4 handler.
        bindDialog.setCanceledOnTouchOutside(false);
        bindDialog.setCancelable(false); // 不允许取消
        bindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing it resumes the chain like a false type 3 event. It then sets the WeChat
                // platform config back, which bindWeixin had switched to the login credentials.
                if (tryKilled) {
                    showKilledTip();
                } else {
                    checkLoginState();
                }
                PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
            }
        });
        bindDialog.show();
    }

    private void showKilledTip() {
        // The first button launches RunWorkActivity and the second opens RunSettingActivity.
        DialogUtils.showConfirmDialog(getActivity(), "温馨提示",
                "Try刚才被系统杀掉了，在跑步中途退出。为了让Try可以完整记录跑步数据，请将Try加入[后台保护名单]",
                "下次再说",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RunWorkActivity.launch(getActivity());
                    }
                },
                "去设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RunSettingActivity.start(getActivity());
                    }
                });
        // Clears the stored flag once the tip is shown. The tryKilled field itself is recomputed
        // only in onResume.
        PreferenceUtils2.getInstance(getActivity()).put("TRY_KILLED_KEY", false);
    }

    private void bindWeixin() {
        // The login credentials must be set before getPlatformInfo runs. The binding dialog's
        // dismiss listener restores the other pair.
        PlatformConfig.setWeixin("YOUR_WEIXIN_LOGIN_APP_ID", "YOUR_WEIXIN_LOGIN_APP_SECRET");
        requestWeixinAuth();
    }

    //获取微信授权信息
    private void requestWeixinAuth() {
        // On success, the map's accessToken, openid, name, iconurl and expiration values fill a
        // bind request with channel 7, which is sent through the presenter. An error or a cancel
        // only shows a toast.
        UMShareAPI.get(getActivity()).getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

                SNSBindRequest request = new SNSBindRequest();
                request.setAccessToken(data.get("accessToken"));
                request.setChannel(7);
                request.setOpenId(data.get("openid"));
                request.setName(data.get("name"));
                request.setAvatar(data.get("iconurl"));
                request.setExpireTime(data.get("expiration"));
                presenter.bindSns(request);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                ToastUtils.show(getActivity(), "微信授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                ToastUtils.show(getActivity(), "微信授权取消");
            }
        });
    }

    private void updateLoginButton(boolean login) {
        // Before any binding dialog exists this does nothing. Afterwards it relabels the dialog's
        // single button according to the login state.
        if (null != bindDialog) {
            TextView dialogStartBut = bindDialog.findViewById(R.id.dialog_single_button);
            dialogStartBut.setText(login ? "登录中" : "重新登录");
        }
    }

    private void bindListeners() {
        // Reload and pull-to-refresh behave the same way: they run the killed-tip or login step,
        // then refresh the presenter.
        commonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                if (tryKilled) {
                    showKilledTip();
                } else {
                    checkLoginState();
                }
                presenter.refresh();
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (tryKilled) {
                    showKilledTip();
                } else {
                    checkLoginState();
                }
                presenter.refresh();
            }
        });
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The adapter may hold no listener. Events are dropped in that case and passed through
        // unchanged otherwise.
        if (trainAdapter != null) {
            SensorEventListener taskTrainAdapter = trainAdapter.getSensorListener();
            if (taskTrainAdapter != null) {
                taskTrainAdapter.onSensorChanged(event);
            }
        }
    }

    /**
     * Keeps the latest install request so onActivityResult can retry it after the user returns
     * from the permission settings screen.
     */
    private InstallNeedPermission pendingInstall = null;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventInstallPermission(InstallNeedPermission installNeedPermission) {

        // A detached fragment has no activity to show dialogs or install from, so the event is
        // ignored.
        if (this.isDetached()) {
            return;
        }
        if (installNeedPermission == null) return;
        pendingInstall = installNeedPermission;

        // From Android O on, installing packages needs a per-app user grant. Without it, a dialog
        // sends the user to settings with request code 1001, and the install waits for
        // onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !getActivity().getPackageManager().canRequestPackageInstalls())
        {
            DialogUtils.showSingleButtonDialog(getActivity(),"更新app需要安装权限，请点击确定，到设置页面允许安装权限",
                    "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Repeats the version check so the O-only intent is built only on O or
                            // later.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                Intent intent = DensityUtils.getInstallPermissionIntent(getContext());
                                startActivityForResult(intent, 1001);
                            }
                        }
                    });
            return;
        }

        // Reached on versions before O or once the grant exists. It installs the file at the
        // event's path.
        DensityUtils.installApk(getActivity(), new File(installNeedPermission.getFilePath()), installNeedPermission.getAppId());
    }


    @Override
    public void onPageStart() {
        // Reports this tab's page start and end to MobclickAgent under one page name.
        MobclickAgent.onPageStart("首页训练页");
    }

    @Override
    public void onPageEnd() {
        MobclickAgent.onPageEnd("首页训练页");
    }

    /**
     * Recomputed on every resume. The dialog chain branches on it before any login check.
     */
    private boolean tryKilled = false;

    @Override
    public void onMemberChanged(boolean bothPass, MemberInfo myTeam, MemberInfo passTeam, String failHint) {
        // Once a team dialog has been built for the current lesson, further callbacks are ignored
        // until a type 0 event clears teamShown.
        if (teamShown) {
            return;
        }
        // A failed result builds the result dialog from both teams. A passed result builds the
        // status dialog with the completion title, background and icon plus failHint as body text.
        if (!bothPass) {
            if (null != teamResultDialog) {
                return;
            }
            teamResultDialog = new TeamResultDialog(getActivity(), myTeam, passTeam);
            teamResultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    presenter.refresh();
                    teamResultDialog = null;
                }
            });
        } else {
            // Inflated with a null parent because the dialog becomes its host.
            final View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_team_status_layout, null, false);
            if (null != teamStatusDialog) {
                return;
            }
            teamStatusDialog = new ConfirmDialog.Builder(getActivity()).setContentView(contentView).setWidthScale(0.74f).setHeightScale(1.31f).build();
            final TextView topTextView = contentView.findViewById(R.id.status_title);
            TextView bodyTextView = contentView.findViewById(R.id.team_message);
            TeamUserView myTeamUser = contentView.findViewById(R.id.team_members_self);
            TeamUserView friendTeamUser = contentView.findViewById(R.id.team_members_other);

            contentView.findViewById(R.id.team_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    teamStatusDialog.dismiss();
                }
            });

            teamStatusDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismissal refreshes data and nulls the field, so showNextDialog falls back
                    // to the binding check next time.
                    presenter.refresh();
                    teamStatusDialog=null;
                }
            });

            ImageView friendImg = contentView.findViewById(R.id.team_friend_liness);
            if (bothPass) {
                topTextView.setText("任务完成");
                contentView.setBackgroundResource(R.drawable.team_train_finish_bg);
                friendImg.setImageResource(R.drawable.team_train_finish_icon);
            } else {
                topTextView.setText("任务失败");
                contentView.setBackgroundResource(R.drawable.team_train_failed_bg);
                friendImg.setImageResource(R.drawable.team_train_failed_icon);
            }
            bodyTextView.setText(failHint);
            myTeamUser.setTeamUserStatus(myTeam);
            friendTeamUser.setTeamUserStatus(passTeam);
        }
        teamShown = true;
        // The new dialog is shown here only if the chain is already waiting at the team step.
        // Otherwise showNextDialog shows it when the chain gets there.
        if (pendingTeam) {
            showNextDialog();
            LogUtils2.log("showTeam");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_train_main_layout;
    }

    protected TrainPresenter createPresenter() {
        // Each call builds a new presenter bound to the current activity.
        return new TrainPresenter(getActivity());
    }

    @Override
    protected boolean useEventBus() {
        // Registers the fragment for EventBus so onEventInstallPermission receives install events.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return with request code 1001 retries the install. The retry checks
        // the install grant again before installing.
        if(requestCode == 1001 && resultCode == Activity.RESULT_OK){
            if(pendingInstall != null) {
                onEventInstallPermission(pendingInstall);
            }
        }
    }
}
