package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's Vignette filter: a plain class, not applied by the stand-in GPUImageView.
 */
public class GPUImageVignetteFilter extends GPUImageFilter {
}
