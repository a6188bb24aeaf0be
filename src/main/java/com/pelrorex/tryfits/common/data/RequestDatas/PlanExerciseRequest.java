package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.TimerSegment;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.util.List;

public class PlanExerciseRequest extends BaseRequest<List<TimerSegment>> {
    private String lessonId;

    public PlanExerciseRequest(String lessonId) {
        this.lessonId = lessonId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.POST;
    }

    @Override
    public String getUrl() {
        return String.format(ApiUrls.lessonExamPath, param(lessonId));
    }
}
