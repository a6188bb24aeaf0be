package com.lormevio.sports.fitness.listener;

import com.pelrorex.tryfits.common.data.ResponseDatas.AchievementInfo;

/**
 * An achievement was tapped: a number the list hands on with it, the achievement, and a text
 * for its dialog (the user's name or a description).
 */
public interface AchievementClickCallback {
    void onAchievementClick(int type, AchievementInfo info, String text);
}
