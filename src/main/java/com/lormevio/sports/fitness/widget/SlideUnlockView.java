/*
 * Draws a pill-shaped track with a centred label and a circular knob whose diameter equals the
 * view's height, with its left edge at knobOffset. Touch handling keeps knobOffset between 0 and
 * maxOffset, the offset that puts the knob at the right end. On release it either leaves the knob
 * there or returns it to 0, then reports the outcome. reset brings the knob back after a finished
 * unlock.
 */
package com.lormevio.sports.fitness.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide to unlock: the knob is dragged from the left end of the track; released at the right end
 * it unlocks (onUnLock(true)), released earlier it springs back (onUnLock(false)).
 */
public class SlideUnlockView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels from the left end of the track to the knob's left edge, kept within 0..maxOffset.
     */
    private float knobOffset = 0;
    /**
     * The finger position minus the knob offset at touch-down, so the knob keeps the point it was
     * grabbed by instead of jumping to the finger.
     */
    private float downX;
    private boolean dragging = false;
    private OnUnLockListener onUnLockListener;

    public SlideUnlockView(Context context) {
        this(context, null);
    }

    public SlideUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#55FFFFFF"));
        knobPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnUnLockListener(OnUnLockListener listener) {
        this.onUnLockListener = listener;
    }

    /**
     * Puts the knob back at the start.
     */
    public void reset() {
        knobOffset = 0;
        dragging = false;
        invalidate();
    }

    private float maxOffset() {
        // The width less one knob diameter, clamped at 0. A view narrower than it is tall has no
        // room to slide, and any release there counts as done.
        return Math.max(getWidth() - getHeight(), 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the knob starts a slide.
                dragging = event.getX() <= knobOffset + getHeight();
                downX = event.getX() - knobOffset;
                // Returning false for a touch off the knob lets the rest of the gesture go
                // elsewhere; true keeps the moves and the release coming here.
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Example: width 300 and height 60 give maxOffset 240. A finger 50 px into the
                    // knob (downX 50) at x 320 gives 270, which is clamped to 240.
                    knobOffset = Math.max(0, Math.min(event.getX() - downX, maxOffset()));
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                // Only the exact end counts, and the clamp reaches it whenever the finger moves
                // past it.
                boolean done = knobOffset >= maxOffset();
                if (!done) {
                    // A finished slide is left at the end; the listener decides when to call
                    // reset.
                    knobOffset = 0;
                    invalidate();
                }
                if (onUnLockListener != null) {
                    onUnLockListener.onUnLock(done);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, trackPaint);
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText("滑动解锁", getWidth() / 2f, baseline, textPaint);
        canvas.drawCircle(knobOffset + radius, radius, radius, knobPaint);
    }

    public interface OnUnLockListener {
        void onUnLock(boolean isDone);
    }
}
