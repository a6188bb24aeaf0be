/*
 * Searches lessons by tag through GET, with the result typed as a list of CourseIntroduction.
 * Unlike most requests here, it has no constructor arguments and is filled through setters
 * instead.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.CourseIntroduction;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.util.List;

public class CourseListRequest extends BaseRequest<List<CourseIntroduction>> {
    private String tag;
    private String sinceId;
    private String maxId;
    /**
     * count stays 0 until setCount runs, and tag and sinceId stay null until they are set. getUrl
     * reads whatever the fields hold when it is called, so the setters must run first.
     */
    private int count;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setSinceId(String sinceId) {
        this.sinceId = sinceId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        return String.format(ApiUrls.lessonTagSearchPath, param(tag), count, param(sinceId), param(maxId));
    }
}
