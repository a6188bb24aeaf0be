package com.pelrorex.tryfits.common.net;

/**
 * Hears how a FileDownloader task goes. Called on the download thread, not the main thread.
 */
public interface DownloadCallback {

    void onDownloadError();

    void onDownloadComplete();

    void onDownloadProgress(DownloadProgress progress);
}
