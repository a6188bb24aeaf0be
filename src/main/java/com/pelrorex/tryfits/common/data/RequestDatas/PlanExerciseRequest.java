/*
 * Posts a list of TimerSegment entries to lessonExamPath for one lesson and reads a TimerSegment
 * list back, so the same type travels both ways. The lesson id builds the URL and the list forms
 * the body.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.data.ResponseDatas.TimerSegment;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.util.List;

public class PlanExerciseRequest extends BaseRequest<List<TimerSegment>> {
    private String lessonId;

    // play part: the feedback points answered so far (id and feedback of each), the body
    @Expose
    private List<TimerSegment> exercises;

    public PlanExerciseRequest(String lessonId) {
        this.lessonId = lessonId;
    }

    public List<TimerSegment> getExercises() {
        return exercises;
    }

    /**
     * The constructor leaves exercises null, so set it before sending. getExercises hands back
     * this same list reference, not a copy.
     */
    public void setExercises(List<TimerSegment> exercises) {
        this.exercises = exercises;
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
