package com.pelrorex.tryfits.common.play.mvp;

import com.pelrorex.tryfits.common.data.RequestDatas.PlanExerciseRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.TimerSegment;
import com.pelrorex.tryfits.common.data.ResponseDatas.UserShuffleMoment;
import com.pelrorex.tryfits.common.data.commonDatas.MusicVolumeData;
import com.pelrorex.tryfits.common.db.entity.PlanTrains;

import java.util.ArrayList;
import java.util.List;

/**
 * The training screen (View) and the timer that plays a plan through it (Presenter).
 */
public interface PlayContract {

    interface View {

        void setControlsVisibility(boolean showTop, boolean showCenter, boolean showBottomRow1, boolean showBottomRow2);

        void showPlayLoading();

        void hidePlayLoading();

        void showTitleAndSubtitle(CharSequence title, CharSequence subtitle);

        void setCurrentTitle(CharSequence currentText);

        void setProgressHint(CharSequence currentProgressHint);

        void updateSessionInfo(String exerciseCurrentTime, String exerciseStepCountTime, String exerciseEndTime,
                               String remainCount, String stepCount, String toNextStageStepCount);

        void updateStatusText(int icon, int color, CharSequence status);

        void updateChartData(int type, List<Float> heartRates);

        void handleStateChange(int state);

        void showShuffleMoment(UserShuffleMoment m);

        void showFeedbackMessage(String message, boolean nextPlanNeedSimUser);

        void refreshProgress();

        /**
         * Sends the answers given at the feedback points; the next stage comes back to
         * Presenter.onPlanTrainsLoaded.
         */
        void retryExercise(PlanExerciseRequest request);

        void showHint(String animaAndStep);

        void openTrainRecords(ArrayList<TimerSegment> s);

        void openMusicSettings(MusicVolumeData data);

        /**
         * The training is over: goal is the time trained (ms), planLastLessonDone whether the
         * plan was played to its end.
         */
        void openFeedback(PlanTrains todayPlanDayTrain, int goal, boolean planLastLessonDone);

        void exitActivity();

        /**
         * Loads the moment shown beside the training, for this plan id; it comes back to
         * Presenter.onShuffleMomentLoaded.
         */
        void loadLesson(String lessonId);

        /**
         * Likes the shown moment (by its id) for the plan.
         */
        void markLessonDone(String trainId);

        /**
         * Takes the like of the shown moment back.
         */
        void markLessonSkipped(String trainId);

        boolean isActivityAlive();
    }

    interface Presenter {

        void start();

        /**
         * The next stage of the plan, the answer to the answers sent.
         */
        void onPlanTrainsLoaded(List trains);

        void onShuffleMomentLoaded(UserShuffleMoment moment);

        /**
         * @param byUser true from the pause control, false when the screen goes to the background
         */
        void pause(boolean byUser);

        /**
         * @param byUser true from the resume control; false (the screen is back) resumes only a
         *               pause the screen made
         */
        void resume(boolean byUser);

        void exit();

        void updateMusicVolume(MusicVolumeData data);

        void release();

        void skip();

        void previous();

        void next();

        /**
         * The answer picked at the feedback point now shown.
         */
        void seekTo(int value);

        void submitOnline();

        void likeMoment(boolean like);

        void showMusicSettings();

        void showTrainRecords();
    }
}
