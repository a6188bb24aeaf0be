/*
 * Holds one boolean and draws it as a rounded track with a white thumb, placed at the right end
 * when on and the left when off. The view is its own click listener, so a tap toggles the state
 * first and then notifies. setButtonOn only changes the state and redraws.
 */
package com.lormevio.sports.fitness.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track with a round thumb, orange and right when on. A tap flips it
 * and tells the listener; setButtonOn sets it without telling.
 */
public class SwitchButton extends View implements View.OnClickListener {

    public interface OnSwitchStateChangeListener {
        void onSwitchStateChanged(boolean on);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean on;
    private OnSwitchStateChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Another setOnClickListener call on this view would replace this one, and taps would stop
        // toggling.
        setOnClickListener(this);
    }

    public void setButtonOn(boolean on) {
        this.on = on;
        invalidate();
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        setButtonOn(!on);
        if (listener != null) {
            // The listener receives the new state, read after the toggle.
            listener.onSwitchStateChanged(on);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float width = getWidth();
        rect.set(0, 0, width, height);
        paint.setColor(on ? Color.parseColor("#FFFF6A3D") : Color.parseColor("#FFCCCCCC"));
        canvas.drawRoundRect(rect, height / 2, height / 2, paint);
        paint.setColor(Color.WHITE);
        // Two pixels less than half the height, leaving a margin between thumb and track edge. The
        // thumb's centre sits half a height in from the chosen end.
        float radius = height / 2 - 2;
        canvas.drawCircle(on ? width - height / 2 : height / 2, height / 2, radius, paint);
    }
}
