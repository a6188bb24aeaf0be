package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's Pixelation filter: a plain class, not applied by the stand-in GPUImageView.
 */
public class GPUImagePixelationFilter extends GPUImageFilter {
}
