/*
 * Contract for stateful vector smoothers that can be reset and retuned.
 */
package com.lormevio.sports.fitness.algorithm.filter;

public interface Filter {
    void reset();

    void setAlpha(float alpha);

    float[] filter(float[] values);
}
