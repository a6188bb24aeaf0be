/*
 * Paints one colour as a circle whose radius an animator grows from zero until the whole view is
 * covered, then calls the end listener. setCenter fixes where the circle starts; with no centre
 * set, or a negative one, both startAnim and onDraw fall back to the view's middle in the same
 * way, so the growth ends exactly at the farthest corner. startAnim reads the view's width and
 * height, so it gives a real radius only once the view is laid out.
 */
package com.lormevio.sports.fitness.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A full-screen overlay of one colour (android:color) that grows as a circle from a centre until it
 * covers the view, then tells its listener. The run screens use it to open the countdown and to
 * reveal the running layout.
 */
public class CircleColorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no centre has been set; any negative value falls back to the view's middle.
     */
    private float centerX = -1;
    private float centerY = -1;
    /**
     * Zero until startAnim runs, so the circle has no size before then.
     */
    private float radius = 0;
    private OnAnimEndListener onAnimEndListener;

    public CircleColorView(Context context) {
        this(context, null);
    }

    public CircleColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.color});
        paint.setColor(array.getColor(0, Color.parseColor("#3FD08C")));
        array.recycle();
    }

    public void setCenter(float x, float y) {
        centerX = x;
        centerY = y;
        invalidate();
    }

    public void setOnAnimEndListener(OnAnimEndListener listener) {
        this.onAnimEndListener = listener;
    }

    /**
     * Grows the circle from the centre to the farthest corner in 500 ms.
     */
    public void startAnim() {
        float x = centerX < 0 ? getWidth() / 2f : centerX;
        float y = centerY < 0 ? getHeight() / 2f : centerY;
        // The farthest corner sets the end radius: in a 1080 by 1920 view with centre (200, 300),
        // it is hypot(880, 1620), about 1844 px.
        float maxRadius = (float) Math.hypot(Math.max(x, getWidth() - x), Math.max(y, getHeight() - y));
        ValueAnimator animator = ValueAnimator.ofFloat(0f, Math.max(maxRadius, 1f)).setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // Runs when the radius has reached that corner, so the colour covers the whole view by the
        // time the listener hears of it.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onAnimEndListener != null) {
                    onAnimEndListener.onAnimEnd();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = centerX < 0 ? getWidth() / 2f : centerX;
        float y = centerY < 0 ? getHeight() / 2f : centerY;
        canvas.drawCircle(x, y, radius, paint);
    }

    public interface OnAnimEndListener {
        void onAnimEnd();
    }
}
