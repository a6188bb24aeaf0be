package com.lormevio.sports.fitness.listener;

/**
 * Hands on a picked province and city, each with its position in its list.
 */
public interface ProgressCallback {
    void onProgress(int position, String provinceName, int cityPosition, String cityName);
}
