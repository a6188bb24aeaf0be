/*
 * Runs the launch screen: it loops a bundled splash video (or, in one mode, shows a still image)
 * and offers register, login and guest-login entries. initData wires the click handlers, picks the
 * image or video layout and subscribes to a LoginViewModel, whose data, error and loading streams
 * drive navigation, the update dialog and the loading indicator. A guest login needs device data,
 * which is read only after the phone-state permission is granted, so a tap can be parked in
 * guestLoginPending until the grant arrives. Install-permission events from EventBus are kept in
 * pendingInstallEvent so they can be replayed after the user returns from the settings screen.
 */
package com.lormevio.sports.fitness.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.helper.AppConstants;
import com.lormevio.sports.fitness.helper.AppUtils;
import com.lormevio.sports.fitness.helper.DialogUtils;
import com.lormevio.sports.fitness.widget.dialog.ConfirmDialog;
import com.pelrorex.tryfits.common.permission.PermissionCallback;
import com.pelrorex.tryfits.common.permission.PermissionHelper;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.LoginViewModel;
import com.pelrorex.tryfits.common.data.RequestDatas.DeviceData;
import com.pelrorex.tryfits.common.data.ResponseDatas.AccessTokenResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.UpdateInfoResponse;
import com.pelrorex.tryfits.common.data.eventData.InstallNeedPermission;
import com.pelrorex.tryfits.common.play.control.SimplePlayerView;
import com.pelrorex.tryfits.common.play.control.OnLoadFinishListener;
import com.pelrorex.tryfits.common.play.control.PlayerManager;
import com.pelrorex.tryfits.common.service.UpdateService;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.utils.TokenStore;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.LogUtils;
import com.pelrorex.tryfits.common.net.NetworkUtils;
import com.pelrorex.tryfits.common.widget.UpdateDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/*
 * 启动闪屏动画播放页
 * 点击可静音
 * 提供游客登录功能
 */
public class SplashVideoActivity extends AbsMVVMBaseActivity implements View.OnClickListener {

    @BindView(R.id.simplePlayerView)//播放页
            SimplePlayerView simplePlayerView;

    @BindView(R.id.loginTv)
    View loginTv;

    @BindView(R.id.voiceImageView)
    View voiceImageView;

    @BindView(R.id.registerTv)
    View registerTv;

    @BindView(R.id.jumpTv)
    View jumpTv;

    @BindView(R.id.splashImageView)
    View splashImageView;

