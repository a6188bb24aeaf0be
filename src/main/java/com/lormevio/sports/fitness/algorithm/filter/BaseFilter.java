/*
 * Base for filters that holds the smoothing constant alpha and the timing state (first and latest
 * sample time, sample count). reset zeroes that timing state.
 */
package com.lormevio.sports.fitness.algorithm.filter;

public abstract class BaseFilter implements Filter {
    public static float DEFAULT_ALPHA = 0.18f;

    protected long startNanos;
    protected long lastNanos;
    protected int sampleCount;

    protected float alpha;

    public BaseFilter() {
        this(DEFAULT_ALPHA);
    }

    public BaseFilter(float alpha) {
        this.alpha = alpha;

        // This is a virtual call, so a subclass override such as LowPassFilter.reset also runs
        // during construction.
        reset();
    }

    @Override
    public void reset() {
        lastNanos = 0;
        startNanos = 0;
        sampleCount = 0;
    }
}
