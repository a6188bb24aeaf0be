/*
 * Requests one page of favorite articles with GET and reads a list of FavoriteArticleInfo. The
 * paging values are plain fields used only to build the URL, never a body.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.FavoriteArticleInfo;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.util.List;

public class FavoriteArticleRequest extends BaseRequest<List<FavoriteArticleInfo>> {
    private int count;
    private String sinceId;
    private String maxId;

    public FavoriteArticleRequest(int count, String sinceId, String maxId) {
        this.count = count;
        this.sinceId = sinceId;
        this.maxId = maxId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        // String.format fills favoriteArticlesPath by position, so the template must expect count
        // as an int first, then the two ids produced by param.
        return String.format(ApiUrls.favoriteArticlesPath, count, param(sinceId), param(maxId));
    }
}
