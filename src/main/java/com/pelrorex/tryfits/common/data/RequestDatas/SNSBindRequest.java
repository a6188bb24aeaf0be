/*
 * Builds a PUT to snsPath from six exposed fields set one by one through setters: access token,
 * channel, open id, name, avatar and expire time. Nothing is read back.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class SNSBindRequest extends BaseRequest<Void> {
    @Expose
    private String accessToken;
    /**
     * channel is a primitive int, so it is sent as 0 if setChannel is never called, while unset
     * string fields stay null.
     */
    @Expose
    private int channel;
    @Expose
    private String openId;
    @Expose
    private String name;
    @Expose
    private String avatar;
    @Expose
    private String expireTime;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.PUT;
    }

    @Override
    public String getUrl() {
        // SNSRegisterRequest uses this same snsPath; only the HTTP method differs between the two,
        // PUT here and POST there.
        return ApiUrls.snsPath;
    }
}
