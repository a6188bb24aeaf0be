/*
 * Holds the signed-in user's account as Gson reads it; the province and city names and their
 * numeric values have setters, so a picked place can be written back on this side, while the other
 * fields are only read.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * The signed-in user's account.
 */
public class UserInfoBean {
    /**
     * Boxed, so it stays null when the response leaves it out instead of reading as 0; callers
     * must check before unboxing.
     */
    @Expose
    private Integer gender;
    @Expose
    private String city;
    @Expose
    private Integer provinceValue;
    @Expose
    private Integer cityValue;
    /**
     * Null when the response has no such list; the getter hands out this same list, not a copy.
     */
    @Expose
    private ArrayList<Integer> snsTypes;
    @Expose
    private String avatarUrl;
    @Expose
    private String cover;
    @Expose
    private String sign;
    @Expose
    private String province;
    @Expose
    private String name;
    @Expose
    private String phone;

    public Integer getGender() {
        return gender;
    }

    public String getCity() {
        return city;
    }

    /**
     * Nothing ties this name to cityValue, so a caller changing one should set the other too.
     */
    public void setCity(String city) {
        this.city = city;
    }

    public Integer getProvinceValue() {
        return provinceValue;
    }

    public void setProvinceValue(Integer provinceValue) {
        this.provinceValue = provinceValue;
    }

    public Integer getCityValue() {
        return cityValue;
    }

    public void setCityValue(Integer cityValue) {
        this.cityValue = cityValue;
    }

    public ArrayList<Integer> getSnsTypes() {
        return snsTypes;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getCover() {
        return cover;
    }

    public String getSign() {
        return sign;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    // home part: the social channels whose authorization has run out (the train tab asks for a
    // WeChat rebind)
    @Expose
    private ArrayList<Integer> expiredSnsTypes;

    public ArrayList<Integer> getExpiredSnsTypes() {
        return expiredSnsTypes;
    }
}
