/*
 * Fetches a UserTeamInfo with a GET for one user, whose id is placed in userTeamPath.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.UserTeamInfo;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class TeamDetailRequest extends BaseRequest<UserTeamInfo> {
    private String userId;

    public TeamDetailRequest(String userId) {
        this.userId = userId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        // userId goes through param before filling the pattern's single placeholder.
        return String.format(ApiUrls.userTeamPath, param(userId));
    }
}
