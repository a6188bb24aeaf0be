package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's Posterize filter: a plain class, not applied by the stand-in GPUImageView.
 */
public class GPUImagePosterizeFilter extends GPUImageFilter {
}
