/*
 * Sends a PUT to ApiUrls.usersPath with whichever exposed fields have been set, and expects no
 * typed reply (Void). UserUpdateRequestV2 extends this class to add a gender, and Gson includes
 * inherited fields, so every field here goes into that body too.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class UserUpdateRequest extends BaseRequest<Void> {
    @Expose
    private String pwd;
    /**
     * province and city are boxed and stay null until set, so a Gson left at its default settings
     * omits them from the body.
     */
    @Expose
    private Integer province;
    @Expose
    private Integer city;
    /**
     * action is a primitive int, so it is always present in the body and is 0 unless setAction is
     * called.
     */
    @Expose
    private int action;
    @Expose
    private String phone;
    @Expose
    private String code;
    @Expose
    private String avatar;
    @Expose
    private String name;
    @Expose
    private String sign;

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setProvince(Integer province) {
        this.province = province;
    }

    public void setCity(Integer city) {
        this.city = city;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.PUT;
    }

    @Override
    public String getUrl() {
        return ApiUrls.usersPath;
    }

    // Added by the account part: the profile cover (PersonalCenterActivity's cover upload).
    @Expose
    private String cover;

    public void setCover(String cover) {
        this.cover = cover;
    }
}
