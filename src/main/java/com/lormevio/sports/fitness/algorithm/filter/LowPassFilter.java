/*
 * Smooths three-axis readings with an exponential low-pass filter whose weight comes from the
 * measured sample rate. The three-element state is kept across calls and returned each time.
 */
package com.lormevio.sports.fitness.algorithm.filter;

public class LowPassFilter extends BaseFilter {
    private static final String TAG = "c";

    private float[] state;

    public LowPassFilter() {
        super();
    }

    public LowPassFilter(float alpha) {
        super(alpha);
    }

    @Override
    public float[] filter(float[] values) {
        if (startNanos == 0) {
            startNanos = System.nanoTime();
        }

        lastNanos = System.nanoTime();

        // The rate is samples so far divided by seconds since the first call, and r = alpha /
        // (alpha + dt). For example, alpha 0.18 at 50 Hz (dt 0.02) gives r = 0.9, so 90% of the
        // old state is kept.
        double samplingPeriod = (lastNanos - startNanos) / 1000000000.0f;
        float hz = sampleCount++ / (float) samplingPeriod;

        float dt = 1.0f / hz;
        float r = alpha / (alpha + dt);

        // Only the first three entries of values are read. The returned array is the internal
        // state, so its contents change on the next call.
        state[0] = r * state[0] + (1 - r) * values[0];
        state[1] = r * state[1] + (1 - r) * values[1];
        state[2] = r * state[2] + (1 - r) * values[2];

        return state;
    }

    @Override
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public void reset() {
        super.reset();

        // The field has no initializer, so this allocation during the BaseFilter constructor's
        // reset call survives and exists before the first filter call.
        state = new float[]{0, 0, 0};
    }
}
