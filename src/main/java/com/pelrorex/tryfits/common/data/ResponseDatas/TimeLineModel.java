package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A user's page: the user, the album and the achievements.
 */
public class TimeLineModel {
    @Expose
    private List<AlbumModel> albums;
    @Expose
    private MomentUserInfo userInfo;
    @Expose
    private List<AchievementInfo> achievements;
    @Expose
    private UserAchievementInfo achievement;

    public List<AlbumModel> getAlbums() {
        return albums;
    }

    public MomentUserInfo getUserInfo() {
        return userInfo;
    }

    public List<AchievementInfo> getAchievements() {
        return achievements;
    }

    public UserAchievementInfo getAchievement() {
        return achievement;
    }

    // A page of the user's moments (or articles, answers: the request's type), for the profile
    // tabs (social part).
    @Expose
    private List<MomentInfo> moments;

    public List<MomentInfo> getMoments() {
        return moments;
    }
}
