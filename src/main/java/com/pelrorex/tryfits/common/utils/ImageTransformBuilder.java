/*
 * A Glide Transformation that draws a picture into a rounded rectangle of the same size, filled
 * through a clamped BitmapShader. getId returns the cache key, so results at different radii are
 * cached separately. The Builder collects the context and radius; the radius stays 0 unless
 * setRadius is called, which leaves the corners square.
 */
package com.pelrorex.tryfits.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * A Glide transformation that rounds a picture's corners; made with its Builder (it may be made
 * before the screen's context is ready: Glide is asked for nothing until a picture comes).
 */
public class ImageTransformBuilder implements Transformation<Bitmap> {

    private final Context context;
    private final float radius;

    private ImageTransformBuilder(Context context, float radius) {
        this.context = context;
        this.radius = radius;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        // Uses the source's own size; outWidth and outHeight are ignored, so no scaling happens
        // here. The ARGB_8888 config leaves the areas outside the rounded corners transparent.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The same pixel radius is used for both the x and y corner radii.
        new Canvas(result).drawRoundRect(new RectF(0, 0, result.getWidth(), result.getHeight()), radius, radius, paint);
        // Glide.get(context) is first called here, not at construction, which is why the context
        // may still be unready when the object is built.
        return BitmapResource.obtain(result, Glide.get(context).getBitmapPool());
    }

    @Override
    public String getId() {
        // The key includes the radius, so radius 8.0 and 12.0 are cached separately, while equal
        // radii share cached output.
        return "ImageTransformBuilder.radius" + radius;
    }

    public static class Builder {
        private final Context context;
        private float radius;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setRadius(float radius) {
            this.radius = radius;
            return this;
        }

        public ImageTransformBuilder build() {
            return new ImageTransformBuilder(context, radius);
        }
    }
}
