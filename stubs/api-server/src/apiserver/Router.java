package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's backend API: maps method + path pattern (such as
 * "/users/{id}/moments") to a route and wraps what the route returns in the AbsResponse envelope
 * {"code":10000,"data":...,"msg":"ok"}. An ApiError becomes {"code":..,"msg":..}. A route that
 * returns a {@link Raw} answers those bytes as they are (files, images).
 *
 * Requests are handled one at a time under the router's lock, so routes need no locking of
 * their own.
 */
public class Router implements HttpHandler {

    /** One endpoint. */
    public interface Route {
        /** The data of the envelope (a JsonElement, a Raw, or null for none). */
        Object handle(Call call);
    }

    /** An answer that is not an envelope. */
    public static class Raw {
        final String contentType;
        final byte[] bytes;

        public Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public static final int OK = 10000;

    private static class Entry {
        final String method;
        final String[] segments;
        final Route route;
        final int literals;

        Entry(String method, String pattern, Route route) {
            this.method = method;
            this.segments = split(pattern);
            this.route = route;
            int count = 0;
            for (String segment : segments) {
                if (!isParam(segment)) {
                    count++;
                }
            }
            this.literals = count;
        }

        boolean matches(String[] path, Call call) {
            if (path.length != segments.length) {
                return false;
            }
            for (int i = 0; i < path.length; i++) {
                if (!isParam(segments[i]) && !segments[i].equals(path[i])) {
                    return false;
                }
            }
            if (call != null) {
                for (int i = 0; i < path.length; i++) {
                    if (isParam(segments[i])) {
                        call.pathParams.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                    }
                }
            }
            return true;
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final ApiServer server;

    Router(ApiServer server) {
        this.server = server;
    }

    public void get(String pattern, Route route) {
        add("GET", pattern, route);
    }

    public void post(String pattern, Route route) {
        add("POST", pattern, route);
    }

    public void put(String pattern, Route route) {
        add("PUT", pattern, route);
    }

    public void delete(String pattern, Route route) {
        add("DELETE", pattern, route);
    }

    /**
     * Adds a route. Where two patterns match one path, the one with more literal segments wins
     * ("/users/rank" before "/users/{id}"), then the one added first.
     */
    public void add(String method, String pattern, Route route) {
        entries.add(new Entry(method, pattern, route));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String contentType = "application/json;charset=utf-8";
        byte[] answer;
        try {
            byte[] raw = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getRawPath();
            Call call = new Call(exchange.getRequestMethod(), Call.decode(path),
                    exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"),
                    exchange.getRequestHeaders().getFirst("Authorization"), raw, server.getBaseUrl());
            Entry entry = find(call);
            Object data;
            if (entry == null) {
                status = 404;
                data = new ApiError(ApiError.NOT_FOUND, "no route for " + call.method + " " + call.path);
            } else {
                try {
                    synchronized (this) {
                        data = entry.route.handle(call);
                    }
                } catch (ApiError error) {
                    data = error;
                }
            }
            if (data instanceof Raw) {
                contentType = ((Raw) data).contentType;
                answer = ((Raw) data).bytes;
            } else {
                answer = gson.toJson(envelope(data)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 500;
            answer = gson.toJson(envelope(new ApiError(-1, "服务器错误: " + e)))
                    .getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The route for the call with its path parameters filled in, or null. */
    private Entry find(Call call) {
        String[] path = split(call.path);
        Entry best = null;
        for (Entry entry : entries) {
            if (entry.method.equals(call.method) && entry.matches(path, null)
                    && (best == null || entry.literals > best.literals)) {
                best = entry;
            }
        }
        if (best != null) {
            best.matches(path, call);
        }
        return best;
    }

    private JsonObject envelope(Object data) {
        JsonObject envelope = new JsonObject();
        if (data instanceof ApiError) {
            envelope.addProperty("code", ((ApiError) data).code);
            envelope.addProperty("msg", ((ApiError) data).getMessage());
        } else {
            envelope.addProperty("code", OK);
            envelope.add("data", data == null ? null : (JsonElement) data);
            envelope.addProperty("msg", "ok");
        }
        return envelope;
    }

    private static String[] split(String path) {
        String trimmed = path;
        while (trimmed.endsWith("/") && trimmed.length() > 1) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        if (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1);
        }
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/", -1);
    }

    private static boolean isParam(String segment) {
        return segment.startsWith("{") && segment.endsWith("}");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
