package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's backend API: what a training leaves behind. The answers at a plan's
 * feedback point (/lessons/{id}/exam: an easy answer earns one more round), the posted trainings
 * (/lessons/plan, with a gift now and then) and what is computed from them: the training data and
 * records (/data) and the achievements (/users/achievements, /achievements/v2). Also the
 * background music list and the user's chosen track (/resources/bgm).
 */
public class PlayRoutes {

    /** Answers up to this one (of 0 very easy .. 6 can't go on) earn another round. */
    private static final int EASY_FEEDBACK = 1;
    /** At most this many feedback points in one training. */
    private static final int MAX_ROUNDS = 3;
    /** Every GIFT_EVERY-th training of a user, the first included, wins a gift. */
    private static final int GIFT_EVERY = 3;

    private final Store store;
    /** The posted trainings, oldest first: id, userId, lessonId, planId, name, duration (ms),
     * calorie, feedback, exercises, createTime. */
    private final List<JsonObject> trainings = new ArrayList<>();

    PlayRoutes(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.post("/lessons/{id}/exam", this::exam);
        router.post("/lessons/plan", this::postTraining);
        router.get("/data", this::dataPage);
        router.get("/data/{id}", this::records);
        router.get("/users/achievements", this::achievementGroups);
        router.get("/achievements/v2", this::achievementList);
        router.get("/resources/bgm", this::musics);
        router.put("/resources/bgm/{id}", this::chooseMusic);
    }

    // ----- the training

    /**
     * The next stage after the feedback points answered so far: while the last answer is easy
     * and the training has had fewer than MAX_ROUNDS of them, one more round of the lesson's
     * first action, a rest and a feedback point; else nothing (the plan ends).
     */
    private Object exam(Call call) {
        store.user(call);
        JsonObject lesson = store.lessons.get(call.pathParam("id"));
        if (lesson == null) {
            throw new ApiError(ApiError.NOT_FOUND, "课程不存在");
        }
        JsonArray answers = call.body().has("exercises") ? call.body().getAsJsonArray("exercises") : new JsonArray();
        JsonArray next = new JsonArray();
        if (answers.size() == 0) {
            throw new ApiError(ApiError.BAD_REQUEST, "缺少参数: exercises");
        }
        int last = answers.get(answers.size() - 1).getAsJsonObject().get("feedback").getAsInt();
        if (last > EASY_FEEDBACK || answers.size() >= MAX_ROUNDS) {
            return next;
        }
        String action = lesson.getAsJsonArray("actions").get(0).getAsString();
        JsonObject segment = new JsonObject();
        segment.addProperty("id", action);
        segment.addProperty("type", 1);
        segment.add("name", store.seed("lessonActions").getAsJsonObject().get(action));
        segment.addProperty("videoUrl", store.baseUrl + "/media/" + action + ".mp4");
        segment.addProperty("duration", 40);
        segment.addProperty("count", 15 + 5 * answers.size());
        next.add(segment);
        JsonObject rest = new JsonObject();
        rest.addProperty("type", 2);
        rest.addProperty("name", "休息");
        rest.addProperty("duration", 15);
        next.add(rest);
        JsonObject feedback = new JsonObject();
        feedback.addProperty("id", "exam-" + (answers.size() + 1));
        feedback.addProperty("type", 5);
        feedback.addProperty("name", "加练反馈");
        next.add(feedback);
        return next;
    }

