package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend API: the app-wide paths (domain list, config, version, devices,
 * events, ads, uploads, feedback) and the files it serves.
 */
public class AppRoutes {

    private final Store store;
    /** Device data by UDID, as last sent with PUT /devices. */
    private final Map<String, JsonObject> devices = new HashMap<>();

    AppRoutes(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.get("/app_domain.json", this::domains);
        router.get("/ping", call -> new JsonPrimitive(System.currentTimeMillis()));
        router.get("/config", call -> store.seed("config"));
        router.get("/version", call -> store.seed("version"));
        router.put("/devices", this::putDevice);
        router.get("/devices", this::deviceQueue);
        router.post("/events", this::event);
        router.get("/ad", this::ads);
        router.post("/ad/{id}", this::adClick);
        router.post("/resources", this::upload);
        router.post("/feedback", this::feedback);
        router.get("/files/{name}", this::file);
    }

    /**
     * The domain list file that the app's domain check reads as it is (no envelope):
     * {"domains":[{"domain":..,"port":..}]}, naming this server itself.
     */
    private Object domains(Call call) {
        JsonObject domain = new JsonObject();
        domain.addProperty("domain", call.baseUrl.substring(0, call.baseUrl.lastIndexOf(':')));
        domain.addProperty("port", Integer.parseInt(call.baseUrl.substring(call.baseUrl.lastIndexOf(':') + 1)));
        JsonArray list = new JsonArray();
        list.add(domain);
        JsonObject file = new JsonObject();
        file.add("domains", list);
        return new Router.Raw("application/json;charset=utf-8", file.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Object putDevice(Call call) {
        JsonObject device = call.object("device") != null ? call.object("device") : call.body();
        String udid = Call.string(device, "UDID");
        if (udid == null) {
            throw new ApiError(ApiError.BAD_REQUEST, "缺少设备信息");
        }
        devices.put(udid, device);
        Account account = store.optionalUser(call);
        if (account != null) {
            account.device = device;
        }
        return null;
    }

    /** The message queue that pushes login results to the signed-in account's device. */
    private Object deviceQueue(Call call) {
        Account account = store.user(call);
        JsonObject mq = store.seed("mq").getAsJsonObject();
        JsonObject body = new JsonObject();
        body.addProperty("uri", Call.string(mq, "uri"));
        body.addProperty("loginQueue", Call.string(mq, "loginQueuePrefix") + account.id);
        return body;
    }

    private Object event(Call call) {
        JsonObject event = call.body().deepCopy();
        Account account = store.optionalUser(call);
        if (account != null) {
            event.addProperty("userId", account.id);
        }
        event.addProperty("time", System.currentTimeMillis());
        store.events.add(event);
        return null;
    }

    /** The ads that share a position bit with ?position= (all without it). */
    private Object ads(Call call) {
        int position = call.queryInt("position", -1);
        JsonArray result = new JsonArray();
        for (JsonElement ad : store.seed("ads").getAsJsonArray()) {
            if ((ad.getAsJsonObject().get("position").getAsInt() & position) != 0) {
                result.add(ad);
            }
        }
        return result;
    }

    private Object adClick(Call call) {
        String id = call.pathParam("id");
        for (JsonElement ad : store.seed("ads").getAsJsonArray()) {
            if (id.equals(Call.string(ad.getAsJsonObject(), "id"))) {
                store.adClicks.merge(id, 1, Integer::sum);
                return null;
            }
        }
        throw new ApiError(ApiError.NOT_FOUND, "广告不存在");
    }

    /** Keeps the uploaded file and answers the URL it is served at. */
    private Object upload(Call call) {
        store.user(call);
        for (Multipart.Part part : call.parts()) {
            if (part.isFile()) {
                JsonObject source = new JsonObject();
                source.addProperty("sourceUrl", store.saveFile(part.fileName, part.contentType, part.bytes));
                return source;
            }
        }
        throw new ApiError(ApiError.BAD_REQUEST, "缺少文件");
    }

    /** Keeps the text fields and the images of a feedback form. */
    private Object feedback(Call call) {
        JsonObject entry = new JsonObject();
        JsonArray images = new JsonArray();
        for (Multipart.Part part : call.parts()) {
            if (part.isFile()) {
                images.add(store.saveFile(part.fileName, part.contentType, part.bytes));
            } else if (part.name != null) {
                entry.addProperty(part.name, part.text());
            }
        }
        entry.add("images", images);
        Account account = store.optionalUser(call);
        if (account != null) {
            entry.addProperty("userId", account.id);
        }
        store.feedback.add(entry);
        return null;
    }

    private Object file(Call call) {
        Router.Raw file = store.file(call.pathParam("name"));
        if (file == null) {
            throw new ApiError(ApiError.NOT_FOUND, "文件不存在");
        }
        return file;
    }
}
