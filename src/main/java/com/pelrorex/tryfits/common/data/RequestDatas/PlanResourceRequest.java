/*
 * Lists the file resources for a plan with GET, as FileResourceResponse entries. All four values
 * are unmarked fields used only in the URL.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.FileResourceResponse;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.util.List;

public class PlanResourceRequest extends BaseRequest<List<FileResourceResponse>> {
    private String planId;
    private String upId;
    private String version;
    private boolean horVideo;

    public PlanResourceRequest(String planId, String upId, String version, boolean horVideo) {
        this.planId = planId;
        this.upId = upId;
        this.version = version;
        this.horVideo = horVideo;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        // The order is plan id, upId, version, then horVideo. The three strings pass through param
        // and the boolean is formatted as is, mirroring LessonResourceRequest with a plan id in
        // place of the lesson id.
        return String.format(ApiUrls.planResourcePath, param(planId), param(upId), param(version), horVideo);
    }
}
