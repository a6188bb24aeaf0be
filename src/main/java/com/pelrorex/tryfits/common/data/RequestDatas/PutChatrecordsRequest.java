/*
 * Sends one chat message to a team with a POST and reads nothing back. The team id fills the URL,
 * while content and the int type are the exposed body fields.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class PutChatrecordsRequest extends BaseRequest<Void> {
    private String teamId;
    @Expose
    private String content;
    @Expose
    private int type;

    public PutChatrecordsRequest(String teamId, String content, int type) {
        this.teamId = teamId;
        this.content = content;
        this.type = type;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.POST;
    }

    @Override
    public String getUrl() {
        // teamId goes through param before filling the single placeholder of teamChatPath; teamId
        // itself carries no @Expose.
        return String.format(ApiUrls.teamChatPath, param(teamId));
    }
}
