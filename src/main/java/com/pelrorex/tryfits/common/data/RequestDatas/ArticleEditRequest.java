/*
 * GETs one article by id, typed ArticleEditModel; the id passes through param into the single
 * placeholder of articlePath.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.ArticleEditModel;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class ArticleEditRequest extends BaseRequest<ArticleEditModel> {
    private String articleId;

    public ArticleEditRequest(String articleId) {
        this.articleId = articleId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        return String.format(ApiUrls.articlePath, param(articleId));
    }
}
