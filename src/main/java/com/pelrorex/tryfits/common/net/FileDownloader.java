package com.pelrorex.tryfits.common.net;

import android.content.Context;

import com.pelrorex.tryfits.common.data.ResponseDatas.FileResourceResponse;
import com.pelrorex.tryfits.common.utils.FileUriUtils;
import com.pelrorex.tryfits.common.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads files (lesson videos, background music) to where FileUriUtils finds them. Each
 * download() call is one task: its files one after the other, progress over their summed sizes,
 * then onDownloadComplete, or onDownloadError at the first file that fails. Tasks run one at a
 * time, in the order they were given, on one background thread.
 */
public class FileDownloader {

    private static final String TAG = "FileDownloader";
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context context;

    private FileDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * All downloaders share the one download thread.
     */
    public static FileDownloader getInstance(Context context) {
        return new FileDownloader(context);
    }

    /**
     * The list is copied at once, so the caller may reuse it.
     */
    public void download(List<FileResourceResponse> files, final DownloadCallback callback) {
        final List<FileResourceResponse> task = new ArrayList<>(files);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                long total = 0;
                for (FileResourceResponse file : task) {
                    total += file.getSize() == null ? 0 : file.getSize();
                }
                long done = 0;
                try {
                    for (FileResourceResponse file : task) {
                        done = save(file.getUrl(), done, total, callback);
                    }
                } catch (IOException | RuntimeException e) {
                    LogUtils.log(TAG, "download failed: " + e);
                    callback.onDownloadError();
                    return;
                }
                callback.onDownloadComplete();
            }
        });
    }

    /**
     * Writes one file to a temporary name first, so a broken download leaves no file behind that
     * would count as downloaded. Returns the bytes done so far in the task.
     */
    private long save(String url, long done, long total, DownloadCallback callback) throws IOException {
        File target = FileUriUtils.getLocalFile(context, url);
        File part = new File(target.getPath() + ".part");
        if (!target.getParentFile().exists() && !target.getParentFile().mkdirs()) {
            throw new IOException("cannot create " + target.getParent());
        }
        Request request = new Request.Builder().url(url).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    callback.onDownloadProgress(new DownloadProgress(done, Math.max(total, done)));
                }
            }
        }
        if (!part.renameTo(target)) {
            throw new IOException("cannot rename " + part);
        }
        return done;
    }
}
