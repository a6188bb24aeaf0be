package com.pelrorex.tryfits.common.play.control;

/**
 * Hears the player's controls. Tags: 0 the answer picked at a feedback point (value = its index),
 * 1 skip the rest, 2 leave, 3 resume, 4 send the answers, 5 like the shown moment (value 1) or
 * take the like back (0), 6 previous action, 7 next action, 8 pause, 9 music and volume,
 * 10 the list of actions.
 */
public interface ControlListener {

    void dispatchControlEvent(int tag, int value);
}
