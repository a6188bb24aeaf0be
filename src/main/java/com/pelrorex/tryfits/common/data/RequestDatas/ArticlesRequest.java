/*
 * Pages through articles by GET, with a type code and a tag id in the query, and the result is
 * typed ArticlesInfoResponse.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.ArticlesInfoResponse;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class ArticlesRequest extends BaseRequest<ArticlesInfoResponse> {
    private int articleCount;
    private String articleSinceId;
    private String articleMaxId;
    private int type;
    private String tagId;

    public ArticlesRequest(int articleCount, String articleSinceId, String articleMaxId, int type, String tagId) {
        this.articleCount = articleCount;
        this.articleSinceId = articleSinceId;
        this.articleMaxId = articleMaxId;
        this.type = type;
        this.tagId = tagId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        // The order matches articleListPath: count, since id, max id, type, tag id. The ints are
        // formatted directly and the three strings go through param, and each placeholder must
        // agree with its argument's kind or String.format throws.
        return String.format(ApiUrls.articleListPath, articleCount, param(articleSinceId), param(articleMaxId), type, param(tagId));
    }
}
