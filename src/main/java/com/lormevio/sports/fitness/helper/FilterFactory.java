/*
 * Maps an effect number to a new GPUImage filter left at its default settings. Every call creates
 * a fresh instance, so no filter object is shared between callers.
 */
package com.lormevio.sports.fitness.helper;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDilationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * The picture filters of the sticker screen by effect number (FilterInfo.effectInfo); any other
 * number is the original picture.
 */
public class FilterFactory {

    public static GPUImageFilter createFilter(int effectInfo) {
        // Numbers 0 to 7 each pick one filter; for example, 2 gives grayscale and 7 gives
        // dilation. Negative numbers and anything above 7 fall to the base GPUImageFilter.
        switch (effectInfo) {
            case 0:
                return new GPUImageContrastFilter();
            case 1:
                return new GPUImagePixelationFilter();
            case 2:
                return new GPUImageGrayscaleFilter();
            case 3:
                return new GPUImagePosterizeFilter();
            case 4:
                return new GPUImageMonochromeFilter();
            case 5:
                return new GPUImageVignetteFilter();
            case 6:
                return new GPUImageSmoothToonFilter();
            case 7:
                return new GPUImageDilationFilter();
            default:
                return new GPUImageFilter();
        }
    }
}
