/*
 * Draws a filled circle, as wide as the view's shorter side and centred, with its android:text
 * label in white across the middle. The circle's colour is android:color or a fixed default, and
 * clicks go through the ordinary View click handling.
 */
package com.lormevio.sports.fitness.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round button of the run screens: a filled circle with its label (android:text) in the middle.
 */
public class CircleButtonView extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence text;

    public CircleButtonView(Context context) {
        this(context, null);
    }

    public CircleButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The indexes below follow this array's order: 0 is the text and 1 the colour.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.color});
        text = array.getText(0);
        circlePaint.setColor(array.getColor(1, Color.parseColor("#3FD08C")));
        array.recycle();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setBtClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    public CharSequence getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shorter side bounds the circle: a view of 120 by 80 px gets radius 40.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        if (text != null) {
            // Ascent is negative, so taking half of descent + ascent from the middle puts the
            // text's visual centre on the view's centre.
            float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text.toString(), getWidth() / 2f, baseline, textPaint);
        }
    }
}
