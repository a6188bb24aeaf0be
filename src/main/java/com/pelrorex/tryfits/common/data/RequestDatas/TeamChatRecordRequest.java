/*
 * Fetches team chat records with a GET and parses the reply as a list of TeamChatRecordSimpleInfo.
 * The URL carries the team id, a fixed count and the sinceId and maxId bounds.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.TeamChatRecordSimpleInfo;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.util.List;

public class TeamChatRecordRequest extends BaseRequest<List<TeamChatRecordSimpleInfo>> {
    /**
     * Every request sends this same count of 20; no constructor argument changes it.
     */
    private static final int count = 20;

    private String teamId;
    private String sinceId;
    private String maxId;

    /**
     * maxId asks for the records before it (older history), sinceId for those after it (new ones).
     */
    public TeamChatRecordRequest(String teamId, String maxId, String sinceId) {
        this.teamId = teamId;
        this.sinceId = sinceId;
        this.maxId = maxId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        // The URL order is teamId, count, sinceId, maxId, which differs from the constructor's
        // order of teamId, maxId, sinceId. Swapping the two ids at a call site asks for records in
        // the other direction.
        return String.format(ApiUrls.teamChatRecordsPath, param(teamId), count, param(sinceId), param(maxId));
    }
}
