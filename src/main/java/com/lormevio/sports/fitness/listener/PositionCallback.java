package com.lormevio.sports.fitness.listener;

/**
 * Told which position of a list was picked.
 */
public interface PositionCallback {
    void onPosition(int position);
}
