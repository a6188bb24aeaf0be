/*
 * Holds the profile shown above a user's timeline as Gson reads it. Only followStatus and fan have
 * setters, so after a follow or unfollow those two can be changed in place while every other field
 * stays as the server sent it.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * The user a timeline belongs to; followStatus holds follow bits.
 */
public class MomentUserInfo {
    /**
     * A primitive int, so a missing key reads as 0, unlike the boxed followStatus in the other
     * models, which reads as null.
     */
    @Expose
    private int followStatus;
    @Expose
    private int fan;
    @Expose
    private String oAvatarUrl;
    /**
     * Boxed: null when the JSON has no gender, so check before unboxing.
     */
    @Expose
    private Integer gender;
    @Expose
    private long time;
    /**
     * Gson matches these two by their field names, mkeepTrainBadge and mkeepRunBadge, unless a
     * naming policy says otherwise.
     */
    @Expose
    private keepTrainBadge mkeepTrainBadge;
    @Expose
    private keepRunBadge mkeepRunBadge;
    @Expose
    private String name;
    @Expose
    private String avatarUrl;
    @Expose
    private String coverUrl;
    @Expose
    private String province;
    @Expose
    private String city;
    @Expose
    private int calorie;
    @Expose
    private int count;
    @Expose
    private String sign;
    @Expose
    private boolean self;
    @Expose
    private boolean enableTeam;
    @Expose
    private String teamId;
    @Expose
    private int likedCount;
    /**
     * follow is a String, separate from the int followStatus; the two are never tied together
     * here.
     */
    @Expose
    private String follow;

    public int getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    public int getFan() {
        return fan;
    }

    public void setFan(int fan) {
        this.fan = fan;
    }

    public String getoAvatarUrl() {
        return oAvatarUrl;
    }

    public Integer getGender() {
        return gender;
    }

    public long getTime() {
        return time;
    }

    public keepTrainBadge getMkeepTrainBadge() {
        return mkeepTrainBadge;
    }

    public keepRunBadge getMkeepRunBadge() {
        return mkeepRunBadge;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public int getCalorie() {
        return calorie;
    }

    public int getCount() {
        return count;
    }

    public String getSign() {
        return sign;
    }

    public boolean isSelf() {
        return self;
    }

    public boolean isEnableTeam() {
        return enableTeam;
    }

    public String getTeamId() {
        return teamId;
    }

    public int getLikedCount() {
        return likedCount;
    }

    public String getFollow() {
        return follow;
    }
}
