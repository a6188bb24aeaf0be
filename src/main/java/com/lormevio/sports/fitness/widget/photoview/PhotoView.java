package com.lormevio.sports.fitness.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.lormevio.sports.fitness.widget.TouchImageView;

/**
 * The photo of the crop screen: moved and zoomed under the crop window, which is this view's
 * bounds.
 */
public class PhotoView extends TouchImageView {

    private boolean finishLoad;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While true (the crop is being saved) touches leave the photo where it is.
     */
    public void setIsFinishLoad(boolean finishLoad) {
        this.finishLoad = finishLoad;
    }

    @Override
    protected boolean isTouchEnabled() {
        return !finishLoad;
    }

    /**
     * The part of the picture inside this view, in the picture's own pixels: {left, top, right,
     * bottom}; null without a picture or when none of it shows.
     */
    public int[] getCropViewCoordinate() {
        Drawable drawable = getDrawable();
        Matrix inverse = new Matrix();
        if (drawable == null || !getImageMatrix().invert(inverse)) {
            return null;
        }
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        inverse.mapRect(rect);
        int left = Math.max(0, Math.round(rect.left));
        int top = Math.max(0, Math.round(rect.top));
        int right = Math.min(drawable.getIntrinsicWidth(), Math.round(rect.right));
        int bottom = Math.min(drawable.getIntrinsicHeight(), Math.round(rect.bottom));
        if (right <= left || bottom <= top) {
            return null;
        }
        return new int[]{left, top, right, bottom};
    }
}
