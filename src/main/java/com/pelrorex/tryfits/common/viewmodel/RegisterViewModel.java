/*
 * Routes each sign-up step (sending the verify code, registering and fetching an image code)
 * through the private execute helper. That helper calls BaseViewModel.request with the step's type
 * and no extra value.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.ImgCodeRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.UserRegisterRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.VeriCodeRequest;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.concurrent.Callable;

/**
 * Sign-up with phone, code and password. Events: 0 the code was sent, 1 registered (the tokens),
 * 2 an image code to answer a 2060 refusal of the code.
 */
public class RegisterViewModel extends BaseViewModel {

    public static final int TYPE_CODE = 0;
    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_IMAGE_CODE = 2;

    private final Context context;

    public RegisterViewModel(Context context) {
        // Holds the application context, so a view model that outlives its screen keeps no
        // Activity alive.
        this.context = context.getApplicationContext();
    }

    /** Sends the sign-up code again (code type 0). */
    public void sendVerifyCode(String phone, String imgCodeId, String imgCode) {
        // Code type 0 marks a sign-up code; the image code id and answer are passed along as
        // given.
        final VeriCodeRequest request = new VeriCodeRequest(phone, 0, imgCodeId, imgCode);
        execute(TYPE_CODE, () -> NetServiceImpl.getInstance(context).fetchVeriCode(request));
    }

    public void register(final UserRegisterRequest request) {
        execute(TYPE_REGISTER, () -> NetServiceImpl.getInstance(context).registerUser(request));
    }

    public void requestImageCode() {
        execute(TYPE_IMAGE_CODE, () -> NetServiceImpl.getInstance(context).fetchImgCode(new ImgCodeRequest()));
    }

    /**
     * Single funnel for all three steps; the null extra means only the type travels with the
     * request.
     */
    private void execute(int type, Callable<AbsResponse<?>> call) {
        request(type, context, call, null);
    }
}
