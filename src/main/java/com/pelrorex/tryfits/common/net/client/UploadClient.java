/*
 * Builds a multipart/form-data form for each kind of upload and sends it through post, which
 * reuses RequestClient's OkHttpClient, bearer token, envelope parsing and failure codes. Each
 * public method adds its parts through addText and addFile, which drop null values, so a missing
 * value has no part; the parts go out in the order they are added. Every upload blocks the calling
 * thread and returns an AbsResponse instead of throwing. One instance is shared through
 * getInstance and holds only its Gson.
 */
package com.pelrorex.tryfits.common.net.client;

import android.content.Context;

import com.google.gson.Gson;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.SourceResponse;
import com.pelrorex.tryfits.common.net.response.AbsResponse;
import com.pelrorex.tryfits.common.net.response.ApiUrls;
import com.pelrorex.tryfits.common.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends files and text as multipart/form-data POSTs, with the same token and envelope handling
 * as RequestClient. A null text or file leaves its part out. Never throws: an IO failure is code
 * -2, anything else -1.
 */
public class UploadClient {

    private static final String TAG = "UploadClient";
    private static final MediaType JPEG = MediaType.parse("image/jpeg");
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private static UploadClient instance;

    private final Gson gson = RequestClient.createGson();

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized UploadClient getInstance() {
        if (instance == null) {
            instance = new UploadClient();
        }
        return instance;
    }

    /**
     * A resource file (an avatar, an image in a text): parts type, index and file.
     */
    public AbsResponse<SourceResponse> uploadSource(Context context, String type, int index, byte[] file) {
        MultipartBody.Builder form = form();
        addText(form, "type", type);
        // index is always sent, as its decimal text, since an int can't be null.
        addText(form, "index", String.valueOf(index));
        // The bytes go as application/octet-stream, with "file" as the filename too.
        addFile(form, "file", file, OCTET_STREAM);
        return post(context, ApiUrls.getInstance().getResourcesUrl(), form, SourceResponse.class);
    }

    /**
     * Text with image files (feedback): parts content and one images part per file.
     */
    public AbsResponse<Void> uploadImageItems(String url, String content, List<String> imagePaths, Context context) {
        MultipartBody.Builder form = form();
        addText(form, "content", content);
        // A null list sends only the content part. Each path becomes its own images part, named by
        // the file's name and sent as image/jpeg whatever the file holds; the file is read when
        // the request is written, so a missing file surfaces as an IOException, code -2.
        if (imagePaths != null) {
            for (String path : imagePaths) {
                File file = new File(path);
                form.addFormDataPart("images", file.getName(), RequestBody.create(JPEG, file));
            }
        }
        return post(context, url, form, Void.class);
    }

    /**
     * A moment: parts content, trainId and image.
     */
    public AbsResponse<MomentModel> publishMoment(String url, String content, String trainId, byte[] image, Context context) {
        MultipartBody.Builder form = form();
        addText(form, "content", content);
        addText(form, "trainId", trainId);
        addFile(form, "image", image, JPEG);
        return post(context, url, form, MomentModel.class);
    }

    /**
     * A new article: parts cover, title, one tags part per tag, and content.
     */
    public AbsResponse<Void> uploadImageBytes(Context context, String url, byte[] cover, String title, List<String> tags, String content) {
        // The form comes from article, so the parts are cover, title, tags and content in that
        // order.
        return post(context, url, article(cover, title, tags, content), Void.class);
    }

    /**
     * An edited article: the parts of uploadImageBytes plus version.
     */
    public AbsResponse<Void> submitImageBatch(Context context, String url, byte[] cover, String title, List<String> tags, String content, int version) {
        MultipartBody.Builder form = article(cover, title, tags, content);
        // Added after article's parts, so version is the last part.
        addText(form, "version", String.valueOf(version));
        return post(context, url, form, Void.class);
    }

    /**
     * A run moment: parts image, showLocation, runId and content.
     */
    public AbsResponse<MomentModel> publishMomentWithMedia(Context context, String url, byte[] image, boolean showLocation, String runId, String content) {
        MultipartBody.Builder form = form();
        addFile(form, "image", image, JPEG);
        // Sent as the text "true" or "false".
        addText(form, "showLocation", String.valueOf(showLocation));
        addText(form, "runId", runId);
        addText(form, "content", content);
        return post(context, url, form, MomentModel.class);
    }

    /**
     * Shared by both article uploads so that the part names and order stay the same in each.
     */
    private MultipartBody.Builder article(byte[] cover, String title, List<String> tags, String content) {
        MultipartBody.Builder form = form();
        addFile(form, "cover", cover, JPEG);
        addText(form, "title", title);
        if (tags != null) {
            for (String tag : tags) {
                // Each tag is its own part under the same name, so "tags" repeats once per tag; an
                // empty or null list sends no tags part.
                addText(form, "tags", tag);
            }
        }
        addText(form, "content", content);
        return form;
    }

    private static MultipartBody.Builder form() {
        // FORM sets the content type to multipart/form-data; without it OkHttp would use
        // multipart/mixed.
        return new MultipartBody.Builder().setType(MultipartBody.FORM);
    }

    private static void addText(MultipartBody.Builder form, String name, String value) {
        if (value != null) {
            form.addFormDataPart(name, value);
        }
    }

    private static void addFile(MultipartBody.Builder form, String name, byte[] data, MediaType type) {
        if (data != null) {
            // The part name doubles as the filename, e.g. the image part is sent with filename
            // "image".
            form.addFormDataPart(name, name, RequestBody.create(type, data));
        }
    }

    private <T> AbsResponse<T> post(Context context, String url, MultipartBody.Builder form, Type dataType) {
        try {
            // form.build() throws when no part was added, e.g. when every value is null; that
            // lands in the generic catch as code -1.
            Request.Builder builder = new Request.Builder().url(url).post(form.build());
            // Same token and envelope handling as RequestClient.execute; the response is closed
            // once parse has read the body.
            try (Response response = RequestClient.getHttpClient().newCall(RequestClient.authorize(context, builder).build()).execute()) {
                return RequestClient.parse(gson, response, dataType);
            }
        } catch (IOException e) {
            // As in RequestClient, IO failures become -2 and anything else -1, with the
            // exception's message as msg.
            LogUtils.log(TAG, url, e);
            return RequestClient.failure(-2, e.getMessage());
        } catch (Exception e) {
            LogUtils.log(TAG, url, e);
            return RequestClient.failure(-1, e.getMessage());
        }
    }
}
