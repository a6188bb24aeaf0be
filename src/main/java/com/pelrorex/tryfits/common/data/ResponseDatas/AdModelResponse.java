/*
 * A read-only Gson model of an ad, filled only from parsed JSON and read through getters.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * An ad: position is a set of AdPosition bits, type an AdType value.
 */
public class AdModelResponse {
    @Expose
    private String imgUrl;
    /**
     * A key missing from the JSON leaves show false and leaves position and type at 0, the
     * primitive defaults.
     */
    @Expose
    private boolean show;
    @Expose
    private String url;
    @Expose
    private String id;
    /**
     * Because position is a set of bits, it is tested with a mask rather than compared for
     * equality, so one ad can carry several positions.
     */
    @Expose
    private int position;
    @Expose
    private String avatarUrl;
    @Expose
    private String nickname;
    @Expose
    private String title;
    @Expose
    private int type;

    public String getImgUrl() {
        return imgUrl;
    }

    public boolean isShow() {
        return show;
    }

    public String getUrl() {
        return url;
    }

    public String getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
