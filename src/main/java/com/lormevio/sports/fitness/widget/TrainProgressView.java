/*
 * Draws a rounded progress bar with a "progress/max" label right-aligned at the view's right edge.
 * setProgress stores clamped values and invalidates, and onDraw lays everything out from the
 * current width and height, so the bar scales with the view. Colours and a 12sp text size are
 * fixed in the constructor.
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
 * A team's progress: a bar filled to the days passed out of the team's days, with "passed/total"
 * at its end.
 */
public class TrainProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;
    private int max;

    public TrainProgressView(Context context) {
        this(context, null);
    }

    public TrainProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#E3E8F0"));
        progressPaint.setColor(Color.parseColor("#FFC928"));
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.RIGHT);
    }

    public void setProgress(int progress, int max) {
        // Progress is kept in 0..max: setProgress(12, 10) stores 10 and setProgress(-3, 10) stores
        // 0; a negative max also stores 0.
        this.progress = Math.max(0, Math.min(progress, max));
        this.max = max;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = progress + "/" + max;
        // Reserves the label's width plus half the view height as a gap, so the bar ends that far
        // from the right edge.
        float textWidth = textPaint.measureText(text) + getHeight() / 2f;
        // The bar is a third of the view's height, centred vertically, with corner radius half its
        // height so its ends are fully round.
        float barHeight = getHeight() / 3f;
        float top = (getHeight() - barHeight) / 2f;
        float right = getWidth() - textWidth;
        rect.set(0, top, right, top + barHeight);
        canvas.drawRoundRect(rect, barHeight / 2, barHeight / 2, trackPaint);
        // Checking max avoids a division by zero, and a zero progress draws no fill; with right
        // 200 and progress 3 of 10 the fill ends at x 60.
        if (max > 0 && progress > 0) {
            rect.set(0, top, right * progress / max, top + barHeight);
            canvas.drawRoundRect(rect, barHeight / 2, barHeight / 2, progressPaint);
        }
        // The text is right-aligned at x = width; subtracting half of ascent plus descent puts its
        // vertical middle on the view's centre line.
        canvas.drawText(text, getWidth(), getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
    }
}
