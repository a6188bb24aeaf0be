package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's backend API: courses and the user's training plan. A lesson (course) has
 * one plan a day, made from the lesson's actions (an action video, a rest, and a feedback point at
 * the end); joining a lesson makes it the user's plan, laid out on the user's training weekdays
 * from the day of joining (/schedules, /profiles/lessons). It also serves the plan files
 * (/resources/..., /media/{name}), the barrages over a plan, the achievements the user has not
 * seen yet, and the settled team day shown on the train tab.
 */
public class LessonRoutes {

    private static final int VIDEO_SIZE = 150 * 1024;
    private static final int BGM_SIZE = 60 * 1024;
    private static final String[] WEEKDAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    /** What the server keeps of one user's training. */
    private static class UserState {
        /** The lesson the plan follows, null when none. */
        String lessonId;
        /** The day the plan's first training falls on. */
        LocalDate joined;
        /** Training weekdays, 1 Monday .. 7 Sunday. */
        final Set<Integer> days = new LinkedHashSet<>(List.of(1, 2, 3, 4, 5, 6, 7));
        final Set<String> favourites = new LinkedHashSet<>();
        boolean joinedEver;
        final Set<String> seenAchievements = new LinkedHashSet<>();
        /** The last team day shown on the train tab. */
        LocalDate teamDayShown;
    }

    private final Store store;
    private final Map<String, UserState> states = new HashMap<>();

    LessonRoutes(Store store) {
        this.store = store;
        for (JsonElement lesson : store.seed("lessons").getAsJsonArray()) {
            store.lessons.put(Call.string(lesson.getAsJsonObject(), "id"), lesson.getAsJsonObject());
        }
    }

    void register(Router router) {
        router.get("/lessons/tags", this::tags);
        router.get("/lessons/tags/{tag}", this::lessonsOfTag);
        router.get("/lessons/{id}/plan", this::lesson);
        router.get("/lessons/{id}/plan/{index}", this::lessonDay);
        router.post("/lessons/{id}/favourites", this::join);
        router.delete("/lessons/{id}/favourites", this::quit);
        router.get("/users/lesson", this::userLesson);
        router.get("/schedules", this::schedule);
        router.get("/profiles/lessons", this::trainingDays);
        router.put("/profiles/lessons", this::saveTrainingDays);
        router.get("/resources/lessons/{id}", this::lessonFiles);
        router.get("/resources/plans/{id}", this::planFiles);
        router.get("/media/{name}", this::media);
        router.get("/plans/{id}/moments", this::barrages);
        router.get("/achievements", this::newAchievements);
        router.put("/users/achievements/{id}", this::seeAchievement);
    }

    // ----- courses

    private Object tags(Call call) {
        JsonArray tags = new JsonArray();
        for (JsonElement tag : store.seed("lessonTags").getAsJsonArray()) {
            JsonObject lable = new JsonObject();
            lable.add("tag", tag);
            tags.add(lable);
        }
        return tags;
    }

    /** The tag's courses after sinceId (the last one the app has), count at most. */
    private Object lessonsOfTag(Call call) {
        String tag = call.pathParam("tag");
        String sinceId = call.query("sinceId");
        int count = call.queryInt("count", 10);
        boolean started = sinceId == null;
        JsonArray page = new JsonArray();
        for (JsonObject lesson : store.lessons.values()) {
            if (!tag.equals(Call.string(lesson, "tag"))) {
                continue;
            }
            if (!started) {
                started = lesson.get("id").getAsString().equals(sinceId);
                continue;
            }
            if (page.size() < count) {
                JsonObject intro = new JsonObject();
                intro.add("id", lesson.get("id"));
                intro.add("name", lesson.get("name"));
                intro.add("description", lesson.get("description"));
                intro.add("days", lesson.get("days"));
                intro.addProperty("cover", store.baseUrl + "/files/course_cover.png");
                page.add(intro);
            }
        }
        return page;
    }

