/*
 * A read-only Gson model: every setting is a string read through its getter, and any key missing
 * from the JSON leaves its field null.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * The app's settings from /config: default avatars, agreement pages and the feedback page.
 */
public class AppConfigModel {
    @Expose
    private String maleAvatar;
    /**
     * tucaoMaleAvatar and tucaoFemaleAvatar are separate fields from maleAvatar and femaleAvatar,
     * so each of the four URLs is set and read on its own.
     */
    @Expose
    private String tucaoMaleAvatar;
    @Expose
    private String femaleAvatar;
    @Expose
    private String tucaoFemaleAvatar;
    @Expose
    private String appRegAgreement;
    @Expose
    private String tvRegAgreement;
    @Expose
    private String feedbackUrl;

    public String getMaleAvatar() {
        return maleAvatar;
    }

    public String getTucaoMaleAvatar() {
        return tucaoMaleAvatar;
    }

    public String getFemaleAvatar() {
        return femaleAvatar;
    }

    public String getTucaoFemaleAvatar() {
        return tucaoFemaleAvatar;
    }

    public String getAppRegAgreement() {
        return appRegAgreement;
    }

    public String getTvRegAgreement() {
        return tvRegAgreement;
    }

    public String getFeedbackUrl() {
        return feedbackUrl;
    }
}