    /**
     * When true the player runs at volume 1.0 and the voice icon is hidden; it starts false, so
     * the first onResume plays at volume 0.0 with the icon shown.
     */
    private boolean muted = false; // 静音这里表示静音image的显示或隐藏
    private UpdateDialog updateDialog;
    /**
     * Stays null until the phone-state permission is granted and AppUtils returns data; a guest
     * login is sent only with a non-null value.
     */
    private DeviceData deviceData;
    private RxPermissions rxPermissions;
    /**
     * Kept after use, so every later OK result for request 1001 replays the same install event.
     */
    private InstallNeedPermission pendingInstallEvent = null;
    /**
     * Set when the guest button is tapped before device data exists; cleared when the login is
     * finally sent or the permission is denied.
     */
    private boolean guestLoginPending = false;

    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so both calls come
        // before super.onCreate, and the bound views are touched only after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        simplePlayerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag: true gives volume 1.0 and hides the icon, false gives
                // volume 0.0 and shows it.
                muted = !muted;
                PlayerManager.getInstance().setVolume(simplePlayerView, muted ? 1.0F : 0.0F, muted ? 1.0F : 0.0F);
                voiceImageView.setVisibility(muted ? View.GONE : View.VISIBLE);
            }
        });
        // 监听视频加载完毕的回调
        simplePlayerView.setLoadFinishListener(new OnLoadFinishListener() {
            @Override
            public void onLoadFinish() {
                // In video mode login and register start hidden, so they appear either when the
                // video has loaded or, in the listener below, when playback fails, and the user is
                // never left without them.
                registerTv.setVisibility(View.VISIBLE);
                loginTv.setVisibility(View.VISIBLE);
            }
        });
        simplePlayerView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                registerTv.setVisibility(View.VISIBLE);
                loginTv.setVisibility(View.VISIBLE);
                return false;
            }
        });
    }



    protected LoginViewModel newViewModel() {
        return new LoginViewModel(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In the image-only mode the player is GONE, so no playback is started or stopped there;
        // the volume is reapplied first so a resumed video keeps the last mute choice.
        if (simplePlayerView.getVisibility() == View.VISIBLE) {
            PlayerManager.getInstance().setVolume(simplePlayerView, muted ? 1.0F : 0.0F, muted ? 1.0F : 0.0F);
            PlayerManager.getInstance().play(simplePlayerView, R.raw.splash_page_video);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (simplePlayerView.getVisibility() == View.VISIBLE) {
            PlayerManager.getInstance().stop(simplePlayerView);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash_video_main_layout;
    }

    @Override
    protected void initData() {
        // Event bus is enabled here so onEventInstallPermission can receive InstallNeedPermission
        // events.
        setEventBusEnabled(true);
        setupViews();
        observeViewModel();
    }

    private void setupViews() {
        jumpTv.setOnClickListener(this);
        loginTv.setOnClickListener(this);
        registerTv.setOnClickListener(this);

        // The image mode leaves login and register at their layout visibility; the video mode
        // hides them until the video loads or fails.
        if (AppConstants.isMode2()) {
            splashImageView.setVisibility(View.VISIBLE);
            simplePlayerView.setVisibility(View.GONE);
            voiceImageView.setVisibility(View.GONE);
        } else {
            splashImageView.setVisibility(View.GONE);
            simplePlayerView.setVisibility(View.VISIBLE);
            loginTv.setVisibility(View.GONE);
            registerTv.setVisibility(View.GONE);
        }
    }


    @Override
    protected boolean isStatusBarTinted() {
        return false;
    }

    @Override
    protected String getPageTitle() {
        return "闪屏视频页";
    }

    private void observeViewModel() {
        // A new LoginViewModel replaces the one from createViewModel, and every subscription below
        // and every later login call goes to this instance.
        viewModel = newViewModel();

        rxPermissions = new RxPermissions(this);

        addDisposable(((LoginViewModel) viewModel).getDataObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent dataEvent) throws Exception {
                // Type 2 carries the token pair, which is stored before HomeActivity opens and the
                // stack is cleared; types 30 and 40 both carry update info for the dialog.
                if (2 == dataEvent.type) {
                    AccessTokenResponse tokenResponse = (AccessTokenResponse) dataEvent.data;
                    TokenStore.getInstance(SplashVideoActivity.this).setToken(tokenResponse.getToken());
                    TokenStore.getInstance(SplashVideoActivity.this).setRefreshToken(tokenResponse.getRefreshToken());
                    HomeActivity.start(SplashVideoActivity.this);
                    clearActivityStack();
                } else if (30 == dataEvent.type || 40 == dataEvent.type) {
                    showUpdateDialog((UpdateInfoResponse) dataEvent.data);
                }
            }
        }));

        addDisposable(((LoginViewModel) viewModel).getErrorObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent error) throws Exception {
                if (2 == error.type) {
                    // Concatenating with an empty string always yields a String, so a null message
                    // is shown as the text null.
                    ToastUtils.show(SplashVideoActivity.this, "" + error.message);
                }
            }
        }));

        addDisposable(((LoginViewModel) viewModel).getLoadingObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
            @Override
            public void accept(BaseViewModel.LoadingEvent loadingEvent) throws Exception {
                if (2 == loadingEvent.type) {
                    setLoadingVisible(loadingEvent.loading);
                }
            }
        }));

        ((LoginViewModel) viewModel).requestDeviceInfo();
    }

    /**
     * Starts the screen with a plain intent and no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SplashVideoActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.registerTv:
                // 注册
                MobclickAgent.onEvent(this, "UserRegisterID");
                PhoneActivity.start(this, false);
                break;
            case R.id.loginTv:
                LoginActivity.start((Context) this);
                break;
            case R.id.jumpTv:
                // Without device data the tap is remembered and the permission request is started;
                // onGranted then sends the login.
                if (deviceData != null) {
                    MobclickAgent.onEvent(this, "TouristLoginID");
                    ((LoginViewModel) viewModel).login(deviceData);
                } else {
                    guestLoginPending = true;
                    loadDeviceData();
                }
                break;
            default:
        }
    }

    // 获取设备的信息
    public void loadDeviceData() {
        // Does nothing when device data is already present, so repeated taps do not stack
        // permission requests.
        if (deviceData == null) {
            addDisposable(PermissionHelper.request(rxPermissions, new PermissionCallback() {
                @Override
                public void onGranted() {
                    // If AppUtils returns null here, no login is sent and guestLoginPending stays
                    // true.
                    deviceData = AppUtils.getDeviceData(SplashVideoActivity.this);
                    if (guestLoginPending && deviceData != null) {
                        guestLoginPending = false;
                        MobclickAgent.onEvent(SplashVideoActivity.this, "TouristLoginID");
                        ((LoginViewModel) viewModel).login(deviceData);
                    }
                }

                @Override
                public void onDenied(String currentPermission) {
                    // A denial drops the parked login and shows the permission name as the toast
                    // text.
                    guestLoginPending = false;
                    ToastUtils.show(SplashVideoActivity.this, currentPermission);
                }
            }, Manifest.permission.READ_PHONE_STATE));
        }
    }


    // 安装app的权限问题
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventInstallPermission(InstallNeedPermission event) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        if (event == null) {
            return;
        }
        // Stored before checking, so the dialog path below can replay this event from
        // onActivityResult.
        pendingInstallEvent = event;
        boolean hasPermission = false;
        // Below Android O there is no separate install permission, so the install goes ahead
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            hasPermission = getPackageManager().canRequestPackageInstalls();// 检查安装的权限
        } else {
            hasPermission = true;
        }
        if (hasPermission) {
            DensityUtils.installApk(this, new File(event.getFilePath()), event.getAppId());
        } else {
            DialogUtils.showSingleButtonDialog(this, "更新app需要安装权限，请点击确定，到设置页面开启安装权限", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button only opens settings on Android O and later; on older versions
                    // this branch is never reached because hasPermission is true.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent intent = DensityUtils.getInstallPermissionIntent(SplashVideoActivity.this);
                        startActivityForResult(intent, 1001);
                    }
                }
            });
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1001 replays the event, which re-checks the permission
        // rather than assuming it was granted.
        if (requestCode == 1001 && resultCode == RESULT_OK && pendingInstallEvent != null) {
            onEventInstallPermission(pendingInstallEvent);
        }
    }

    // 显示更新弹窗
    private void showUpdateDialog(final UpdateInfoResponse updateInfo) {
        LogUtils.log("SplashVideoActivity", updateInfo.toString());
        // The title is the update_message_title format filled with the version string; the dialog
        // can be dismissed by the user only when the update is not forced.
        updateDialog = new UpdateDialog.UpdateDialogBuilder(this)
                .setTitle(String.format(getString(R.string.update_message_title), updateInfo.getVersion()))
                .setContent(updateInfo.getContent())
                .setUpdateButton(null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = getApplicationContext();
                        // No network stops the update with a toast; on WIFI the download service
                        // starts at once, and any other network type first asks for confirmation.
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            ToastUtils.show(context, "请检查您的网络");
                            return;
                        }
                        if ("WIFI".equals(DensityUtils.getNetworkType(context))) {
                            ToastUtils.show(SplashVideoActivity.this, "正在启动更新");
                            UpdateService.start(SplashVideoActivity.this, updateInfo.getUrl(), updateInfo.getVersion(), "com.pelrorex.tryfits",
                                    R.drawable.logo, true, true);
                        } else {
                            showMobileDataDialog(updateDialog, updateInfo);
                        }

                    }
                })
                .setCancelable(!updateInfo.isForce())
                .build();
        updateDialog.show();
    }

    private void showMobileDataDialog(final UpdateDialog updateDialog, final UpdateInfoResponse updateInfo) {
        // A forced update dialog is dismissed while the confirmation is shown, and the dismiss
        // listener below shows it again, so a forced update cannot be left behind.
        if (updateInfo.isForce()) {
            if (updateDialog != null && updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
        }
        ConfirmDialog confirmDialog = new ConfirmDialog.Builder(this)
                .setMessage(getString(R.string.update_not_wifi_point))
                .setPositiveButton("立即下载", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.show(SplashVideoActivity.this, "正在启动更新");
                        UpdateService.start(SplashVideoActivity.this, updateInfo.getUrl(), updateInfo.getVersion(), "com.pelrorex.tryfits",
                                R.drawable.logo, true, true);
                    }
                })
                .setNegativeButton("取消", null)
                .build();
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal of the confirmation, whichever button closed it.
                if (updateInfo.isForce()) {
                    if (updateDialog != null) updateDialog.show();
                }
            }
        });
        confirmDialog.show();
    }

    @Override
    protected boolean keepOpenOnLogout() {
        // Returning true keeps this screen open when a logout happens.
        return true;
    }
}