    /**
     * The lesson with its plans: for the user's own lesson from the current day on (all again once
     * done), else from the first day.
     */
    private Object lesson(Call call) {
        JsonObject lesson = lessonOf(call.pathParam("id"));
        Account user = store.optionalUser(call);
        UserState state = user == null ? new UserState() : state(user);
        List<LocalDate> dates = planDates(state, lesson);
        int from = 0;
        if (!dates.isEmpty()) {
            from = currentIndex(dates);
            from = from >= dates.size() ? 0 : from;
        }
        JsonObject answer = lessonJson(lesson, state);
        JsonArray plans = new JsonArray();
        for (int day = from + 1; day <= days(lesson); day++) {
            plans.add(plan(lesson, day, dates, user));
        }
        answer.add("plans", plans);
        return answer;
    }

    /** The lesson with the one plan of that index (0 = the first day, as the plans' index). */
    private Object lessonDay(Call call) {
        JsonObject lesson = lessonOf(call.pathParam("id"));
        int day;
        try {
            day = Integer.parseInt(call.pathParam("index")) + 1;
        } catch (NumberFormatException e) {
            throw new ApiError(ApiError.BAD_REQUEST, "参数错误: index");
        }
        if (day < 1 || day > days(lesson)) {
            throw new ApiError(ApiError.NOT_FOUND, "没有这一天的训练");
        }
        Account user = store.optionalUser(call);
        UserState state = user == null ? new UserState() : state(user);
        JsonObject answer = lessonJson(lesson, state);
        JsonArray plans = new JsonArray();
        plans.add(plan(lesson, day, planDates(state, lesson), user));
        answer.add("plans", plans);
        return answer;
    }

    /** Joining (again) makes the lesson the user's plan, starting today. */
    private Object join(Call call) {
        join(store.user(call), lessonOf(call.pathParam("id")));
        return null;
    }

    /** The body questionnaire's plan: the first lesson of the tag becomes the user's plan. */
    void joinFirstOfTag(Account user, String tag) {
        for (JsonObject lesson : store.lessons.values()) {
            if (tag.equals(Call.string(lesson, "tag"))) {
                join(user, lesson);
                return;
            }
        }
    }

    private void join(Account user, JsonObject lesson) {
        UserState state = state(user);
        state.lessonId = lesson.get("id").getAsString();
        state.joined = LocalDate.now();
        state.favourites.add(state.lessonId);
        state.joinedEver = true;
        user.joinedLesson = true; // play part: the "join" medal of the achievement wall
    }

    private Object quit(Call call) {
        Account user = store.user(call);
        String id = lessonOf(call.pathParam("id")).get("id").getAsString();
        UserState state = state(user);
        state.favourites.remove(id);
        if (id.equals(state.lessonId)) {
            state.lessonId = null;
            state.joined = null;
        }
        return null;
    }

    // ----- the user's plan

    /** UserLesson: the plan's lesson, today's plan (none on a rest day) and a settled team day. */
    private Object userLesson(Call call) {
        Account user = store.user(call);
        UserState state = state(user);
        JsonObject answer = new JsonObject();
        if (state.lessonId != null) {
            JsonObject lesson = lessonOf(state.lessonId);
            JsonObject custom = new JsonObject();
            custom.addProperty("lessonId", state.lessonId);
            custom.add("name", lesson.get("name"));
            answer.add("custom", custom);
            List<LocalDate> dates = planDates(state, lesson);
            int today = dates.indexOf(LocalDate.now());
            if (today >= 0) {
                answer.add("plan", plan(lesson, today + 1, dates, user));
            }
        }
        JsonObject team = teamResult(user, state);
        if (team != null) {
            answer.add("teamResult", team);
        }
        return answer;
    }

    /** ScheduleBean: the plan's days in stages of a week, each with its date. */
    private Object schedule(Call call) {
        Account user = store.user(call);
        UserState state = state(user);
        JsonObject answer = new JsonObject();
        answer.addProperty("currentDate", dayNumber(LocalDate.now()));
        JsonArray stages = new JsonArray();
        if (state.lessonId == null) {
            answer.addProperty("name", "还没有参加训练");
        } else {
            JsonObject lesson = lessonOf(state.lessonId);
            answer.addProperty("lessonId", state.lessonId);
            answer.add("name", lesson.get("name"));
            List<LocalDate> dates = planDates(state, lesson);
            JsonObject stage = null;
            for (int day = 1; day <= dates.size(); day++) {
                if (stage == null || stage.getAsJsonArray("plans").size() == 7) {
                    stage = new JsonObject();
                    stage.addProperty("stageStatus", 0);
                    stage.add("plans", new JsonArray());
                    stages.add(stage);
                }
                JsonObject plan = plan(lesson, day, dates, user);
                JsonObject info = new JsonObject();
                for (String key : new String[]{"id", "name", "index", "date", "duration"}) {
                    info.add(key, plan.get(key));
                }
                stage.getAsJsonArray("plans").add(info);
            }
        }
        answer.add("stages", stages);
        return answer;
    }

