/*
 * Drives the account calls of NetServiceImpl against the in-process ApiServer. The first test
 * follows the happy path: request a code, register with it, log in, then read and update the
 * profile. The second checks refusal codes for a wrong verification code and a wrong password.
 * Each test starts a fresh server on a free port and stores its URL before NetServiceImpl is
 * built.
 */
package com.pelrorex.tryfits.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.DeviceData;
import com.pelrorex.tryfits.common.data.RequestDatas.UserLoginRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.UserRegisterRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.UserUpdateRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.VeriCodeRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.AccessTokenResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.UserInfoBean;
import com.pelrorex.tryfits.common.net.response.AbsResponse;
import com.pelrorex.tryfits.common.net.response.ApiUrls;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;
import com.pelrorex.tryfits.common.utils.SpUtils;
import com.pelrorex.tryfits.common.utils.TokenStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import apiserver.ApiServer;

/**
 * The account calls of NetServiceImpl, as the sign-up, login and profile screens make them,
 * against the API server started in-process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountApiTest {

    private static final String PHONE = "13800000001";
    /**
     * Sent exactly as given. The stub account keeps the password as the app sends it, so login
     * must repeat this same string.
     */
    private static final String PWD = "5f4dcc3b5aa765d61d8327deb882cf99";

    private ApiServer server;
    private Context context;
    private TryFitsApiService service;

    @Before
    public void setUp() throws Exception {
        SpUtils.instance = null;
        NetServiceImpl.instance = null;
        context = RuntimeEnvironment.getApplication();
        server = ApiServer.start(0);
        PreferenceUtils2.getInstance(context).put(ApiUrls.baseUrlKey, server.getBaseUrl());
        service = NetServiceImpl.getInstance(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registerWithIssuedCodeThenLoginFetchAndUpdateUser() {
        // 10000 is the envelope code for success in these calls. Purpose 0 is the register case
        // used by both tests.
        assertEquals(10000, service.fetchVeriCode(new VeriCodeRequest(PHONE, 0, null, null)).code);
        // lastCode reads the issued code straight from the server, standing in for the user
        // reading the text message.
        AbsResponse<AccessTokenResponse> registered = service.registerUser(register(server.lastCode(PHONE)));
        assertEquals(10000, registered.code);
        // A fresh account has gender -1, meaning not chosen yet.
        assertEquals(-1, registered.data.getGender());

        AbsResponse<AccessTokenResponse> login = service.loginUser(login(PWD));
        assertEquals(10000, login.code);
        // Storing the token is what authenticates fetchUserInfo and updateUser. Without it they
        // would be refused.
        TokenStore.getInstance(context).setToken(login.data.getToken());
        AbsResponse<UserInfoBean> before = service.fetchUserInfo();
        assertEquals(PHONE, before.data.getPhone());
        assertEquals(registered.data.getName(), before.data.getName());

        UserUpdateRequest update = new UserUpdateRequest();
        update.setName("晨跑者");
        update.setSign("每天五公里");
        assertEquals(10000, service.updateUser(update).code);
        UserInfoBean after = service.fetchUserInfo().data;
        assertEquals("晨跑者", after.getName());
        assertEquals("每天五公里", after.getSign());
        // The phone must survive an update that did not set it, so unset fields are left alone.
        assertEquals(PHONE, after.getPhone());
    }

    @Test
    public void wrongCodeAndWrongPasswordAreRefused() {
        service.fetchVeriCode(new VeriCodeRequest(PHONE, 0, null, null));
        String code = server.lastCode(PHONE);
        // Picks a six-digit code certain to differ from the issued one, whatever that was.
        String wrongCode = code.equals("000000") ? "000001" : "000000";
        // 2005 is WRONG_CODE. The next line reuses the issued code, so a failed attempt must not
        // use it up.
        assertEquals(2005, service.registerUser(register(wrongCode)).code);
        assertNotNull(service.registerUser(register(code)).data.getToken());

        AbsResponse<AccessTokenResponse> login = service.loginUser(login("not-" + PWD));
        // 2004 is WRONG_PASSWORD. A refusal carries no data.
        assertEquals(2004, login.code);
        assertEquals(null, login.data);
    }

    private static UserRegisterRequest register(String code) {
        UserRegisterRequest request = new UserRegisterRequest();
        request.setPhone(PHONE);
        request.setPwd(PWD);
        request.setCode(code);
        request.setDevice(device());
        return request;
    }

    private static UserLoginRequest login(String pwd) {
        UserLoginRequest request = new UserLoginRequest();
        request.setPhone(PHONE);
        request.setPwd(pwd);
        request.setDevice(device());
        return request;
    }

    /**
     * Register and login both send the same fixed device data.
     */
    private static DeviceData device() {
        DeviceData device = new DeviceData();
        device.setOs("15");
        device.setUDID("udid-1");
        return device;
    }
}
