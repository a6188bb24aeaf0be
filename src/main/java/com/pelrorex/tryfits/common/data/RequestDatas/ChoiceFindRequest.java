/*
 * GETs one page of best moments, typed BestTimeLineModel. The constructor takes the since and max
 * ids and a type, while the page size stays the shared constant.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.BestTimeLineModel;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

/**
 * The chosen moments, momentCount a page, of the moment types the feeds show.
 */
public class ChoiceFindRequest extends BaseRequest<BestTimeLineModel> {
    public static final int momentCount = 20;

    private String momentSinceId;
    private String momentMaxId;
    private int type;

    public ChoiceFindRequest(String momentSinceId, String momentMaxId, int type) {
        this.momentSinceId = momentSinceId;
        this.momentMaxId = momentMaxId;
        this.type = type;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        // The moment-type filter is appended after String.format, so it is never read as a format
        // pattern. With momentCount at 20, every request asks for twenty moments.
        return String.format(ApiUrls.bestMomentsPath, momentCount, param(momentSinceId), param(momentMaxId), type) + ApiUrls.getMomentTypeParam();
    }
}
