/*
 * Saves the last update info as JSON under a single key through SpUtils, and reads it back the
 * same way.
 */
package com.pelrorex.tryfits.common.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelrorex.tryfits.common.data.ResponseDatas.UpdateInfoResponse;

/**
 * The last update info from /version, kept as JSON in the app's preference file.
 */
public class PreferenceUtils {

    private static final String UPDATE_INFO_KEY = "UPDATE_INFO_KEY";
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public static UpdateInfoResponse getUpdateInfo(Context context) {
        String json = SpUtils.getInstance(context).getString(UPDATE_INFO_KEY, null);
        // Returns null when nothing has been saved yet.
        return json == null ? null : GSON.fromJson(json, UpdateInfoResponse.class);
    }

    public static void saveUpdateInfo(Context context, UpdateInfoResponse info) {
        SpUtils.getInstance(context).putString(UPDATE_INFO_KEY, GSON.toJson(info));
    }
}