    /** LessonModifyInfo per weekday of the user's plan; none without a plan. */
    private Object trainingDays(Call call) {
        UserState state = state(store.user(call));
        JsonArray days = new JsonArray();
        if (state.lessonId != null) {
            for (int day = 1; day <= 7; day++) {
                JsonObject info = new JsonObject();
                info.addProperty("lessonId", state.lessonId);
                info.addProperty("day", day);
                info.addProperty("name", WEEKDAYS[day - 1]);
                info.addProperty("selected", state.days.contains(day));
                days.add(info);
            }
        }
        return days;
    }

    private Object saveTrainingDays(Call call) {
        UserState state = state(store.user(call));
        String lessonId = call.required("lessonId");
        if (!lessonId.equals(state.lessonId)) {
            throw new ApiError(ApiError.NOT_FOUND, "没有这个训练方案");
        }
        JsonElement days = call.body().get("days");
        Set<Integer> chosen = new LinkedHashSet<>();
        if (days != null && days.isJsonArray()) {
            for (JsonElement day : days.getAsJsonArray()) {
                int value = day.getAsInt();
                if (value < 1 || value > 7) {
                    throw new ApiError(ApiError.BAD_REQUEST, "参数错误: days");
                }
                chosen.add(value);
            }
        }
        if (chosen.isEmpty()) {
            throw new ApiError(ApiError.BAD_REQUEST, "至少选择一天训练");
        }
        // The days done so far keep their dates: the rest of the plan starts again tomorrow.
        List<LocalDate> dates = planDates(state, lessonOf(state.lessonId));
        int done = 0;
        while (done < dates.size() && !dates.get(done).isAfter(LocalDate.now())) {
            done++;
        }
        state.days.clear();
        state.days.addAll(chosen);
        state.joined = state.joined.isAfter(LocalDate.now()) ? state.joined : shiftedStart(state, done);
        return null;
    }

    /** The start day that puts day done + 1 on the first training weekday after today. */
    private LocalDate shiftedStart(UserState state, int done) {
        LocalDate next = LocalDate.now().plusDays(1);
        while (!state.days.contains(next.getDayOfWeek().getValue())) {
            next = next.plusDays(1);
        }
        LocalDate start = next;
        for (int i = 0; i < done; i++) {
            start = start.minusDays(1);
            while (!state.days.contains(start.getDayOfWeek().getValue())) {
                start = start.minusDays(1);
            }
        }
        return start;
    }

    // ----- files

    /** FileResourceResponse of every plan of the lesson, each file once. */
    private Object lessonFiles(Call call) {
        JsonObject lesson = lessonOf(call.pathParam("id"));
        Map<String, JsonObject> files = new LinkedHashMap<>();
        for (int day = 1; day <= days(lesson); day++) {
            for (JsonObject file : planFileList(lesson, day)) {
                files.put(Call.string(file, "url"), file);
            }
        }
        JsonArray answer = new JsonArray();
        files.values().forEach(answer::add);
        return answer;
    }

    private Object planFiles(Call call) {
        String planId = call.pathParam("id");
        int dash = planId.lastIndexOf('-');
        JsonObject lesson = dash < 0 ? null : store.lessons.get(planId.substring(0, dash));
        int day = dash < 0 ? 0 : parseOr(planId.substring(dash + 1), 0);
        if (lesson == null || day < 1 || day > days(lesson)) {
            throw new ApiError(ApiError.NOT_FOUND, "训练不存在");
        }
        JsonArray answer = new JsonArray();
        planFileList(lesson, day).forEach(answer::add);
        return answer;
    }

    private Object media(Call call) {
        String name = call.pathParam("name");
        return new Router.Raw(name.endsWith(".mp3") ? "audio/mpeg" : "video/mp4", mediaBytes(name));
    }

    // ----- barrages, achievements

