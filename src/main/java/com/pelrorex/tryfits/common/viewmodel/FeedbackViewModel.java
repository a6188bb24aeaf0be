package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrorex.tryfits.common.data.RequestDatas.PlanTrainingRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.LessonPlanPostBodyModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.TimerSegment;
import com.pelrorex.tryfits.common.db.entity.PlanTrains;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The feedback screen's requests: 0 posting the training with the mood picked (POST
 * /lessons/plan; the train id and gifts come back), 3 publishing it as a moment.
 */
public class FeedbackViewModel extends PlayBaseViewModel {

    public static final int TYPE_TRAINING = 0;
    public static final int TYPE_PUBLISH = 3;

    public FeedbackViewModel(Context context) {
        super(context);
    }

    /**
     * The request that posts this training; null without one.
     */
    public PlanTrainingRequest createTrainingRequest(PlanTrains planTrains) {
        if (planTrains == null) {
            return null;
        }
        List<TimerSegment> exercises = planTrains.getExercises() == null ? null
                : new Gson().<List<TimerSegment>>fromJson(planTrains.getExercises(), new TypeToken<List<TimerSegment>>() {
                }.getType());
        return new PlanTrainingRequest(planTrains.getLessonId(), planTrains.getPlanId(), planTrains.getDuration(),
                planTrains.getFeedback(), exercises);
    }

    public void postTraining(final PlanTrainingRequest request) {
        execute(TYPE_TRAINING, new Callable<AbsResponse<List<LessonPlanPostBodyModel>>>() {
            @Override
            public AbsResponse<List<LessonPlanPostBodyModel>> call() {
                return api().fetchPlanTraining(request);
            }
        });
    }

    /**
     * A moment of the posted training: a text and a picture, both optional.
     */
    public void publishMoment(final String content, final String trainId, final byte[] image) {
        execute(TYPE_PUBLISH, new Callable<AbsResponse<MomentModel>>() {
            @Override
            public AbsResponse<MomentModel> call() {
                return api().publishMoment(context, content, trainId, image, null);
            }
        });
    }
}
