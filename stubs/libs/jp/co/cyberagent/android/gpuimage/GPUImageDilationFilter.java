package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's Dilation filter: a plain class, not applied by the stand-in GPUImageView.
 */
public class GPUImageDilationFilter extends GPUImageFilter {
}
