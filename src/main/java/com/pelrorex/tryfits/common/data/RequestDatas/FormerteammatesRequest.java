/*
 * Fetches one page of a user's former teammates with GET and reads a FormerTeamMatePage. Paging
 * goes by page number, not by since or max ids.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.FormerTeamMatePage;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class FormerteammatesRequest extends BaseRequest<FormerTeamMatePage> {
    /**
     * Fixed page size of 20, placed in every URL between the user id and the page number; callers
     * choose only which page.
     */
    private static final int count = 20;

    private String userId;
    private int page;

    public FormerteammatesRequest(String userId, int page) {
        this.userId = userId;
        this.page = page;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        return String.format(ApiUrls.formerTeammatesPath, param(userId), count, page);
    }
}