    /** BarrageModel of the plan after momentSinceId: the seed's lines, then moments of the plan. */
    private Object barrages(Call call) {
        String planId = call.pathParam("id");
        List<JsonObject> all = new ArrayList<>();
        JsonArray lines = store.seed("barrages").getAsJsonArray();
        for (int i = 0; i < lines.size(); i++) {
            JsonObject barrage = new JsonObject();
            barrage.addProperty("id", planId + "-b" + i);
            barrage.add("content", lines.get(i));
            all.add(barrage);
        }
        for (JsonObject doc : store.docs.values()) {
            if (planId.equals(Call.string(doc, "planId")) && !doc.has("deleted") && Call.string(doc, "content") != null) {
                JsonObject barrage = new JsonObject();
                barrage.add("id", doc.get("id"));
                barrage.add("content", doc.get("content"));
                all.add(barrage);
            }
        }
        String sinceId = call.query("momentSinceId");
        int count = call.queryInt("momentCount", 20);
        boolean started = sinceId == null;
        JsonArray page = new JsonArray();
        for (JsonObject barrage : all) {
            if (!started) {
                started = barrage.get("id").getAsString().equals(sinceId);
            } else if (page.size() < count) {
                page.add(barrage);
            }
        }
        return page;
    }

    /** AchievementInfo of what the user earned and has not seen yet. */
    private Object newAchievements(Call call) {
        Account user = store.user(call);
        UserState state = state(user);
        JsonArray answer = new JsonArray();
        for (JsonElement element : store.seed("achievements").getAsJsonArray()) {
            JsonObject achievement = element.getAsJsonObject();
            String id = Call.string(achievement, "id");
            if (earned(user, state, Call.string(achievement, "rule")) && !state.seenAchievements.contains(id)) {
                achievement.remove("rule");
                achievement.addProperty("get", true);
                achievement.addProperty("avatar", user.avatar);
                achievement.addProperty("userName", user.name);
                answer.add(achievement);
            }
        }
        return answer;
    }

    private Object seeAchievement(Call call) {
        Account user = store.user(call);
        String id = call.pathParam("id");
        for (JsonElement achievement : store.seed("achievements").getAsJsonArray()) {
            if (id.equals(Call.string(achievement.getAsJsonObject(), "id"))) {
                state(user).seenAchievements.add(id);
                return null;
            }
        }
        throw new ApiError(ApiError.NOT_FOUND, "成就不存在");
    }

    private boolean earned(Account user, UserState state, String rule) {
        if ("join".equals(rule)) {
            return state.joinedEver;
        }
        if ("train".equals(rule)) {
            for (JsonObject record : store.sportRecords) {
                if (user.id.equals(Call.string(record, "userId")) && "train".equals(Call.string(record, "kind"))) {
                    return true;
                }
            }
        }
        return false;
    }

    // ----- the team's day

    /**
     * Yesterday of the user's running team, once: settled when either member trained that day
     * (a day neither trained, e.g. before the team began, is not shown).
     */
    private JsonObject teamResult(Account user, UserState state) {
        if (user.teamId == null) {
            return null;
        }
        Account partner = null;
        for (Account account : store.accounts()) {
            if (account != user && user.teamId.equals(account.teamId)) {
                partner = account;
            }
        }
        LocalDate yesterday = LocalDate.now().minusDays(1);
        if (partner == null || yesterday.equals(state.teamDayShown)) {
            return null;
        }
        boolean selfTrained = trainedOn(user, yesterday);
        boolean partnerTrained = trainedOn(partner, yesterday);
        if (!selfTrained && !partnerTrained) {
            return null;
        }
        state.teamDayShown = yesterday;
        JsonObject result = new JsonObject();
        result.addProperty("bothPass", selfTrained && partnerTrained);
        result.add("myself", member(user, true, yesterday));
        result.add("partner", member(partner, false, yesterday));
        result.addProperty("hint", selfTrained && partnerTrained ? "你们昨天都完成了训练，组队任务完成"
                : (selfTrained ? partner.name + "昨天没有完成训练" : "你昨天没有完成训练"));
        return result;
    }

    private boolean trainedOn(Account account, LocalDate day) {
        for (JsonObject record : store.sportRecords) {
            if (account.id.equals(Call.string(record, "userId")) && "train".equals(Call.string(record, "kind"))
                    && day.equals(toDate(record.get("time").getAsLong()))) {
                return true;
            }
        }
        return false;
    }

