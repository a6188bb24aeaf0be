package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.MomentCancelLikeRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.MomentLikeRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.PlanExerciseRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.ShuffleDynamicRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.TimerSegment;
import com.pelrorex.tryfits.common.data.ResponseDatas.UserShuffleMoment;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The training screen's requests: 0 the answers at a feedback point (POST /lessons/%s/exam, the
 * next stage back), 1 the moment of another user of the plan (/moments/shuffle), 2 and 3 liking
 * it and taking the like back (/moments/%s/like).
 */
public class PlayCenterViewModel extends PlayBaseViewModel {

    public static final int TYPE_EXERCISE = 0;
    public static final int TYPE_SHUFFLE = 1;
    public static final int TYPE_LIKE = 2;
    public static final int TYPE_UNLIKE = 3;

    public PlayCenterViewModel(Context context) {
        super(context);
    }

    /**
     * Drops the requests in flight (the screen went to the background); the screen sends a
     * pending upload again when it is back.
     */
    public void pause() {
        clear();
    }

    public void uploadPlanExercise(final PlanExerciseRequest request) {
        execute(TYPE_EXERCISE, new Callable<AbsResponse<List<TimerSegment>>>() {
            @Override
            public AbsResponse<List<TimerSegment>> call() {
                return api().fetchPlanExercises(request);
            }
        });
    }

    /**
     * The moment shown beside the training, for this plan id (null data when there is none).
     */
    public void loadLesson(final String planId) {
        execute(TYPE_SHUFFLE, new Callable<AbsResponse<UserShuffleMoment>>() {
            @Override
            public AbsResponse<UserShuffleMoment> call() {
                return api().fetchShuffleDynamic(new ShuffleDynamicRequest(planId));
            }
        });
    }

    /**
     * Likes (true) the moment with this id for the plan, or takes the like back.
     */
    public void updateLessonState(final String momentId, final String planId, boolean like) {
        if (like) {
            execute(TYPE_LIKE, new Callable<AbsResponse<Void>>() {
                @Override
                public AbsResponse<Void> call() {
                    return api().likeMoment(new MomentLikeRequest(momentId, planId));
                }
            });
        } else {
            execute(TYPE_UNLIKE, new Callable<AbsResponse<Void>>() {
                @Override
                public AbsResponse<Void> call() {
                    return api().cancelMomentLike(new MomentCancelLikeRequest(momentId, planId));
                }
            });
        }
    }
}
