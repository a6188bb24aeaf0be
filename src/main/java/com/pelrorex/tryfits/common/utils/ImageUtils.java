package com.pelrorex.tryfits.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmaps: drawing a view, scaling, blurring and saving.
 */
public class ImageUtils {

    /**
     * Draws the view as it is laid out.
     */
    public static Bitmap viewToBitmap(Context context, View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves as PNG into dir/name.png and returns the file's path.
     */
    public static String saveBitmap(Bitmap bitmap, File dir, String name) throws IOException {
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * The bitmap's height when it is shown at the screen's width.
     */
    public static int getScaledHeight(Bitmap bitmap, Context context) {
        return Math.round(bitmap.getHeight() * DensityUtils.getScreenWidth(context) / (float) bitmap.getWidth());
    }

    /**
     * Decodes the file at the largest power-of-two sample that keeps it at least reqWidth x reqHeight.
     */
    public static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A box blur of the given radius, horizontally then vertically.
     */
    public static Bitmap blur(Context context, Bitmap source, float radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int r = Math.max(1, Math.round(radius));
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] pass = new int[pixels.length];
        boxBlur(pixels, pass, width, height, r, 1, width);
        boxBlur(pass, pixels, height, width, r, width, 1);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static void boxBlur(int[] in, int[] out, int length, int lines, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, count = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    red += (c >> 16) & 0xFF;
                    green += (c >> 8) & 0xFF;
                    blue += c & 0xFF;
                    count++;
                }
                out[base + i * step] = (a / count) << 24 | (red / count) << 16 | (green / count) << 8 | blue / count;
            }
        }
    }

    public static String toBase64(byte[] bytes, int flags) {
        return Base64.encodeToString(bytes, flags);
    }

    /**
     * (social part) Sizes the view to width and the height a picture of size "WxH" has at that
     * width; a square when the size is unknown.
     */
    public static void fitImageSize(Context context, ImageView view, String size, int width) {
        int height = width;
        try {
            String[] parts = size.split("x");
            height = Math.round(width * Float.parseFloat(parts[1]) / Float.parseFloat(parts[0]));
        } catch (RuntimeException e) {
            // no usable size: square
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}