    /** The member as of the settled day: the latest training up to that day. */
    private JsonObject member(Account account, boolean self, LocalDate day) {
        long latest = 0;
        for (JsonObject record : store.sportRecords) {
            if (account.id.equals(Call.string(record, "userId")) && "train".equals(Call.string(record, "kind"))
                    && !toDate(record.get("time").getAsLong()).isAfter(day)) {
                latest = Math.max(latest, record.get("time").getAsLong());
            }
        }
        JsonObject member = new JsonObject();
        member.addProperty("self", self);
        member.addProperty("userId", account.id);
        member.addProperty("name", account.name);
        member.addProperty("avatarUrl", account.avatar);
        member.addProperty("latestTrainTime", latest);
        return member;
    }

    // ----- lessons, plans and files as the app reads them

    private JsonObject lessonOf(String id) {
        JsonObject lesson = id == null ? null : store.lessons.get(id);
        if (lesson == null) {
            throw new ApiError(ApiError.NOT_FOUND, "课程不存在");
        }
        return lesson;
    }

    private UserState state(Account user) {
        return states.computeIfAbsent(user.id, id -> new UserState());
    }

    private static int days(JsonObject lesson) {
        return lesson.get("days").getAsInt();
    }

    /** Lesson (without plans): type 1 (a course to join), its files and whether the user joined. */
    private JsonObject lessonJson(JsonObject lesson, UserState state) {
        String id = lesson.get("id").getAsString();
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        answer.addProperty("type", 1);
        answer.add("name", lesson.get("name"));
        answer.addProperty("favourite", state.favourites.contains(id));
        StringBuilder md5s = new StringBuilder();
        long size = 0;
        JsonArray planSources = new JsonArray();
        for (int day = 1; day <= days(lesson); day++) {
            JsonObject source = new JsonObject();
            source.addProperty("planId", id + "-" + day);
            source.addProperty("sourceUrl", planSourceUrl(id, day));
            source.addProperty("sourceMd5", planSourceMd5(lesson, day));
            planSources.add(source);
            md5s.append(planSourceMd5(lesson, day));
            size += planSourceSize(lesson, day);
        }
        answer.add("planSources", planSources);
        answer.addProperty("sourceUrl", store.baseUrl + "/media/lesson_" + id + ".zip");
        answer.addProperty("sourceMd5", md5(md5s.toString().getBytes(StandardCharsets.UTF_8)));
        answer.addProperty("sourceSize", size);
        return answer;
    }

    /**
     * Plan of a day: actions rotate through the lesson's, each followed by a rest, then feedback;
     * its music is the user's chosen track, else the lesson's.
     */
    private JsonObject plan(JsonObject lesson, int day, List<LocalDate> dates, Account user) {
        String lessonId = lesson.get("id").getAsString();
        JsonObject names = store.seed("lessonActions").getAsJsonObject();
        List<String> actions = actions(lesson, day);
        JsonArray content = new JsonArray();
        int duration = 0;
        for (int i = 0; i < actions.size(); i++) {
            JsonObject action = new JsonObject();
            action.addProperty("id", actions.get(i));
            action.addProperty("type", 1);
            action.add("name", names.get(actions.get(i)));
            action.addProperty("videoUrl", store.baseUrl + "/media/" + actions.get(i) + ".mp4");
            action.addProperty("videoMirror", i % 2 == 1);
            action.addProperty("duration", 40);
            action.addProperty("count", 15);
            content.add(action);
            JsonObject rest = new JsonObject();
            rest.addProperty("type", 2);
            rest.addProperty("name", "休息");
            rest.addProperty("duration", 15);
            content.add(rest);
            duration += 55;
        }
        JsonObject feedback = new JsonObject();
        feedback.addProperty("type", 5);
        feedback.addProperty("name", "训练反馈");
        content.add(feedback);
        String bgmId = user != null && user.bgmId != null ? user.bgmId : Call.string(lesson, "bgmId");
        JsonObject plan = new JsonObject();
        plan.addProperty("id", lessonId + "-" + day);
        plan.addProperty("name", "第" + day + "天 " + names.get(actions.get(0)).getAsString() + "训练");
        plan.addProperty("index", day - 1);
        plan.addProperty("date", day <= dates.size() ? dayNumber(dates.get(day - 1)) : 0);
        plan.addProperty("duration", duration);
        plan.add("intensityVal", lesson.get("intensity"));
        plan.addProperty("planType", 1);
        plan.addProperty("cover", store.baseUrl + "/files/course_cover.png");
        plan.addProperty("sourceUrl", planSourceUrl(lessonId, day));
        plan.addProperty("sourceMd5", planSourceMd5(lesson, day));
        plan.addProperty("sourceSize", planSourceSize(lesson, day));
        plan.addProperty("bgm", store.baseUrl + "/media/bgm_" + bgmId + ".mp3");
        plan.addProperty("bgmId", bgmId);
        for (JsonElement music : store.seed("musics").getAsJsonArray()) {
            if (bgmId.equals(Call.string(music.getAsJsonObject(), "id"))) {
                plan.add("bgmName", music.getAsJsonObject().get("name"));
            }
        }
        plan.addProperty("bgmMd5", md5(mediaBytes("bgm_" + bgmId + ".mp3")));
        plan.addProperty("bgmSize", BGM_SIZE);
        plan.addProperty("feedbackHint", "今天的训练感觉怎么样？");
        plan.add("content", content);
        return plan;
    }

