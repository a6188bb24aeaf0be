/*
 * Sends one BaseRequest over HTTP on the calling thread and turns the reply into an AbsResponse.
 * execute joins the base URL and the request's path, serializes the request itself as the JSON
 * body for POST and PUT, adds a bearer token through authorize and reads the envelope through
 * parse. createGson, getHttpClient, authorize, parse and failure are package-level so that
 * UploadClient reuses them, and both share one OkHttpClient. Calls block until the answer arrives,
 * so they must not run on the main thread.
 */
package com.pelrorex.tryfits.common.net.client;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.AbsResponse;
import com.pelrorex.tryfits.common.net.response.ApiUrls;
import com.pelrorex.tryfits.common.utils.LogUtils;
import com.pelrorex.tryfits.common.utils.TokenStore;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Runs one request synchronously against ApiUrls' base URL. It never throws: an IO failure comes
 * back as code -2 and any other failure as code -1, since most subscribers have no error handler.
 */
public class RequestClient {

    private static final String TAG = "RequestClient";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Built lazily on first use and shared by RequestClient and UploadClient, so both reuse one
     * connection pool.
     */
    private static OkHttpClient httpClient;

    private final Context context;
    private final Gson gson;

    public RequestClient(Context context) {
        this.context = context;
        this.gson = createGson();
    }

    /**
     * The Gson of every call: only @Expose fields, and Void data read as nothing.
     */
    static Gson createGson() {
        // With only @Expose fields counted, a request's fields go into the body only when marked,
        // and AbsResponse's code, data and msg are read because they are.
        return new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(Void.class, new TypeAdapter<Void>() {
                    @Override
                    public void write(JsonWriter out, Void value) throws IOException {
                        out.nullValue();
                    }

                    @Override
                    public Void read(JsonReader in) throws IOException {
                        // The value is skipped rather than read, so a Void request accepts any
                        // data the server sends, object or array, and yields null.
                        in.skipValue();
                        return null;
                    }
                })
                .create();
    }

    /**
     * synchronized keeps two threads from each building a client on the first call.
     */
    static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().build();
        }
        return httpClient;
    }

    /**
     * Adds the signed-in user's token, when there is one.
     */
    static Request.Builder authorize(Context context, Request.Builder builder) {
        // A null context skips the token lookup, so the request goes out without authorization.
        String token = context == null ? null : TokenStore.getInstance(context).getToken();
        // An empty or missing token sends no Authorization header at all, rather than a bare
        // "Bearer ".
        if (!TextUtils.isEmpty(token)) {
            builder.header("Authorization", "Bearer " + token);
        }
        return builder;
    }

    public <T> AbsResponse<T> execute(BaseRequest<T> request) {
        try {
            Request.Builder builder = new Request.Builder().url(ApiUrls.getInstance().getBaseUrl() + request.getUrl());
            HttpMethods.Method method = request.getMethod();
            RequestBody body = null;
            // Only POST and PUT carry a body; GET and DELETE pass null, which OkHttp requires for
            // GET.
            if (method == HttpMethods.Method.POST || method == HttpMethods.Method.PUT) {
                body = RequestBody.create(JSON, gson.toJson(request));
            }
            builder.method(method.name(), body);
            // try-with-resources closes the response, and so frees its connection, after parse has
            // read the body.
            try (Response response = getHttpClient().newCall(authorize(context, builder).build()).execute()) {
                return parse(gson, response, request.getResultType());
            }
        } catch (IOException e) {
            // Read failures and unreachable hosts become -2 so callers can tell them apart from
            // the -1 of everything else, such as a malformed URL or JSON that doesn't fit the
            // type.
            LogUtils.log(TAG, request.getUrl(), e);
            return failure(-2, e.getMessage());
        } catch (Exception e) {
            LogUtils.log(TAG, request.getUrl(), e);
            return failure(-1, e.getMessage());
        }
    }

    /**
     * Reads the AbsResponse envelope whatever the HTTP status; a body that holds none is code -1.
     */
    static <T> AbsResponse<T> parse(Gson gson, Response response, Type dataType) throws IOException {
        // The body can be read only once, so it is taken whole as a string here.
        String text = response.body() == null ? null : response.body().string();
        // Builds AbsResponse<dataType>, e.g. AbsResponse<List<X>> when dataType is that
        // parameterized type, so data is read as the request expects.
        Type type = TypeToken.getParameterized(AbsResponse.class, dataType).getType();
        AbsResponse<T> result = TextUtils.isEmpty(text) ? null : gson.<AbsResponse<T>>fromJson(text, type);
        // An empty body or a JSON null leaves no envelope; the status then goes into msg, e.g.
        // "HTTP 502". A non-2xx status that still has an envelope is returned as the server sent
        // it.
        if (result == null) {
            return failure(-1, "HTTP " + response.code());
        }
        return result;
    }

    static <T> AbsResponse<T> failure(int code, String msg) {
        AbsResponse<T> response = new AbsResponse<>();
        response.code = code;
        response.msg = msg;
        return response;
    }
}
