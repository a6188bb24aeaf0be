/*
 * A read-only Gson model: every field carries @Expose and has only a getter, so the values come
 * solely from parsed JSON.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * An achievement (medal) and whether the user has got it; avatar and userName are the owner's.
 */
public class AchievementInfo {
    /**
     * Gson matches the JSON key "get" to this field by its name, and a missing key leaves it
     * false.
     */
    @Expose
    private boolean get;
    @Expose
    private String imgUrl;
    @Expose
    private String description;
    @Expose
    private String name;
    @Expose
    private String id;
    @Expose
    private String avatar;
    @Expose
    private String userName;

    public boolean isGet() {
        return get;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUserName() {
        return userName;
    }
}
