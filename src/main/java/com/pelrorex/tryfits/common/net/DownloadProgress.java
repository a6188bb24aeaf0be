package com.pelrorex.tryfits.common.net;

/**
 * How far a file download has got, in bytes.
 */
public class DownloadProgress {

    private final long downloadedSize;
    private final long totalSize;

    public DownloadProgress(long downloadedSize, long totalSize) {
        this.downloadedSize = downloadedSize;
        this.totalSize = totalSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * 0 to 100; 0 while the total size is unknown.
     */
    public float getPercent() {
        return totalSize <= 0 ? 0f : downloadedSize * 100f / totalSize;
    }
}
