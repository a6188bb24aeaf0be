package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's Monochrome filter: a plain class, not applied by the stand-in GPUImageView.
 */
public class GPUImageMonochromeFilter extends GPUImageFilter {
}
