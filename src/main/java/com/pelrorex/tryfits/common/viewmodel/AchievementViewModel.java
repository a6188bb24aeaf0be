/*
 * Loads the user's achievements in one of two server forms, chosen by the type a screen passes,
 * and tags the result with the matching type through the inherited execute.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.NewAchievementRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.AchievementResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.NewAchievementResponse;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.concurrent.Callable;

/**
 * The user's achievements, in the form each achievements screen shows: type 0 in groups
 * (/users/achievements, AchievementResponse), type 1 one list with the user's name
 * (/achievements/v2, NewAchievementResponse).
 */
public class AchievementViewModel extends PlayBaseViewModel {

    public static final int TYPE_GROUPS = 0;
    public static final int TYPE_LIST = 1;

    public AchievementViewModel(Context context) {
        super(context);
    }

    public void loadAchievements(int type) {
        // Only 0 selects the grouped form; any other value, for example 5, falls through to
        // /achievements/v2 tagged TYPE_LIST.
        if (type == TYPE_GROUPS) {
            execute(TYPE_GROUPS, new Callable<AbsResponse<AchievementResponse>>() {
                @Override
                public AbsResponse<AchievementResponse> call() {
                    return api().fetchAchievement();
                }
            });
        } else {
            execute(TYPE_LIST, new Callable<AbsResponse<NewAchievementResponse>>() {
                @Override
                public AbsResponse<NewAchievementResponse> call() {
                    // A fresh request object is built on each call, and no fields are set on it
                    // here.
                    return api().fetchNewAchievement(new NewAchievementRequest());
                }
            });
        }
    }
}
