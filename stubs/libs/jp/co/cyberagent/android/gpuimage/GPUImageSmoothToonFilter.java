package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's SmoothToon filter: a plain class, not applied by the stand-in GPUImageView.
 */
public class GPUImageSmoothToonFilter extends GPUImageFilter {
}
