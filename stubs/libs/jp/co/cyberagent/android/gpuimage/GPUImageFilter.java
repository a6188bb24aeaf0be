package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's base filter (the original image). Filters are plain classes here:
 * GPUImageView doesn't apply them.
 */
public class GPUImageFilter {
}
