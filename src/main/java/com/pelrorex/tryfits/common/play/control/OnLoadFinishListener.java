package com.pelrorex.tryfits.common.play.control;

/**
 * Told when a SimplePlayerView's video is ready and starts playing.
 */
public interface OnLoadFinishListener {
    void onLoadFinish();
}
