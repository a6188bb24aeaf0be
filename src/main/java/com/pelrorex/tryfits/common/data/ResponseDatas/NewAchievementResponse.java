/*
 * Holds a user name and that user's AchievementInfo list as Gson reads them. Either one stays null
 * when the response leaves it out.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The achievements of a user, by name.
 */
public class NewAchievementResponse {
    @Expose
    private List<AchievementInfo> list;
    @Expose
    private String userName;

    public List<AchievementInfo> getList() {
        return list;
    }

    public String getUserName() {
        return userName;
    }
}