    /**
     * Keeps the training (also for the ranks) and answers LessonPlanPostBodyModel: its train id,
     * title, the mood picked and the gift it won, if any.
     */
    private Object postTraining(Call call) {
        Account user = store.user(call);
        String planId = call.required("planId");
        JsonObject lesson = lessonOfPlan(planId);
        Integer feedback = call.integer("feedback");
        long duration = call.body().has("duration") ? call.body().get("duration").getAsLong() : 0;
        int intensity = lesson != null && lesson.has("intensity") ? lesson.get("intensity").getAsInt() : 1;
        JsonObject training = new JsonObject();
        training.addProperty("id", store.newId());
        training.addProperty("userId", user.id);
        training.addProperty("lessonId", call.string("lessonId"));
        training.addProperty("planId", planId);
        training.addProperty("name", planName(lesson, planId));
        training.addProperty("duration", duration);
        training.addProperty("calorie", Math.round(intensity * (duration / 1000) / 60f));
        training.addProperty("feedback", feedback == null ? 0 : feedback);
        training.add("exercises", call.body().has("exercises") ? call.body().get("exercises") : new JsonArray());
        training.addProperty("createTime", System.currentTimeMillis());
        trainings.add(training);
        store.trainings.put(training.get("id").getAsString(), training);
        JsonObject totals = totals(trainingsOf(user));
        training.add("title", training.get("name"));
        training.addProperty("totalDuration", totals.get("totalDuration").getAsLong() / 1000);
        training.add("totalCalorie", totals.get("totalCalorie"));
        training.add("totalTimes", totals.get("totalCount"));

        JsonObject record = new JsonObject();
        record.addProperty("userId", user.id);
        record.addProperty("kind", "train");
        record.addProperty("time", training.get("createTime").getAsLong());
        record.addProperty("minutes", duration / 60000.0);
        record.addProperty("distance", 0);
        record.add("calorie", training.get("calorie"));
        store.sportRecords.add(record);

        JsonObject body = new JsonObject();
        body.add("trainId", training.get("id"));
        body.add("title", training.get("name"));
        body.addProperty("feedback", String.valueOf(training.get("feedback").getAsInt()));
        JsonArray gifts = new JsonArray();
        List<JsonObject> own = trainingsOf(user);
        if ((own.size() - 1) % GIFT_EVERY == 0) {
            JsonArray pools = store.seed("giftPools").getAsJsonArray();
            JsonObject pool = pools.get((own.size() / GIFT_EVERY) % pools.size()).getAsJsonObject();
            gifts.add(pool);
        }
        body.add("gifts", gifts);
        JsonArray answer = new JsonArray();
        answer.add(body);
        return answer;
    }

    // ----- what the trainings give

