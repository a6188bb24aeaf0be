/*
 * Static file helpers with no shared state: they list image-item paths, read a stream fully, make
 * cache subfolders, read a photo's EXIF rotation and write text.
 */
package com.pelrorex.tryfits.common.utils;

import android.content.Context;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Files: the app's working folders, reading, writing and photo orientation.
 */
public class FileUtils {

    public static List<String> toFilePaths(List<CreateImageItemUtils.ImageItem> items) {
        List<String> paths = new ArrayList<>();
        // Gives one path per item, in the items' order; items must not be null.
        for (CreateImageItemUtils.ImageItem item : items) {
            paths.add(item.getPath());
        }
        return paths;
    }

    public static byte[] toByteArray(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed whether reading succeeds or throws, so the caller hands it over
            // and must not reuse it.
            in.close();
        }
    }

    public static File getTempDir(Context context) {
        return dir(context, "temp");
    }

    public static File getCropDir(Context context) {
        return dir(context, "crop");
    }

    private static File dir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        // The result of mkdirs is ignored: an existing folder is fine, and the File is returned
        // even if creation failed.
        dir.mkdirs();
        return dir;
    }

    /**
     * The photo's EXIF rotation in degrees, 0 when it has none or can't be read.
     */
    public static int getRotation(String path) {
        try {
            // Flipped or transposed orientations fall through to 0; only pure rotations are
            // mapped.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Writes the text to the file, creating its folders.
     */
    public static void writeFile(String path, String text) throws IOException {
        File file = new File(path);
        // A bare file name has no parent folder, so there is nothing to create.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Overwrites any existing content and encodes with the platform's default charset.
        FileWriter writer = new FileWriter(file);
        try {
            writer.write(text);
        } finally {
            writer.close();
        }
    }
}
