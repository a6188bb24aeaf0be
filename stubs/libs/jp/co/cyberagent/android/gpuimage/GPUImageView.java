package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Stand-in for GPUImage's filtered image view, which renders through OpenGL and can't run here. It
 * shows the set bitmap unfiltered; the filter is kept but not applied, and capture() returns a
 * copy of the bitmap.
 */
public class GPUImageView extends FrameLayout {

    private final ImageView imageView;
    private volatile Bitmap bitmap;
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /**
     * The shown picture, unfiltered; null until an image is set.
     */
    public Bitmap capture() {
        Bitmap shown = bitmap;
        return shown == null ? null : shown.copy(Bitmap.Config.ARGB_8888, true);
    }
}
