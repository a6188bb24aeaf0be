/*
 * Runs the registration screen. A typed phone number enables the confirm button, which asks the
 * LoginViewModel to check that number. The QQ, Weibo and WeChat buttons fetch the user's profile
 * through the Umeng share SDK and submit it as an SNS register request. Results come back on three
 * observables subscribed in observeViewModel: data events save tokens and move on to gender
 * selection, home or phone registration; error events show toasts, open the nickname screen or ask
 * for an image captcha; loading events toggle the spinner. The captcha dialog feeds its id and
 * code back into checkPhone, and registerRequest is shared between the social callbacks and the
 * error handler.
 */
package com.lormevio.sports.fitness.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.helper.AppConstants;
import com.lormevio.sports.fitness.helper.AppUtils;
import com.lormevio.sports.fitness.widget.ImageCodeDialog;
import com.pelrorex.tryfits.common.data.MyTextWatcher;
import com.pelrorex.tryfits.common.data.RequestDatas.DeviceData;
import com.pelrorex.tryfits.common.data.RequestDatas.SNSRegisterRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.AccessTokenResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.ImgCodeModel;
import com.pelrorex.tryfits.common.net.NetworkUtils;
import com.pelrorex.tryfits.common.permission.PermissionCallback;
import com.pelrorex.tryfits.common.permission.PermissionHelper;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.utils.TokenStore;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.LoginViewModel;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Map;

public class PhoneActivity extends AbsMVVMBaseActivity implements View.OnClickListener {

    @BindView(R.id.phoneEdit)
    EditText phoneEdit;
    @BindView(R.id.okTv)
    Button okTv;
    @BindView(R.id.weiboView)
    View weiboView;
    @BindView(R.id.qqView)
    View qqView;
    @BindView(R.id.weichatView)
    View weichatView;
    @BindView(R.id.protocolTv)
    TextView protocolTv;

    /**
     * Decides whether the toolbar's end button opens LoginActivity or just finishes this screen;
     * it is read from the launch intent in initViews.
     */
    private boolean fromLogin = false;
    /**
     * Written by start and read in initViews, so both sides of the extra use this one constant.
     */
    private static final String fromLoginExtraKey = "IS_FROM_LOGIN";
    /**
     * Latest text of phoneEdit, set by the watcher on every edit; used by each checkPhone call and
     * handed to RegisterActivity.
     */
    private String phoneNumber;
    private RxPermissions rxPermissions;
    /**
     * Filled only after READ_PHONE_STATE is granted; each social login returns early while this is
     * still null.
     */
    private DeviceData deviceData;

    /**
     * Last SNS request built in an auth callback, kept so the error handler can pass it to
     * NicknameSameActivity.
     */
    private SNSRegisterRequest registerRequest;

    /**
     * Kept so that a new image code refreshes a dialog already on screen instead of opening a
     * second one.
     */
    private ImageCodeDialog imgCodeDialog = null;

    @Override
    protected void initData() {
        // initViews runs first to bind listeners and read the intent; observeViewModel then
        // creates the view model that every click handler casts and calls.
        initViews();
        observeViewModel();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_main_layout;
    }

