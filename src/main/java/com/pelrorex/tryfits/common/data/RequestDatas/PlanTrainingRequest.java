/*
 * Posts one training record to the fixed lessonPlanPath and reads the reply as a list of
 * LessonPlanPostBodyModel. Every field is marked @Expose, so the whole record forms the body and
 * nothing goes into the URL.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.data.ResponseDatas.LessonPlanPostBodyModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.TimerSegment;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.util.List;

public class PlanTrainingRequest extends BaseRequest<List<LessonPlanPostBodyModel>> {
    // play part: the training posted (body): lesson, plan, time taken (ms), the mood picked
    // after it (0-4) and the segments done
    @Expose
    private String lessonId;
    @Expose
    private String planId;
    @Expose
    private long duration;
    @Expose
    private int feedback;
    @Expose
    private List<TimerSegment> exercises;

    /**
     * Sets all five body fields at once; the exercises field holds the caller's list itself rather
     * than a copy.
     */
    public PlanTrainingRequest(String lessonId, String planId, long duration, int feedback, List<TimerSegment> exercises) {
        this.lessonId = lessonId;
        this.planId = planId;
        this.duration = duration;
        this.feedback = feedback;
        this.exercises = exercises;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrls.lessonPlanPath;
    }
}
