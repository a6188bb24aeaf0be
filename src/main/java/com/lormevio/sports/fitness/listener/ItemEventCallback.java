package com.lormevio.sports.fitness.listener;

/**
 * A row's button was tapped: the row, the user it shows and that user's follow status.
 */
public interface ItemEventCallback {
    void onItemEvent(int position, String userId, Integer followStatus);
}
