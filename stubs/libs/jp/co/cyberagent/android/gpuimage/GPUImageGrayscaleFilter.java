package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's Grayscale filter: a plain class, not applied by the stand-in GPUImageView.
 */
public class GPUImageGrayscaleFilter extends GPUImageFilter {
}
