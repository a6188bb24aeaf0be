package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's Contrast filter: a plain class, not applied by the stand-in GPUImageView.
 */
public class GPUImageContrastFilter extends GPUImageFilter {
}
