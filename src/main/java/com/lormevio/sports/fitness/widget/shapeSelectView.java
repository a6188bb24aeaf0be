/*
 * Level is the only state: setDefaultProgress and touches both pass percents through snap, which
 * rounds to the nearest STEP and clamps to MIN_LEVEL..MAX_LEVEL, and onDraw maps that level to an
 * x position between the track ends. The track is inset by the thumb radius on each side, so the
 * thumb stays inside the padding. Once a touch starts, the view keeps the whole gesture.
 */
package com.lormevio.sports.fitness.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picks a body-fat level on a horizontal track, from MIN_LEVEL to MAX_LEVEL percent in steps of
 * STEP (there is a nan_shape_N and a nv_shape_N drawable for each). A touch or a drag moves the
 * thumb to the nearest level and tells the listener the level in whole percent; a touch counts even
 * when it leaves the level as it was. setDefaultProgress places the thumb without telling anyone.
 */
public class shapeSelectView extends View {

    public static final int MIN_LEVEL = 10;
    public static final int MAX_LEVEL = 40;
    public static final int STEP = 5;

    private static final int TRACK_COLOR = 0xFFDDDDDD;
    private static final int FILL_COLOR = 0xFFFF7B54;
    private static final int THUMB_COLOR = 0xFFFFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12dp in pixels; the track stroke and the level dots are a third of it.
     */
    private final float thumbRadius;
    private final float trackWidth;

    private int level = MIN_LEVEL;
    private ValueChangeListener valueListener;

    public shapeSelectView(Context context) {
        this(context, null);
    }

    public shapeSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        trackWidth = thumbRadius / 3;
    }

    public void setValueListener(ValueChangeListener valueListener) {
        this.valueListener = valueListener;
    }

    /**
     * A fraction: 0.2f puts the thumb at 20 %.
     */
    public void setDefaultProgress(float progress) {
        // 0.2f gives 20, which stays 20; 0.23f gives 23, which snaps to 25.
        level = snap(Math.round(progress * 100));
        invalidate();
    }

    private int snap(int percent) {
        // Rounds (percent - 10) / 5 to whole steps: 22 gives 2.4 → 2 → 20, 23 gives 2.6 → 3 → 25,
        // and 52 snaps to 55 and is clamped to 40.
        int snapped = MIN_LEVEL + Math.round((percent - MIN_LEVEL) / (float) STEP) * STEP;
        return Math.max(MIN_LEVEL, Math.min(snapped, MAX_LEVEL));
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float levelX(int at) {
        // Linear between the track ends: with the track running from 36 to 336 px, level 25 sits
        // halfway, at 186.
        return trackStart() + (trackEnd() - trackStart()) * (at - MIN_LEVEL) / (MAX_LEVEL - MIN_LEVEL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the width from the parent and asks for a height of four thumb radii, within what
        // the parent's spec allows.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (thumbRadius * 4), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centreY = getHeight() / 2f;
        paint.setStrokeWidth(trackWidth);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(TRACK_COLOR);
        canvas.drawLine(trackStart(), centreY, trackEnd(), centreY, paint);
        // One dot per level, seven from 10 to 40, drawn under the fill.
        for (int at = MIN_LEVEL; at <= MAX_LEVEL; at += STEP) {
            canvas.drawCircle(levelX(at), centreY, trackWidth, paint);
        }
        paint.setColor(FILL_COLOR);
        canvas.drawLine(trackStart(), centreY, levelX(level), centreY, paint);
        canvas.drawCircle(levelX(level), centreY, thumbRadius, paint);
        paint.setColor(THUMB_COLOR);
        canvas.drawCircle(levelX(level), centreY, thumbRadius / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Math.max keeps a view too narrow for a track from dividing by zero or by a
                // negative length; touches beyond either end are clamped by snap.
                float fraction = (event.getX() - trackStart()) / Math.max(1f, trackEnd() - trackStart());
                // x 186 on the 36 to 336 track gives fraction 0.5, so 10 + 0.5 × 30 = 25.
                int touched = snap(Math.round(MIN_LEVEL + fraction * (MAX_LEVEL - MIN_LEVEL)));
                boolean changed = touched != level;
                level = touched;
                invalidate();
                // Moves notify only when the level changes; a down always notifies, even on the
                // current level.
                if ((changed || event.getActionMasked() == MotionEvent.ACTION_DOWN) && valueListener != null) {
                    valueListener.onValueChanged(level);
                }
                // Stops a scrolling parent from taking over the drag, so the thumb keeps following
                // the finger.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel are consumed so the gesture stays with this view.
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
