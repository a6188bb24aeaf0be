/*
 * Fetches a user's timeline as a TimeLineModel with a GET. All nine constructor values go into the
 * URL: counts and since/max ids for moments and albums, an achievement count and a type.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.TimeLineModel;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class TimeLineRequest extends BaseRequest<TimeLineModel> {
    private String userId;
    private int momentCount;
    /**
     * achievementCount is a String, unlike the int momentCount and albumCount, so getUrl passes it
     * through param instead of formatting it as a number.
     */
    private String achievementCount;
    private int albumCount;
    private String momentSinceId;
    private String momentMaxId;
    private String albumSinceId;
    private String albumMaxId;
    private int type;

    public TimeLineRequest(String userId, int momentCount, String achievementCount, int albumCount, String momentSinceId, String momentMaxId, String albumSinceId, String albumMaxId, int type) {
        this.userId = userId;
        this.momentCount = momentCount;
        this.achievementCount = achievementCount;
        this.albumCount = albumCount;
        this.momentSinceId = momentSinceId;
        this.momentMaxId = momentMaxId;
        this.albumSinceId = albumSinceId;
        this.albumMaxId = albumMaxId;
        this.type = type;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        // The arguments fill userMomentsPath in this fixed order: userId, momentCount,
        // achievementCount, albumCount, momentSinceId, momentMaxId, albumSinceId, albumMaxId,
        // type. Strings go through param and ints are formatted raw, so a reordered pattern would
        // mix up the moment and album bounds.
        return String.format(ApiUrls.userMomentsPath, param(userId), momentCount, param(achievementCount), albumCount, param(momentSinceId), param(momentMaxId), param(albumSinceId), param(albumMaxId), type);
    }
}
