/*
 * Lists the file resources for a lesson with GET, as FileResourceResponse entries. All four values
 * go into the URL and none into a body.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.FileResourceResponse;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.util.List;

public class LessonResourceRequest extends BaseRequest<List<FileResourceResponse>> {
    private String lessonId;
    private String version;
    private String cid;
    private boolean horVideo;

    public LessonResourceRequest(String lessonId, String version, String cid, boolean horVideo) {
        this.lessonId = lessonId;
        this.version = version;
        this.cid = cid;
        this.horVideo = horVideo;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        // The order is lesson id, version, cid, then horVideo. The three strings pass through
        // param while the boolean is formatted as is, so lessonResourcePath must list its
        // placeholders in this order.
        return String.format(ApiUrls.lessonResourcePath, param(lessonId), param(version), param(cid), horVideo);
    }
}
