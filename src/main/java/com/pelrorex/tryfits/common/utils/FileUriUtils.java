package com.pelrorex.tryfits.common.utils;

import android.content.Context;
import android.net.Uri;

import com.pelrorex.tryfits.common.net.NetworkUtils;

import java.io.File;

/**
 * Where downloaded media (videos, background music) live on the device, and how a player reaches
 * a file by its URL: the downloaded copy when there is one, else the URL itself (played online).
 */
public class FileUriUtils {

    private static final String DOWNLOAD_DIR = "download";

    /**
     * The place of the downloaded copy of this URL, whether it exists yet or not.
     */
    public static File getLocalFile(Context context, String url) {
        File dir = new File(context.getFilesDir(), DOWNLOAD_DIR);
        return new File(dir, NetworkUtils.getFileName(url));
    }

    /**
     * The downloaded file's path, or the URL when it isn't downloaded.
     */
    public static String getPath(String url, Context context) {
        if (url == null) {
            return null;
        }
        File file = getLocalFile(context, url);
        return file.exists() ? file.getAbsolutePath() : url;
    }

    public static Uri getUri(String url, Context context) {
        if (url == null) {
            return null;
        }
        File file = getLocalFile(context, url);
        return file.exists() ? Uri.fromFile(file) : Uri.parse(url);
    }

    /**
     * A volume seek bar's 0..100 as a player volume 0.0..1.0.
     */
    public static float toVolume(int progress) {
        return progress / 100f;
    }
}
