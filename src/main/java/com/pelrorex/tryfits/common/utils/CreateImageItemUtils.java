/*
 * getImagePath returns the path of a file Uri as it is. For any other Uri it asks the content
 * resolver for the MediaStore DATA column. createImageItem wraps that path in a Parcelable
 * ImageItem and gives null at every step that fails.
 */
package com.pelrorex.tryfits.common.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

/**
 * Turns a picked image (a gallery or camera result) into a file path and an ImageItem.
 */
public class CreateImageItemUtils {

    private final Context context;

    public CreateImageItemUtils(Context context) {
        this.context = context;
    }

    /**
     * The file path of a content or file Uri, null when it can't be found.
     */
    public String getImagePath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Asks for the single DATA column; the resolver can return a null cursor, which gives
        // null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Reads the first row only; an empty result gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // Closed in finally, so the cursor is freed on every path.
            cursor.close();
        }
    }

    public ImageItem createImageItem(Intent data) {
        String path = data == null ? null : getImagePath(data.getData());
        return path == null ? null : new ImageItem(path);
    }

    public static class ImageItem implements Parcelable {
        private final String path;

        public ImageItem(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(path);
        }

        /**
         * Reads the one string in the order writeToParcel wrote it.
         */
        public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
            @Override
            public ImageItem createFromParcel(Parcel source) {
                return new ImageItem(source.readString());
            }

            @Override
            public ImageItem[] newArray(int size) {
                return new ImageItem[size];
            }
        };
    }
}
