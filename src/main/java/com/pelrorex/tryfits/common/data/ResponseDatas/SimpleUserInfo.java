/*
 * Holds one user entry. Gson can read it, or it can be built by hand through the no-argument
 * constructor and setters, then passed between components as a Parcelable. writeToParcel and the
 * Parcel constructor handle the same eight fields in the same order, and CREATOR calls that
 * constructor when unpacking. Only followStatus, avatar, userName and userId have setters;
 * province, city, sign and self are set only from Gson or a Parcel.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A user in a list; followStatus holds FollowType bits.
 */
public class SimpleUserInfo implements Parcelable {
    /**
     * Boxed so that a missing status stays null rather than 0; writeValue and readValue keep that
     * null across a Parcel.
     */
    @Expose
    private Integer followStatus;
    @Expose
    private String avatar;
    @Expose
    private String userName;
    @Expose
    private String userId;
    @Expose
    private String province;
    @Expose
    private String city;
    @Expose
    private String sign;
    @Expose
    private boolean self;

    public SimpleUserInfo() {
    }

    public Integer getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(Integer followStatus) {
        this.followStatus = followStatus;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getSign() {
        return sign;
    }

    public boolean isSelf() {
        return self;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The constructor reads followStatus first, then the six strings, then the self byte. Any
     * change to this order here needs the same change there, or later fields read the wrong
     * values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.followStatus);
        dest.writeString(this.avatar);
        dest.writeString(this.userName);
        dest.writeString(this.userId);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.sign);
        // self goes as byte 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte(this.self ? (byte) 1 : (byte) 0);
    }

    protected SimpleUserInfo(Parcel in) {
        this.followStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        this.avatar = in.readString();
        this.userName = in.readString();
        this.userId = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.sign = in.readString();
        this.self = in.readByte() != 0;
    }

    public static final Creator<SimpleUserInfo> CREATOR = new Creator<SimpleUserInfo>() {
        @Override
        public SimpleUserInfo createFromParcel(Parcel source) {
            return new SimpleUserInfo(source);
        }

        @Override
        public SimpleUserInfo[] newArray(int size) {
            return new SimpleUserInfo[size];
        }
    };
}
