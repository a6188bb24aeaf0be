/*
 * Carries the same six exposed fields as SNSBindRequest plus a DeviceData. They are set through
 * setters and POSTed to snsPath, and the reply is parsed as an AccessTokenResponse. The class is
 * also declared Serializable.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.data.ResponseDatas.AccessTokenResponse;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.io.Serializable;

public class SNSRegisterRequest extends BaseRequest<AccessTokenResponse> implements Serializable {
    @Expose
    private String accessToken;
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
    /**
     * The device data is what this request adds over the bind request; if setDevice is never
     * called the field stays null.
     */
    @Expose
    private DeviceData device;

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

    /**
     * getAvatar is the only getter, so every other field can be written from outside but not read
     * back.
     */
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setDevice(DeviceData device) {
        this.device = device;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.POST;
    }

    @Override
    public String getUrl() {
        // This path is shared with SNSBindRequest; POST here versus PUT there is the only
        // difference in how the two are sent.
        return ApiUrls.snsPath;
    }
}
