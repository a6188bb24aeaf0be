package com.pelrorex.tryfits.common.play.control;

/**
 * Hears a player overlay: type 0 with the index of the answer picked, type 1 (value -1) to resume
 * from the pause panel.
 */
public interface PlayControlListener {

    void onControl(int type, int value);
}
