package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * How far the user is towards the next achievement; progress is 0 to 1.
 */
public class UserAchievementInfo {
    @Expose
    private double progress;
    @Expose
    private String progressStr;
    @Expose
    private String currentName;

    public double getProgress() {
        return progress;
    }

    public String getProgressStr() {
        return progressStr;
    }

    public String getCurrentName() {
        return currentName;
    }
}