    /** Three actions a day, starting one further each day. */
    private static List<String> actions(JsonObject lesson, int day) {
        JsonArray all = lesson.getAsJsonArray("actions");
        List<String> actions = new ArrayList<>();
        for (int i = 0; i < Math.min(3, all.size()); i++) {
            actions.add(all.get((day - 1 + i) % all.size()).getAsString());
        }
        return actions;
    }

    private List<JsonObject> planFileList(JsonObject lesson, int day) {
        List<JsonObject> files = new ArrayList<>();
        for (String action : actions(lesson, day)) {
            String name = action + ".mp4";
            JsonObject file = new JsonObject();
            file.addProperty("url", store.baseUrl + "/media/" + name);
            file.addProperty("md5", md5(mediaBytes(name)));
            file.addProperty("size", VIDEO_SIZE);
            files.add(file);
        }
        return files;
    }

    private String planSourceUrl(String lessonId, int day) {
        return store.baseUrl + "/resources/plans/" + lessonId + "-" + day;
    }

    private String planSourceMd5(JsonObject lesson, int day) {
        StringBuilder md5s = new StringBuilder();
        for (JsonObject file : planFileList(lesson, day)) {
            md5s.append(Call.string(file, "md5"));
        }
        return md5(md5s.toString().getBytes(StandardCharsets.UTF_8));
    }

    private long planSourceSize(JsonObject lesson, int day) {
        return (long) VIDEO_SIZE * actions(lesson, day).size();
    }

    /** A placeholder media file: its name over and over, a video or music file's size. */
    private static byte[] mediaBytes(String name) {
        byte[] bytes = new byte[name.startsWith("bgm_") ? BGM_SIZE : VIDEO_SIZE];
        byte[] pattern = name.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = pattern[i % pattern.length];
        }
        return bytes;
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ----- days

    /** The date of each plan of the user's own lesson (none for another lesson). */
    private static List<LocalDate> planDates(UserState state, JsonObject lesson) {
        List<LocalDate> dates = new ArrayList<>();
        if (state.lessonId == null || !state.lessonId.equals(lesson.get("id").getAsString())) {
            return dates;
        }
        LocalDate date = state.joined;
        while (dates.size() < days(lesson)) {
            if (state.days.contains(date.getDayOfWeek().getValue())) {
                dates.add(date);
            }
            date = date.plusDays(1);
        }
        return dates;
    }

    /** The first plan not before today; dates.size() when all are past. */
    private static int currentIndex(List<LocalDate> dates) {
        int index = 0;
        while (index < dates.size() && dates.get(index).isBefore(LocalDate.now())) {
            index++;
        }
        return index;
    }

    /** A day as the app compares days: yyyyMMdd. */
    static long dayNumber(LocalDate date) {
        return date.getYear() * 10000L + date.getMonthValue() * 100L + date.getDayOfMonth();
    }

    static LocalDate toDate(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static int parseOr(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
