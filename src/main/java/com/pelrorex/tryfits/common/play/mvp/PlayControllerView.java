package com.pelrorex.tryfits.common.play.mvp;

import com.pelrorex.tryfits.common.data.ResponseDatas.UserShuffleMoment;
import com.pelrorex.tryfits.common.play.control.ControlListener;
import com.pelrorex.tryfits.common.play.control.TextureVideoViewWithIjk;

import java.util.List;

/**
 * The controls and overlays over the training video. The training screen forwards the
 * presenter's PlayContract.View calls of the same names here; the controls report to the
 * ControlListener.
 */
public interface PlayControllerView {

    /**
     * States of the training (handleStateChange).
     */
    int STATE_PREPARING = 0;
    int STATE_PLAYING = 1;
    int STATE_PAUSED = 2;
    int STATE_REST = 3;
    int STATE_FEEDBACK = 5;
    int STATE_SUBMITTING = 8;
    int STATE_FINISHED = 9;

    void setControlListener(ControlListener listener);

    /**
     * The player whose progress refreshProgress shows.
     */
    void setPlayerView(TextureVideoViewWithIjk playerView);

    void setControlsVisibility(boolean showTop, boolean showCenter, boolean showBottomRow1, boolean showBottomRow2);

    void showPlayLoading();

    void hidePlayLoading();

    void showTitleAndSubtitle(CharSequence title, CharSequence subtitle);

    void setCurrentTitle(CharSequence currentText);

    void setProgressHint(CharSequence currentProgressHint);

    void updateStatusText(int icon, int color, CharSequence status);

    /**
     * Marks across the progress bar, at these fractions of it.
     */
    void updateChartData(int type, List<Float> lineProgress);

    void handleStateChange(int state);

    void showShuffleMoment(UserShuffleMoment moment);

    void showFeedbackMessage(String message, boolean nextPlanNeedSimUser);

    /**
     * Shows how far the playing video has got.
     */
    void refreshProgress();

    void showHint(String hint);
}
