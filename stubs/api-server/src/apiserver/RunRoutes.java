package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the app's backend API: runs. POST /run keeps the finished runs the app sends
 * ({runs: [{traceImg (Base64 PNG), distance (m), splits: [{startLongTime, endLongTime, distance,
 * mTraceLocations, stepList}]}]}) and answers each with its id, title, subtitle, trace image URL and
 * gifts (the first run of an account earns one). GET /run/{id} gives a kept run back with its splits,
 * length, duration (ms, the splits' time), finish time and calorie; GET /users/run sums the caller's
 * runs. POST /moments/run publishes a run as a moment (multipart image, showLocation, runId, content)
 * into store.docs; showLocation (the map hidden on the finish screen) marks the run protected.
 */
public class RunRoutes {

    private static final float WEIGHT_KG = 70f;

    private final Store store;
    /** Run id -> the kept run, with "userId" and the fields RunDetailModel reads. */
    private final Map<String, JsonObject> runs = new LinkedHashMap<>();

    RunRoutes(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.post("/run", this::putRuns);
        router.get("/run/{id}", this::run);
        router.get("/users/run", this::userRuns);
        router.post("/moments/run", this::publish);
    }

    private Object putRuns(Call call) {
        Account account = store.user(call);
        JsonElement list = call.body().get("runs");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            throw new ApiError(ApiError.BAD_REQUEST, "缺少参数: runs");
        }
        JsonArray result = new JsonArray();
        for (JsonElement element : list.getAsJsonArray()) {
            result.add(keep(account, element.getAsJsonObject()));
        }
        return result;
    }

    private JsonObject keep(Account account, JsonObject sent) {
        boolean first = true;
        for (JsonObject run : runs.values()) {
            first &= !account.id.equals(run.get("userId").getAsString());
        }
        JsonArray splits = sent.has("splits") && sent.get("splits").isJsonArray()
                ? sent.getAsJsonArray("splits") : new JsonArray();
        long duration = 0;
        long finish = 0;
        for (JsonElement element : splits) {
            JsonObject split = element.getAsJsonObject();
            long start = split.has("startLongTime") ? split.get("startLongTime").getAsLong() : 0;
            long end = split.has("endLongTime") ? split.get("endLongTime").getAsLong() : 0;
            if (start > 0 && end > start) {
                duration += end - start;
            }
            finish = Math.max(finish, end);
        }
        float distance = sent.has("distance") ? sent.get("distance").getAsFloat() : 0;
        String id = store.newId();
        String titleImg = null;
        if (sent.has("traceImg") && !sent.get("traceImg").isJsonNull()) {
            try {
                byte[] png = Base64.getMimeDecoder().decode(sent.get("traceImg").getAsString());
                titleImg = store.saveFile("trace.png", "image/png", png);
            } catch (IllegalArgumentException e) {
                throw new ApiError(ApiError.BAD_REQUEST, "参数错误: traceImg");
            }
        }
        finish = finish > 0 ? finish : System.currentTimeMillis();
        int calorie = Math.round(WEIGHT_KG * distance / 1000f * 1.036f);

        JsonObject run = new JsonObject();
        run.addProperty("id", id);
        run.addProperty("userId", account.id);
        run.addProperty("name", account.name);
        run.add("splits", splits);
        run.addProperty("protect", false);
        run.addProperty("distance", distance);
        run.addProperty("duration", duration);
        run.addProperty("finishTime", finish);
        run.addProperty("calorie", calorie);
        run.addProperty("title", String.format(Locale.ROOT, "完成了 %.2f 公里跑步", distance / 1000f));
        run.addProperty("subTitle", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(finish))
                + " · 用时 " + duration / 60000 + " 分钟");
        run.addProperty("titleImg", titleImg);
        runs.put(id, run);

        JsonObject record = new JsonObject();
        record.addProperty("userId", account.id);
        record.addProperty("kind", "run");
        record.addProperty("runId", id);
        record.addProperty("time", finish);
        record.addProperty("minutes", duration / 60000);
        record.addProperty("distance", distance / 1000f);
        record.addProperty("calorie", calorie);
        store.sportRecords.add(record);

        JsonObject answer = new JsonObject();
        for (String key : new String[]{"id", "title", "subTitle", "titleImg"}) {
            answer.add(key, run.get(key));
        }
        JsonArray gifts = new JsonArray();
        if (first) {
            JsonObject gift = new JsonObject();
            gift.addProperty("poolTitle", "首次跑步");
            gift.addProperty("poolDesc", "完成第一次跑步记录");
            gift.addProperty("giftTitle", "跑步新人勋章");
            gift.addProperty("giftDesc", "坚持跑步，解锁更多勋章");
            gifts.add(gift);
        }
        answer.add("gifts", gifts);
        return answer;
    }

    private Object run(Call call) {
        store.optionalUser(call);
        JsonObject run = runs.get(call.pathParam("id"));
        if (run == null) {
            throw new ApiError(ApiError.NOT_FOUND, "跑步记录不存在");
        }
        return run;
    }

    private Object userRuns(Call call) {
        Account account = store.user(call);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject run : runs.values()) {
            if (account.id.equals(run.get("userId").getAsString())) {
                mine.add(run);
            }
        }
        float distance = 0;
        long duration = 0;
        for (JsonObject run : mine) {
            distance += run.get("distance").getAsFloat();
            duration += run.get("duration").getAsLong();
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("count", mine.size());
        answer.addProperty("distance", distance);
        answer.addProperty("duration", duration);
        return answer;
    }

    private Object publish(Call call) {
        Account account = store.user(call);
        String runId = null;
        String content = null;
        String image = null;
        boolean showLocation = false;
        for (Multipart.Part part : call.parts()) {
            if (part.isFile()) {
                image = store.saveFile(part.fileName + ".jpg", part.contentType, part.bytes);
            } else if ("runId".equals(part.name)) {
                runId = part.text();
            } else if ("content".equals(part.name)) {
                content = part.text();
            } else if ("showLocation".equals(part.name)) {
                showLocation = Boolean.parseBoolean(part.text());
            }
        }
        JsonObject run = runId == null ? null : runs.get(runId);
        if (run == null || !account.id.equals(run.get("userId").getAsString())) {
            throw new ApiError(ApiError.NOT_FOUND, "跑步记录不存在");
        }
        run.addProperty("protect", showLocation);
        JsonObject moment = new JsonObject();
        moment.addProperty("id", store.newId());
        moment.addProperty("userId", account.id);
        moment.addProperty("name", account.name);
        moment.addProperty("avatarUrl", account.avatar);
        moment.addProperty("createTime", System.currentTimeMillis());
        moment.addProperty("content", content == null ? "" : content);
        moment.addProperty("img", image);
        moment.addProperty("runId", runId);
        for (String key : new String[]{"title", "subTitle", "titleImg"}) {
            moment.add(key, run.get(key));
        }
        moment.addProperty("docType", "run");
        store.docs.put(moment.get("id").getAsString(), moment);
        return moment;
    }
}
