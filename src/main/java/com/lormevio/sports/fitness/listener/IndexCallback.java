package com.lormevio.sports.fitness.listener;

/**
 * Told which index (a tab, an action) was picked.
 */
public interface IndexCallback {
    void onIndexChanged(int index);
}
