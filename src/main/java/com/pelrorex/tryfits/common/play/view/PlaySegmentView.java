package com.pelrorex.tryfits.common.play.view;

import android.support.annotation.NonNull;
import android.widget.RelativeLayout;

import com.pelrorex.tryfits.common.play.control.PlayControlListener;

/**
 * The panel over the video that either asks for the answer at a feedback point or shows the
 * pause state.
 */
public interface PlaySegmentView {

    void show();

    void hide();

    /**
     * Where the panel sits in the controller.
     */
    RelativeLayout.LayoutParams getControlLayoutParams();

    /**
     * True shows the pause state, false asks for an answer.
     */
    void setPaused(boolean paused);

    void setListener(@NonNull PlayControlListener listener);

    void setAlertTitle(String content);
}
