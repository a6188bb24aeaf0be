/*
 * Draws a rounded bar filled with a left-to-right gradient and a dark round marker at a 0 to 100
 * position along it. setProgress clamps the value and slides the marker from the bar's start to it
 * over 800 ms; endAnimation jumps a running slide to its end. The view asks for three bar heights
 * of height, leaving room for the marker.
 */
package com.lormevio.sports.fitness.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A gauge of the body report: a bar shaded from the start colour to the end colour, with a marker at
 * the progress (0 to 100) that slides there from the left when it is set.
 */
public class EnergyView extends View {

    private static final long SLIDE_DURATION = 800;
    private static final int MARKER_COLOR = 0xFF333333;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 8 dp in pixels; the marker's radius equals it, so the marker is twice as thick as the bar.
     */
    private final float barHeight;
    private final RectF bar = new RectF();

    private int startColor = 0xFFDDDDDD;
    private int endColor = 0xFF999999;
    private float shownProgress;
    private ValueAnimator slide;

    public EnergyView(Context context) {
        this(context, null);
    }

    public EnergyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        markerPaint.setColor(MARKER_COLOR);
    }

    public void setColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        invalidate();
    }

    public void setProgress(int progress) {
        // Ending the previous slide first keeps two animators from writing shownProgress at once.
        endAnimation();
        // Values outside 0..100 are clamped: 130 slides to 100 and -5 to 0. Each call starts again
        // from 0, not from where the marker is.
        slide = ValueAnimator.ofFloat(0, Math.max(0, Math.min(progress, 100)));
        slide.setDuration(SLIDE_DURATION);
        slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shownProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        slide.start();
    }

    /**
     * Puts the marker where it is going at once.
     */
    public void endAnimation() {
        if (slide != null && slide.isRunning()) {
            slide.end();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize lets an exact height, or a smaller at-most limit, win over three bar
        // heights.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (barHeight * 3), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centreY = getHeight() / 2f;
        float markerRadius = barHeight;
        // The bar is inset by the marker radius at both ends so a marker at 0 or 100 stays inside
        // the view.
        bar.set(getPaddingLeft() + markerRadius, centreY - barHeight / 2,
                getWidth() - getPaddingRight() - markerRadius, centreY + barHeight / 2);
        barPaint.setShader(new LinearGradient(bar.left, 0, bar.right, 0, startColor, endColor, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(bar, barHeight / 2, barHeight / 2, barPaint);
        // With bar.left at 30 and a width of 600, progress 25 puts the marker at 30 + 150 = 180.
        float markerX = bar.left + bar.width() * shownProgress / 100f;
        canvas.drawCircle(markerX, centreY, markerRadius, markerPaint);
    }
}
