package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pelrorex.tryfits.common.data.RequestDatas.DeviceData;
import com.pelrorex.tryfits.common.data.RequestDatas.GuestLoginRequst;
import com.pelrorex.tryfits.common.data.RequestDatas.ImgCodeRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.SNSRegisterRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.UserLoginRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.VeriCodeRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.UpdateInfoResponse;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.AbsResponse;
import com.pelrorex.tryfits.common.utils.PreferenceUtils;

import java.util.concurrent.Callable;

/**
 * Sign-in and sign-up requests of the splash, login, phone and nickname screens. Events are tagged
 * with the TYPE_ constants; the update prompt is posted as 30 (a newer version) or 40 (a newer
 * version that must be installed).
 */
public class LoginViewModel extends BaseViewModel {

    public static final int TYPE_LOGIN = 0;
    public static final int TYPE_SNS = 1;
    public static final int TYPE_GUEST = 2;
    public static final int TYPE_CHECK_PHONE = 3;
    public static final int TYPE_IMAGE_CODE = 5;
    public static final int TYPE_UPDATE = 30;
    public static final int TYPE_FORCE_UPDATE = 40;

    private final Context context;

    public LoginViewModel(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Phone and (digested) password: POST /tokens. */
    public void login(final UserLoginRequest request) {
        execute(TYPE_LOGIN, () -> NetServiceImpl.getInstance(context).loginUser(request));
    }

    /** Guest login of this device: POST /guest. */
    public void login(DeviceData device) {
        final GuestLoginRequst request = new GuestLoginRequst();
        request.setDevice(device);
        execute(TYPE_GUEST, () -> NetServiceImpl.getInstance(context).loginAsGuest(request));
    }

    /** Signs in with a social account, signing it up first when it is new: POST /sns. */
    public void snsRegister(final SNSRegisterRequest request) {
        execute(TYPE_SNS, () -> NetServiceImpl.getInstance(context).registerSns(request));
    }

    /**
     * Sends the sign-up code to the phone, which the server refuses when the phone is taken; the
     * image code answers a 2060 refusal (empty on the first try).
     */
    public void checkPhone(String phone, String imgCodeId, String imgCode) {
        final VeriCodeRequest request = new VeriCodeRequest(phone, 0, imgCodeId, imgCode);
        execute(TYPE_CHECK_PHONE, () -> NetServiceImpl.getInstance(context).fetchVeriCode(request));
    }

    public void requestImgCode() {
        execute(TYPE_IMAGE_CODE, () -> NetServiceImpl.getInstance(context).fetchImgCode(new ImgCodeRequest()));
    }

    /**
     * Offers the update the start screen stored (PreferenceUtils) when its version is newer than
     * this app's: 40 when it must be installed, else 30 (as the train tab does).
     */
    public void requestDeviceInfo() {
        UpdateInfoResponse info = PreferenceUtils.getUpdateInfo(context);
        if (info != null && TrainPresenter.isNewer(info.getVersion(), appVersion())) {
            postEvent(new DataEvent(info.isForce() ? TYPE_FORCE_UPDATE : TYPE_UPDATE, info));
        }
    }

    private String appVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private void execute(int type, Callable<AbsResponse<?>> call) {
        request(type, context, call, null);
    }
}
