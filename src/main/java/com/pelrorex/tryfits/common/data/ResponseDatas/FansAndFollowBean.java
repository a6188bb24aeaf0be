package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * A fan or a followed user; followStatus holds FollowType bits.
 */
public class FansAndFollowBean {
    @Expose
    private Integer followStatus;
    @Expose
    private String avatar;
    @Expose
    private String userName;
    @Expose
    private String province;
    @Expose
    private String city;
    @Expose
    private String sign;
    @Expose
    private String userId;
    @Expose
    private boolean self;

    public Integer getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(Integer followStatus) {
        this.followStatus = followStatus;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUserName() {
        return userName;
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

    public String getUserId() {
        return userId;
    }

    public boolean isSelf() {
        return self;
    }

    // The id of the follow itself (social part): the next page of a fans or follow list comes
    // after it.
    @Expose
    private String id;

    public String getId() {
        return id;
    }
}
