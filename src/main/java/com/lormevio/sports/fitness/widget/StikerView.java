/*
 * Keeps one bitmap placed by its centre and a uniform scale. It draws the bitmap in onDraw, and
 * again into a copy of a picture in saveBitmap, both through drawStiker. One-finger moves shift
 * the centre, and a ScaleGestureDetector multiplies the scale within 0.3..4. The state field only
 * decides whether the frame is drawn on screen; a touch sets it back to NORMAL, and saving never
 * draws the frame.
 */
package com.lormevio.sports.fitness.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A sticker over the picture: the user drags it and zooms it with two fingers. While editing it
 * has a frame; CANCLE hides the frame (before saving).
 */
public class StikerView extends View {

    public enum StikerState {
        NORMAL,
        CANCLE
    }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    /**
     * Read only by onDraw; saveBitmap ignores it.
     */
    private StikerState mCurrentState = StikerState.NORMAL;
    private Bitmap stikerBitmap;
    private float centerX;
    private float centerY;
    /**
     * A multiplier on the bitmap's own pixel size, in view coordinates.
     */
    private float scale = 1f;
    /**
     * The last pointer position, so each move adds only the change since the previous event.
     */
    private float lastX;
    private float lastY;

    public StikerView(Context context) {
        this(context, null);
    }

    public StikerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3f);
        framePaint.setColor(Color.WHITE);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Factors multiply across events: a factor of 1.1 on scale 3.8 gives 4.18, which
                // is clamped to 4.
                scale = Math.max(0.3f, Math.min(scale * detector.getScaleFactor(), 4f));
                invalidate();
                return true;
            }
        });
    }

    /**
     * Puts a new sticker in the middle, at the size that fits half the view's width.
     */
    public void setStikerBitmap(Bitmap bitmap) {
        stikerBitmap = bitmap;
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        // Example: a view width of 600 and a 400-pixel-wide bitmap give min(1, 300/400) = 0.75,
        // while a bitmap narrower than 300 keeps scale 1. Before layout the width is 0, so the
        // scale stays 1 and the centre is 0,0.
        scale = bitmap == null || getWidth() == 0 ? 1f : Math.min(1f, getWidth() / 2f / bitmap.getWidth());
        mCurrentState = StikerState.NORMAL;
        invalidate();
    }

    public void setmCurrentState(StikerState state) {
        mCurrentState = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStiker(canvas, mCurrentState == StikerState.NORMAL);
    }

    private void drawStiker(Canvas canvas, boolean withFrame) {
        if (stikerBitmap == null) {
            return;
        }
        canvas.save();
        // The order matters: move the origin to the centre, scale about it, then shift back by
        // half the bitmap, so its middle lands on the centre at any scale.
        canvas.translate(centerX, centerY);
        canvas.scale(scale, scale);
        canvas.translate(-stikerBitmap.getWidth() / 2f, -stikerBitmap.getHeight() / 2f);
        canvas.drawBitmap(stikerBitmap, 0, 0, null);
        if (withFrame) {
            canvas.drawRect(0, 0, stikerBitmap.getWidth(), stikerBitmap.getHeight(), framePaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (stikerBitmap == null) {
            return false;
        }
        // The detector sees every event first, so isInProgress is current when the move below is
        // handled.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mCurrentState = StikerState.NORMAL;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    centerX += event.getX() - lastX;
                    centerY += event.getY() - lastY;
                }
                // Updated even during a pinch, so a drag that follows a pinch does not jump by the
                // distance the fingers moved while pinching.
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Writes the picture with the sticker on it, where it shows over this view, to file as JPEG.
     */
    public void saveBitmap(File file, Bitmap picture) throws IOException {
        if (picture == null || getWidth() == 0 || getHeight() == 0) {
            throw new IOException("no picture to save");
        }
        // Drawn onto a mutable ARGB_8888 copy, leaving the picture passed in unchanged.
        Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // Scales each axis by picture size over view size. For example, a 1080-wide picture under
        // a 540-wide view doubles the sticker's horizontal position and size.
        canvas.scale(result.getWidth() / (float) getWidth(), result.getHeight() / (float) getHeight());
        drawStiker(canvas, false);
        OutputStream out = new FileOutputStream(file);
        try {
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            // The stream is closed even if compress throws.
            out.close();
        }
    }
}
