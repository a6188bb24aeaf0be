/*
 * Searches article tags with a GET, placing the tag text in the URL, and parses the reply as a
 * list of SearchTagData.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.util.List;

public class SearchLableRequest extends BaseRequest<List<SearchTagData>> {
    private String tag;

    public SearchLableRequest(String tag) {
        this.tag = tag;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        // tag goes through param before filling articleTagsPath's single placeholder.
        return String.format(ApiUrls.articleTagsPath, param(tag));
    }
}
