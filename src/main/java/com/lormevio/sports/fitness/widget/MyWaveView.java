/*
 * Draws RING_COUNT stroked circles that grow from the centre and fade as they grow. A repeating
 * two-second animator, made by startWave and cancelled by stopWave, writes its 0..1 value into
 * phase and invalidates the view. onDraw offsets each ring's phase by an equal share, so the rings
 * stay evenly spaced. Detaching from the window stops the animation.
 */
package com.lormevio.sports.fitness.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Rings spreading out from the centre behind the start and running views, while startWave runs.
 */
public class MyWaveView extends View {

    private static final int RING_COUNT = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null while stopped; startWave ignores calls while it is non-null, so only one animator runs
     * at a time.
     */
    private ValueAnimator animator;
    private float phase = 0f;

    public MyWaveView(Context context) {
        this(context, null);
    }

    public MyWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels, converted to pixels once at construction.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.parseColor("#3FD08C"));
    }

    public void startWave() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopWave() {
        if (animator != null) {
            animator.cancel();
            // Clearing the field lets a later startWave build a fresh animator.
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the endless animator so it stops invalidating a view that is no longer shown.
        stopWave();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RING_COUNT; i++) {
            // Each ring runs a third of a cycle ahead of the one before it. With phase 0.8, ring 0
            // is at 0.8, ring 1 at 1.133 mod 1 = 0.133, and ring 2 at 0.467.
            float fraction = (phase + i / (float) RING_COUNT) % 1f;
            // Alpha falls linearly as the ring grows: fraction 0.8 gives (int)(255 * 0.2) = 51.
            paint.setAlpha((int) (255 * (1 - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, paint);
        }
    }
}
