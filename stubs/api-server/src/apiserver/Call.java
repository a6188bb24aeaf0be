package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend API: one request as a route sees it. Path parameters come from
 * the route pattern ({id}), query parameters from the URL, the body is the JSON object of the
 * request class's @Expose fields (or multipart parts for uploads), and the token is the one in
 * "Authorization: Bearer TOKEN".
 */
public class Call {

    public final String method;
    public final String path;
    public final String baseUrl;
    final Map<String, String> pathParams = new LinkedHashMap<>();
    private final Map<String, String> query;
    private final String contentType;
    private final String authorization;
    private final byte[] raw;
    private JsonObject body;
    private List<Multipart.Part> parts;

    Call(String method, String path, String rawQuery, String contentType, String authorization,
         byte[] raw, String baseUrl) {
        this.method = method;
        this.path = path;
        this.query = parseQuery(rawQuery);
        this.contentType = contentType == null ? "" : contentType;
        this.authorization = authorization;
        this.raw = raw;
        this.baseUrl = baseUrl;
    }

    /** The {name} segment of the route pattern. */
    public String pathParam(String name) {
        return pathParams.get(name);
    }

    /**
     * The query parameter, or null when absent or empty. The app formats absent values into its
     * URLs as "null" (String.format of a null), which counts as absent too.
     */
    public String query(String name) {
        String value = query.get(name);
        return value == null || value.isEmpty() || "null".equals(value) ? null : value;
    }

    public int queryInt(String name, int defaultValue) {
        String value = query(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ApiError(ApiError.BAD_REQUEST, "参数错误: " + name);
        }
    }

    /** The JSON body as an object; an empty object when there is none. */
    public JsonObject body() {
        if (body == null) {
            body = new JsonObject();
            if (raw.length > 0 && !contentType.startsWith("multipart/")) {
                try {
                    JsonElement element = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                    if (element.isJsonObject()) {
                        body = element.getAsJsonObject();
                    }
                } catch (JsonParseException e) {
                    throw new ApiError(ApiError.BAD_REQUEST, "请求格式错误");
                }
            }
        }
        return body;
    }

    /** A string field of the body, or null when absent, null or empty. */
    public String string(String name) {
        return string(body(), name);
    }

    /** A number field of the body, or null when absent or null. */
    public Integer integer(String name) {
        JsonElement value = body().get(name);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        try {
            return value.getAsInt();
        } catch (RuntimeException e) {
            throw new ApiError(ApiError.BAD_REQUEST, "参数错误: " + name);
        }
    }

    /** A nested object field of the body, or null. */
    public JsonObject object(String name) {
        JsonElement value = body().get(name);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
    }

    /** A string field that must be present. */
    public String required(String name) {
        String value = string(name);
        if (value == null) {
            throw new ApiError(ApiError.BAD_REQUEST, "缺少参数: " + name);
        }
        return value;
    }

    /** The parts of a multipart/form-data body, in order. */
    public List<Multipart.Part> parts() {
        if (parts == null) {
            parts = contentType.startsWith("multipart/")
                    ? Multipart.parse(contentType, raw) : Collections.<Multipart.Part>emptyList();
        }
        return parts;
    }

    /** The bearer token of the Authorization header, or null. */
    public String token() {
        if (authorization == null) {
            return null;
        }
        String value = authorization.trim();
        if (value.regionMatches(true, 0, "Bearer ", 0, 7)) {
            value = value.substring(7).trim();
        }
        return value.isEmpty() ? null : value;
    }

    static String string(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        if (value == null || value.isJsonNull() || !value.isJsonPrimitive()) {
            return null;
        }
        String text = value.getAsString();
        return text.isEmpty() ? null : text;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> result = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return result;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            result.put(decode(name), decode(value));
        }
        return result;
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}
