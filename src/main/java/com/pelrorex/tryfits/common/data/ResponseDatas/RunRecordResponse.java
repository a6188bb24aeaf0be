/*
 * Holds what Gson reads back for an uploaded run: an id, a title, a subtitle, a title image and a
 * list of ActivityGiftModel gifts. Any of these stays null when the response leaves it out.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * What the server made of an uploaded run.
 */
public class RunRecordResponse {
    @Expose
    private List<ActivityGiftModel> gifts;
    @Expose
    private String id;
    @Expose
    private String titleImg;
    @Expose
    private String title;
    @Expose
    private String subTitle;

    public List<ActivityGiftModel> getGifts() {
        return gifts;
    }

    public String getId() {
        return id;
    }

    public String getTitleImg() {
        return titleImg;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