    private void initViews() {
        setTitle("注册");
        setEndButton("登录", this);
        // Defaults to false when the extra is absent, so the end button then opens LoginActivity.
        fromLogin = getIntent().getBooleanExtra(fromLoginExtraKey, false);

        setEventBusEnabled(true);
        rxPermissions = new RxPermissions(this);

        // Re-validates after every edit: okTv stays disabled until NetworkUtils.isPhoneNumber
        // accepts the whole text, and turns disabled again if later edits break it.
        phoneEdit.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                phoneNumber = editable.toString();
                if (NetworkUtils.isPhoneNumber(phoneNumber)) {
                    okTv.setEnabled(true);
                } else {
                    okTv.setEnabled(false);
                }
            }
        });

        okTv.setOnClickListener(this);
        qqView.setOnClickListener(this);
        weiboView.setOnClickListener(this);
        weichatView.setOnClickListener(this);

        // In any mode other than mode 0 only the WeChat button is shown; in mode 0 the layout's
        // own visibility is kept.
        if (!AppConstants.isMode0()) {
            weichatView.setVisibility(View.VISIBLE);
            qqView.setVisibility(View.GONE);
            weiboView.setVisibility(View.GONE);
        }

        // Html.fromHtml renders the font tag, so the agreement name shows in a different color
        // from the rest of the sentence.
        protocolTv.setText(Html.fromHtml("注册Try代表你已阅读并同意<font color='#4A90E2'>Try App用户服务协议</font>"));
        protocolTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The agreement address comes from preferences under this key, with a built-in
                // default used when nothing is stored.
                String url = PreferenceUtils2.getInstance(PhoneActivity.this).getString("APPCONFIG_APPREGAGREEMENT_KEY", "https://www.fitnessapp.example/register");
                WebActivity.start(PhoneActivity.this, url);
            }
        });
    }

    // ViewModel页面相关信息监听
    private void observeViewModel() {
        // Every cast to LoginViewModel in this class depends on newViewModel returning that type.
        viewModel = newViewModel();
        //对象获取
        addDisposable(((LoginViewModel) viewModel).getDataObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.DataEvent>() {
                    @Override
                    public void accept(BaseViewModel.DataEvent dataEvent) {
                        // Type 1 carries the token response; both tokens are stored before this
                        // screen is left.
                        if (1 == dataEvent.type) {
                            AccessTokenResponse accessTokenResponse = (AccessTokenResponse) dataEvent.data;
                            TokenStore.getInstance(PhoneActivity.this).setToken(accessTokenResponse.getToken());
                            TokenStore.getInstance(PhoneActivity.this).setRefreshToken(accessTokenResponse.getRefreshToken());

                            // A gender of -1 sends the user to SelectSexActivity with the returned
                            // name and the flag 1; any other value goes straight to HomeActivity.
                            if (accessTokenResponse.getGender() == -1) {
                                SelectSexActivity.start(PhoneActivity.this, accessTokenResponse.getGender(), accessTokenResponse.getName(), 1);
                            } else {
                                HomeActivity.start((Activity) PhoneActivity.this);
                            }
                            // This screen closes in both branches, so returning from the next
                            // screen does not land here.
                            finish();
                            clearActivityStack();
                        } else if (3 == dataEvent.type) {
                            // Type 3 continues phone registration with the number that was just
                            // checked.
                            RegisterActivity.start(PhoneActivity.this, phoneNumber);
                        } else if (5 == dataEvent.type) {
                            ImgCodeModel imgCodeModel = (ImgCodeModel) dataEvent.data;
                            // If the dialog is already showing, for example after a refresh, only
                            // its image is swapped.
                            if (imgCodeDialog != null && imgCodeDialog.isShowing()) {
                                imgCodeDialog.updateImgCode(imgCodeModel);
                            } else {
                                imgCodeDialog = new ImageCodeDialog(PhoneActivity.this, imgCodeModel);
                                // Refresh fetches a fresh code, which comes back as another type 5
                                // event; confirm re-runs checkPhone with the captcha id and the
                                // typed code.
                                imgCodeDialog.setListener(new ImageCodeDialog.ImageCodeListener() {

                                    @Override
                                    public void onRefresh() {
                                        ((LoginViewModel) viewModel).requestImgCode();
                                    }

                                    @Override
                                    public void onConfirm(ImgCodeModel imgCodeModel) {
                                        ((LoginViewModel) viewModel).checkPhone(phoneNumber, imgCodeModel.getId(), imgCodeModel.getCode());
                                    }
                                });
                                imgCodeDialog.show();
                            }
                        }
                    }
                }));

        //错误处理
        addDisposable(((LoginViewModel) viewModel).getErrorObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
                    @Override
                    public void accept(BaseViewModel.ErrorEvent errorEvent) {
                        // Error type 1 always toasts its message; appending the empty string makes
                        // a null message print as text.
                        if (1 == errorEvent.type) {
                            ToastUtils.show(PhoneActivity.this, errorEvent.message + "");

                            // For codes 2006 or 2022 the user is also sent to NicknameSameActivity
                            // with the last request built by a social login.
                            if (errorEvent.code == 2006 || errorEvent.code == 2022) {
                                NicknameSameActivity.start(PhoneActivity.this, registerRequest);
                            }
                        } else if (3 == errorEvent.type) {
                            // Trace: okTv calls checkPhone without a captcha, the error code 2060
                            // comes back, requestImgCode runs, and its result arrives as data type
                            // 5, which opens the dialog. Any other code just shows a toast.
                            if (2060 == errorEvent.code) {
                                ((LoginViewModel) viewModel).requestImgCode();
                            } else {
                                ToastUtils.show(PhoneActivity.this, errorEvent.message + "");
                            }

                        } else if (5 == errorEvent.type) {
                            // Type 5 errors only toast, leaving any open dialog unchanged.
                            ToastUtils.show(PhoneActivity.this, errorEvent.message + "");
                        }
                    }
                }));

        //对话框loading处理
        addDisposable(((LoginViewModel) viewModel).getLoadingObservable().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
                    @Override
                    public void accept(BaseViewModel.LoadingEvent loadingEvent) {
                        // All three event types forward the loading flag the same way; other types
                        // are ignored.
                        if (1 == loadingEvent.type) {
                            setLoadingVisible(loadingEvent.loading);
                        } else if (3 == loadingEvent.type) {
                            setLoadingVisible(loadingEvent.loading);
                        } else if (5 == loadingEvent.type) {
                            setLoadingVisible(loadingEvent.loading);
                        }
                    }
                }));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // This id belongs to the end button registered through setEndButton in initViews.
            case R.id.toolbar_end_textview:
                if (!fromLogin) {
                    LoginActivity.start((Context) this);
                } else {
                    finish();
                }
                break;
            // The first check sends empty captcha id and code; a captcha is only supplied later
            // through the dialog's confirm.
            case R.id.okTv:
                ((LoginViewModel) viewModel).checkPhone(phoneNumber, "", "");
                break;
            case R.id.qqView:
                loginWithQq();
                // The analytics event is logged even when loginWithQq returned early for missing
                // device data.
                MobclickAgent.onEvent(this, "QQRegisterID");
                break;
            case R.id.weiboView:
                loginWithWeibo();
                MobclickAgent.onEvent(this, "SinaRegisterID");
                break;
            case R.id.weichatView:
                loginWithWechat();
                MobclickAgent.onEvent(this, "WechatRegisterID");
                break;
            default:
        }
    }

    /**
     * Does nothing once deviceData is set. Otherwise it asks for READ_PHONE_STATE, stores the
     * device data on grant and shows the permission name in a toast on denial. The disposable is
     * added to the screen's list.
     */
    public void requestDeviceInfo() {
        if (deviceData == null) {
            addDisposable(PermissionHelper.request(rxPermissions, new PermissionCallback() {
                @Override
                public void onGranted() {
                    deviceData = AppUtils.getDeviceData(PhoneActivity.this);
                }

                @Override
                public void onDenied(String permission) {
                    ToastUtils.show(PhoneActivity.this, permission);
                }
            }, Manifest.permission.READ_PHONE_STATE));
        }
    }

    private void loginWithQq() {
        requestDeviceInfo();
        // The sign-in only continues if deviceData is already set at the moment of this check.
        if (deviceData == null) {
            return;
        }
        // Umeng runs the QQ authorization and returns the profile as a string map in onComplete.
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                // A new request is built on each success, replacing the one the error handler
                // would forward.
                registerRequest = new SNSRegisterRequest();
                registerRequest.setAccessToken(map.get("accessToken"));
                // Within this class, QQ uses channel 3, Weibo uses 2 and WeChat uses 7.
                registerRequest.setChannel(3);
                // QQ supplies its id under openid and its avatar under profile_image_url.
                registerRequest.setOpenId(map.get("openid"));
                registerRequest.setName(map.get("name"));
                registerRequest.setAvatar(map.get("profile_image_url"));
                registerRequest.setExpireTime(map.get("expiration"));
                registerRequest.setDevice(deviceData);
                ((LoginViewModel) viewModel).snsRegister(registerRequest);

            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                ToastUtils.show(PhoneActivity.this, "QQ授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                ToastUtils.show(PhoneActivity.this, "QQ取消授权");
            }
        });
    }

    private void loginWithWeibo() {
        requestDeviceInfo();
        if (deviceData == null) {
            return;
        }
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.SINA, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                registerRequest = new SNSRegisterRequest();
                registerRequest.setAccessToken(map.get("accessToken"));
                registerRequest.setChannel(2);
                // Weibo supplies its id under uid and its avatar under iconurl, unlike the QQ
                // branch.
                registerRequest.setOpenId(map.get("uid"));
                registerRequest.setName(map.get("name"));
                registerRequest.setAvatar(map.get("iconurl"));
                registerRequest.setExpireTime(map.get("expiration"));
                registerRequest.setDevice(deviceData);
                ((LoginViewModel) viewModel).snsRegister(registerRequest);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                ToastUtils.show(PhoneActivity.this, "微博授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                ToastUtils.show(PhoneActivity.this, "微博取消授权");
            }
        });
    }

    private void loginWithWechat() {
        requestDeviceInfo();
        if (deviceData == null) {
            return;
        }
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                registerRequest = new SNSRegisterRequest();
                registerRequest.setAccessToken(map.get("accessToken"));
                registerRequest.setChannel(7);
                // WeChat uses openid like QQ, but takes its avatar from iconurl like Weibo.
                registerRequest.setOpenId(map.get("openid"));
                registerRequest.setName(map.get("name"));
                registerRequest.setAvatar(map.get("iconurl"));
                registerRequest.setExpireTime(map.get("expiration"));
                registerRequest.setDevice(deviceData);
                ((LoginViewModel) viewModel).snsRegister(registerRequest);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                ToastUtils.show(PhoneActivity.this, "微信授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                ToastUtils.show(PhoneActivity.this, "微信取消授权");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to Umeng so the auth listeners above receive their callbacks after the
        // platform returns.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Umeng share instance held for this activity.
        UMShareAPI.get(this).release();
    }

    /**
     * Entry point for other screens; the flag decides how the end button behaves once this screen
     * is open.
     */
    public static void start(Context context, boolean fromLogin) {
        Intent intent = new Intent(context, PhoneActivity.class);
        intent.putExtra(fromLoginExtraKey, fromLogin);
        context.startActivity(intent);
    }

    @Override
    protected BaseViewModel createViewModel() {
        // Delegates to newViewModel, so a subclass overriding that method changes the view model
        // type in one place.
        return newViewModel();
    }

    protected LoginViewModel newViewModel() {
        return new LoginViewModel(this);
    }

    @Override
    protected String getPageTitle() {
        return "注册获取手机号页";
    }
}
