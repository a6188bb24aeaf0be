package com.lormevio.sports.fitness.listener;

/**
 * Hands on a picked value and its type.
 */
public interface NamedValueCallback {
    void onValue(String value, int type);
}
