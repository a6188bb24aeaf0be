/*
 * Sends PUT to one user achievement: its id goes through param and is formatted into
 * userAchievementPath. No field is marked @Expose, and the result is typed Void.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class AchievementFinishRequest extends BaseRequest<Void> {
    private String achievementId;

    public AchievementFinishRequest(String achievementId) {
        this.achievementId = achievementId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.PUT;
    }

    @Override
    public String getUrl() {
        return String.format(ApiUrls.userAchievementPath, param(achievementId));
    }
}
