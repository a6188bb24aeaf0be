/*
 * Draws the bar in onDraw from three fields: a translucent track over the full size, a filled part
 * sized by progress/max, and a thin dark mark at each stored fraction. Each setter limits its
 * input and calls invalidate, so every change triggers a redraw. The marks are copied into the
 * view's own list, so later changes to the caller's list have no effect.
 */
package com.pelrorex.tryfits.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A flat progress bar with thin marks across it, one at each given fraction (0..1) of its width,
 * which split it into parts (the actions of a plan).
 */
public class DivideProgress extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Float> lineProgress = new ArrayList<>();
    private int max = 100;
    private int progress;

    public DivideProgress(Context context) {
        this(context, null);
    }

    public DivideProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#55FFFFFF"));
        progressPaint.setColor(Color.parseColor("#FFFF6A3D"));
        linePaint.setColor(Color.parseColor("#FF262A32"));
    }

    public void setMax(int max) {
        // max is at least 1, so onDraw never divides by zero.
        this.max = Math.max(1, max);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * The fractions (0..1) at which marks are drawn; null draws none.
     */
    public void setmLineProgress(List<Float> lineProgress) {
        this.lineProgress.clear();
        if (lineProgress != null) {
            this.lineProgress.addAll(lineProgress);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, trackPaint);
        // For example, width 300, progress 40 and max 100 fill from 0 to 120.
        canvas.drawRect(0, 0, width * (float) progress / max, height, progressPaint);
        // Marks are one dp wide but never narrower than one pixel. At density 1, a fraction of 0.5
        // on width 300 draws from 149.5 to 150.5.
        float lineWidth = Math.max(1f, getResources().getDisplayMetrics().density);
        for (Float fraction : lineProgress) {
            float x = width * fraction;
            canvas.drawRect(x - lineWidth / 2, 0, x + lineWidth / 2, height, linePaint);
        }
    }
}