    /**
     * DataCenterBean: the user's trainings newest first, count a page, the page after maxId (or
     * the first), with the totals over all of them.
     */
    private Object dataPage(Call call) {
        Account user = store.user(call);
        List<JsonObject> own = trainingsOf(user);
        int count = call.queryInt("count", 20);
        String maxId = call.query("maxId");
        JsonObject bean = totals(own);
        JsonArray page = new JsonArray();
        boolean started = maxId == null;
        for (int i = own.size() - 1; i >= 0 && page.size() < count; i--) {
            JsonObject training = own.get(i);
            if (started) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"id", "name", "createTime", "duration", "calorie", "feedback"}) {
                    item.add(key, training.get(key));
                }
                page.add(item);
            } else {
                started = training.get("id").getAsString().equals(maxId);
            }
        }
        bean.add("list", page);
        return bean;
    }

    /** The totals over these trainings: totalCount, totalDuration (ms), totalCalorie. */
    private static JsonObject totals(List<JsonObject> own) {
        JsonObject totals = new JsonObject();
        long duration = 0;
        int calorie = 0;
        for (JsonObject training : own) {
            duration += training.get("duration").getAsLong();
            calorie += training.get("calorie").getAsInt();
        }
        totals.addProperty("totalCount", own.size());
        totals.addProperty("totalDuration", duration);
        totals.addProperty("totalCalorie", calorie);
        return totals;
    }

    /** The segments of one of the user's trainings, with the answers given. */
    private Object records(Call call) {
        Account user = store.user(call);
        JsonObject training = store.trainings.get(call.pathParam("id"));
        if (training == null || !user.id.equals(training.get("userId").getAsString())) {
            throw new ApiError(ApiError.NOT_FOUND, "训练记录不存在");
        }
        return training.get("exercises");
    }

    /** AchievementResponse: the seed's groups, each medal with whether the user has it. */
    private Object achievementGroups(Call call) {
        Account user = store.user(call);
        JsonArray groups = new JsonArray();
        for (JsonElement element : store.seed("achievementGroups").getAsJsonArray()) {
            JsonObject group = element.getAsJsonObject();
            JsonArray list = new JsonArray();
            for (JsonElement id : group.getAsJsonArray("medals")) {
                list.add(medal(user, id.getAsString()));
            }
            group.remove("medals");
            group.add("list", list);
            groups.add(group);
        }
        JsonObject answer = new JsonObject();
        answer.add("groups", groups);
        return answer;
    }

    /** NewAchievementResponse: every medal of the groups in one list, with the user's name. */
    private Object achievementList(Call call) {
        Account user = store.user(call);
        JsonArray list = new JsonArray();
        for (JsonElement group : store.seed("achievementGroups").getAsJsonArray()) {
            for (JsonElement id : group.getAsJsonObject().getAsJsonArray("medals")) {
                list.add(medal(user, id.getAsString()));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        answer.addProperty("userName", user.name);
        return answer;
    }

    /** A medal (of the home part's "achievements" or play's "medals") as AchievementInfo. */
    private JsonObject medal(Account user, String id) {
        List<JsonElement> all = new ArrayList<>();
        store.seed("achievements").getAsJsonArray().forEach(all::add);
        store.seed("medals").getAsJsonArray().forEach(all::add);
        for (JsonElement element : all) {
            JsonObject medal = element.getAsJsonObject();
            if (id.equals(Call.string(medal, "id"))) {
                String rule = Call.string(medal, "rule");
                medal.remove("rule");
                medal.addProperty("get", earned(user, rule));
                medal.addProperty("avatar", user.avatar);
                medal.addProperty("userName", user.name);
                return medal;
            }
        }
        throw new IllegalStateException("no medal " + id);
    }

    /**
     * Rules: "join" a lesson joined once, "train" a training posted, "trains:N" N trainings,
     * "minutes:N" N minutes trained in all.
     */
    private boolean earned(Account user, String rule) {
        List<JsonObject> own = trainingsOf(user);
        if ("join".equals(rule)) {
            return user.joinedLesson;
        }
        if ("train".equals(rule)) {
            return !own.isEmpty();
        }
        if (rule.startsWith("trains:")) {
            return own.size() >= Integer.parseInt(rule.substring(7));
        }
        if (rule.startsWith("minutes:")) {
            long duration = 0;
            for (JsonObject training : own) {
                duration += training.get("duration").getAsLong();
            }
            return duration / 60000 >= Integer.parseInt(rule.substring(8));
        }
        return false;
    }

    // ----- music

    /** Music: the seed's tracks, the user's chosen one marked current. */
    private Object musics(Call call) {
        Account user = store.user(call);
        JsonArray musics = store.seed("musics").getAsJsonArray();
        for (JsonElement music : musics) {
            JsonObject track = music.getAsJsonObject();
            track.addProperty("current", Call.string(track, "id").equals(user.bgmId));
        }
        return musics;
    }

    private Object chooseMusic(Call call) {
        Account user = store.user(call);
        String id = call.pathParam("id");
        for (JsonElement music : store.seed("musics").getAsJsonArray()) {
            if (id.equals(Call.string(music.getAsJsonObject(), "id"))) {
                user.bgmId = id;
                return null;
            }
        }
        throw new ApiError(ApiError.NOT_FOUND, "音乐不存在");
    }

    // -----

    private List<JsonObject> trainingsOf(Account user) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject training : trainings) {
            if (user.id.equals(training.get("userId").getAsString())) {
                own.add(training);
            }
        }
        return own;
    }

    /** A plan id is the lesson's id and the day: "L1001-3". */
    private JsonObject lessonOfPlan(String planId) {
        int dash = planId.lastIndexOf('-');
        return dash < 0 ? null : store.lessons.get(planId.substring(0, dash));
    }

    private static String planName(JsonObject lesson, String planId) {
        if (lesson == null) {
            return "训练";
        }
        return Call.string(lesson, "name") + " 第" + planId.substring(planId.lastIndexOf('-') + 1) + "天";
    }
}
