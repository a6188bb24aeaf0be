/*
 * Signs a user in either with a phone number and password or through QQ, Weibo or WeChat
 * authorization via UMShareAPI. Both paths hand a request to a LoginViewModel. Every path first
 * calls checkDeviceInfo, which asks for READ_PHONE_STATE and only then fills deviceData; while
 * deviceData is null the path returns without sending anything. The view model's data, error and
 * loading streams are observed on the main thread, and only events of type 0 or 1 are acted on. A
 * successful response stores the access and refresh tokens, then opens gender selection or the
 * home page and finishes this page.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.helper.AppConstants;
import com.lormevio.sports.fitness.helper.AppUtils;
import com.pelrorex.tryfits.common.permission.PermissionCallback;
import com.pelrorex.tryfits.common.permission.PermissionHelper;
import com.pelrorex.tryfits.common.data.MyTextWatcher;
import com.pelrorex.tryfits.common.data.RequestDatas.DeviceData;
import com.pelrorex.tryfits.common.data.RequestDatas.SNSRegisterRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.UserLoginRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.AccessTokenResponse;
import com.pelrorex.tryfits.common.net.NetworkUtils;
import com.pelrorex.tryfits.common.utils.PasswordEncryptor;
import com.pelrorex.tryfits.common.utils.TokenStore;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.LoginViewModel;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Map;

public class LoginActivity extends AbsMVVMBaseActivity {

    @BindView(R.id.qqView)
    ImageView qqView;
    @BindView(R.id.weiboView)
    ImageView weiboView;
    @BindView(R.id.weichatView)
    ImageView weichatView;
    @BindView(R.id.nameEdit)
    EditText nameEdit;
    @BindView(R.id.passwordEdit)
    EditText passwordEdit;
    @BindView(R.id.showPasswordCB)
    CheckBox showPasswordCB;
    @BindView(R.id.login_submit)
    Button loginSubmit;

    /**
     * Last request built by a social-platform callback. It is also handed to NicknameSameActivity
     * when the server answers with error code 2006 or 2022.
     */
    private SNSRegisterRequest snsRequest;
    private RxPermissions permissions;
    /**
     * Filled once the phone-state permission is granted. Every login path checks it, and it stays
     * null after a denial.
     */
    private DeviceData deviceData;

    /**
     * Validity of each input, kept separately so that either text watcher can recompute the submit
     * button from both.
     */
    private boolean nameValid = false;
    private boolean passwordValid = false;
    @BindView(R.id.login_forget_pwd)
    TextView loginForgetPwd;

    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    protected LoginViewModel newViewModel() {
        return new LoginViewModel(this);
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initData() {
        setEventBusEnabled(true);
        initViews();
        bindViewModel();
    }


    private void bindViewModel() {
        // Creates a fresh LoginViewModel and stores it in viewModel. The subscriptions below and
        // the later login and snsRegister calls all use this instance, so requests and their
        // results stay paired.
        viewModel = newViewModel();
        // checkDeviceInfo needs this RxPermissions instance, so it has to exist before any login
        // button is used.
        permissions = new RxPermissions(this);
        addDisposable(((LoginViewModel) viewModel).getDataObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.DataEvent>() {
                    @Override
                    public void accept(BaseViewModel.DataEvent event) {
                        // Only types 0 and 1 are handled; other events on the shared streams are
                        // ignored.
                        if(event.type == 0 || event.type == 1) {
                            AccessTokenResponse response = (AccessTokenResponse) event.data;
                            TokenStore.getInstance(LoginActivity.this).setToken(response.getToken());
                            TokenStore.getInstance(LoginActivity.this).setRefreshToken(response.getRefreshToken());
                            // A gender of -1 sends the user to gender selection with the name and
                            // the flag 1; any other value goes straight to the home page.
                            if (response.getGender() == -1) {
                                SelectSexActivity.start(LoginActivity.this, response.getGender(), response.getName(), 1);
                            } else {
                                HomeActivity.start(LoginActivity.this);
                            }
                            // The page finishes and the activity stack is cleared only after the
                            // next page has been started.
                            finish();
                            clearActivityStack();
                        }
                    }
                }));

        addDisposable(((LoginViewModel) viewModel).getErrorObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
                    @Override
                    public void accept(BaseViewModel.ErrorEvent event) {
                        if(event.type == 0 || event.type == 1) {
                            // Prefixing an empty string means a null message still yields a
                            // string, shown as the text null.
                            ToastUtils.show(LoginActivity.this,"" + event.message);
                            // For codes 2006 and 2022, the nickname page is opened with the last
                            // social-platform request, in addition to showing the message.
                            if(event.code == 2006 || event.code == 2022) {
                                NicknameSameActivity.start(LoginActivity.this, snsRequest);
                            }
                        }
                    }
                }));
        addDisposable(((LoginViewModel) viewModel).getLoadingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
                    @Override
                    public void accept(BaseViewModel.LoadingEvent event) {
                        if(event.type == 0 || event.type == 1) {
                            setLoadingVisible(event.loading);
                        }
                    }
                }));
    }


    private void initViews() {
        // Outside mode 0, only the WeChat entry stays visible; QQ and Weibo are hidden.
        if (!AppConstants.isMode0()) {
            qqView.setVisibility(View.GONE);
            weiboView.setVisibility(View.GONE);
            weichatView.setVisibility(View.VISIBLE);
        }

        setTitle("登录");
        // The end text opens registration in PhoneActivity with the flag true.
        setEndText(null, -1, 13, "注册");
        setEndClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneActivity.start(LoginActivity.this, true);
            }
        });
        //密码可见不可见
        showPasswordCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    //设置为可见
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Switching the transformation method moves the cursor to the start, so it is
                    // put back at the end of the text; the hiding branch does the same.
                    passwordEdit.setSelection(passwordEdit.length());
                } else {
                    //设置为不可见
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordEdit.setSelection(passwordEdit.length());
                }
            }
        });

        //根据输入内容设置登录按钮是否可用
        passwordEdit.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String passwordContent = editable.toString();
                // Lengths from 6 to 16 inclusive count as valid: 5 characters fails, 6 and 16
                // pass, 17 fails.
                if(passwordContent.length() >= 6 && passwordContent.length() <= 16) {
                    passwordValid = true;
                } else {
                    passwordValid = false;
                }
                loginSubmit.setEnabled(nameValid && passwordValid);
            }
        });
        nameEdit.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Account validity is decided by NetworkUtils.isValidAccount on the raw, untrimmed
                // text.
                if (NetworkUtils.isValidAccount(editable.toString())) {
                    nameValid = true;
                } else {
                    nameValid = false;
                }
                loginSubmit.setEnabled(nameValid && passwordValid);
            }
        });
    }

    @OnClick({2131297563, R.id.weiboView, R.id.qqView, R.id.weichatView, R.id.login_forget_pwd, R.id.login_submit})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.qqView:
                loginWithQq();
                break;
            case R.id.weiboView:
                loginWithWeibo();
                break;
            case R.id.weichatView:
                loginWithWechat();
                break;
            case R.id.login_forget_pwd:
                ChangePasswordActivity.start(this, "忘记密码");
                break;
            case R.id.login_submit:
                submitLogin();
                break;
        }
    }

    private void submitLogin() {
        // If the permission callback has not run by the time checkDeviceInfo returns, deviceData
        // is still null and this tap sends nothing. A later tap after the grant goes through.
        checkDeviceInfo();
        if(deviceData == null) return;
        UserLoginRequest request = new UserLoginRequest();
        request.setDevice(deviceData);
        // Phone and password are trimmed, and the password is passed through PasswordEncryptor
        // before it goes into the request.
        request.setPhone(nameEdit.getText().toString().trim());
        request.setPwd(PasswordEncryptor.encrypt(passwordEdit.getText().toString().trim()));
        ((LoginViewModel)viewModel).login(request);
    }

    //检查设备信息
    public void checkDeviceInfo() {
        //获取设备信息
        if (deviceData == null) {
            // The request runs only while deviceData is null, so once device data has been read,
            // later calls do nothing. A denial shows the message and leaves deviceData null.
            addDisposable(PermissionHelper.request(permissions, new PermissionCallback() {
                @Override
                public void onGranted() {
                    deviceData = AppUtils.getDeviceData(LoginActivity.this);
                }

                @Override
                public void onDenied(String message) {
                    ToastUtils.show(LoginActivity.this, message);
                }
            }, "android.permission.READ_PHONE_STATE"));
        }
    }

    private void loginWithQq() {
        checkDeviceInfo();
        if(deviceData == null) return;
        // getPlatformInfo authorizes with QQ and returns the user profile as a string map, whose
        // keys are read below.
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                // A new request replaces the previous one on each authorization, so the error
                // handler refers to the latest one.
                snsRequest = new SNSRegisterRequest();
                snsRequest.setAccessToken(map.get("accessToken"));
                // QQ uses channel 3 and reads its id from the openid key.
                snsRequest.setChannel(3);
                snsRequest.setOpenId(map.get("openid"));
                snsRequest.setName(map.get("name"));
                snsRequest.setAvatar(map.get("iconurl"));
                snsRequest.setExpireTime(map.get("expiration"));
                snsRequest.setDevice(deviceData);
                ((LoginViewModel)viewModel).snsRegister(snsRequest);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                ToastUtils.show(LoginActivity.this, "QQ授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                ToastUtils.show(LoginActivity.this, "QQ取消授权");
            }
        });
    }

    private void loginWithWeibo() {
        checkDeviceInfo();
        if(deviceData == null) return;
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.SINA, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                snsRequest = new SNSRegisterRequest();
                snsRequest.setAccessToken(map.get("accessToken"));
                snsRequest.setChannel(2);
                // Weibo uses channel 2 and reports its user id under uid rather than openid.
                snsRequest.setOpenId(map.get("uid"));
                snsRequest.setName(map.get("name"));
                snsRequest.setAvatar(map.get("iconurl"));
                snsRequest.setExpireTime(map.get("expiration"));
                snsRequest.setDevice(deviceData);
                ((LoginViewModel)viewModel).snsRegister(snsRequest);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                ToastUtils.show(LoginActivity.this, "微博授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                ToastUtils.show(LoginActivity.this, "微博取消授权");
            }
        });
    }

    private void loginWithWechat() {
        checkDeviceInfo();
        if(deviceData == null) return;
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                snsRequest = new SNSRegisterRequest();
                snsRequest.setAccessToken(map.get("accessToken"));
                // WeChat uses channel 7 and the same map keys as QQ.
                snsRequest.setChannel(7);
                snsRequest.setOpenId(map.get("openid"));
                snsRequest.setName(map.get("name"));
                snsRequest.setAvatar(map.get("iconurl"));
                snsRequest.setExpireTime(map.get("expiration"));
                snsRequest.setDevice(deviceData);
                ((LoginViewModel)viewModel).snsRegister(snsRequest);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                ToastUtils.show(LoginActivity.this, "微信授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                ToastUtils.show(LoginActivity.this, "微信取消授权");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI, which needs them to complete the authorization flows
        // started by the three platform login methods.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases UMShareAPI resources held for this activity.
        UMShareAPI.get(this).release();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_login_layout;
    }

    @Override
    protected String getPageTitle() {
        return "登录页";
    }
}
