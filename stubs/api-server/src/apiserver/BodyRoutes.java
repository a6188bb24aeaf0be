package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's backend API: the body questionnaire. /v2/profiles/template offers the
 * templates (seed "bodyTemplates") that fit the equipment at hand, with the body parts
 * ("bodyPositions") for the gender. A profile posted to /v2/profiles (v2 flow) or /profiles (v1
 * flow) is answered with the body report computed from its answers, and the first lesson of the
 * plan's tag (the template's "tag", or v1's plan name) becomes the user's plan; the latest score of
 * each account is kept, so the report can tell how many accounts scored lower.
 *
 * Answers both flows send: gender 0 male / 1 female, birthYear, height in metres, weight in kg,
 * shape the body-fat fraction, work 0-2, history 0-4, intensity 0-2, badHabit codes 0-5, injury
 * codes 0-4 (3 heart disease, 4 high blood pressure). v2 adds templateId and positions [{id}];
 * v1 adds target (0 fat loss, 1 muscle or shape) and chest/abs/leg/arm {selected, detail}.
 */
public class BodyRoutes {

    private static final String[] INTENSITIES = {"轻松", "适中", "挑战"};
    private static final String[] HABITS = {"熬夜", "吸烟", "饮酒", "久坐", "饮食不规律", "爱吃甜食"};
    private static final String[] INJURIES = {"腰部", "膝盖", "肩部", "心脏", "血压"};
    private static final int HEART_DISEASE = 3;
    private static final String[][] AREAS = {{"chest", "胸部"}, {"abs", "腹部"}, {"leg", "腿部"}, {"arm", "手臂"}};

    private final Store store;
    private final LessonRoutes lessons;
    /** Account id -> the score of its latest report. */
    private final Map<String, Integer> scores = new HashMap<>();

    BodyRoutes(Store store, LessonRoutes lessons) {
        this.store = store;
        this.lessons = lessons;
    }

    void register(Router router) {
        router.get("/v2/profiles/template", this::templates);
        router.post("/v2/profiles", this::profileV2);
        router.post("/profiles", this::profile);
    }

    private Object templates(Call call) {
        int gender = call.queryInt("gender", -1);
        if (gender != 0 && gender != 1) {
            throw new ApiError(ApiError.BAD_REQUEST, "缺少参数: gender");
        }
        Set<Integer> equipment = new HashSet<>();
        String codes = call.query("equipment");
        for (String code : codes == null ? new String[0] : codes.split(",")) {
            if (!code.trim().isEmpty()) {
                try {
                    equipment.add(Integer.parseInt(code.trim()));
                } catch (NumberFormatException e) {
                    throw new ApiError(ApiError.BAD_REQUEST, "参数错误: equipment");
                }
            }
        }
        JsonArray result = new JsonArray();
        for (JsonElement element : store.seed("bodyTemplates").getAsJsonArray()) {
            JsonObject template = element.getAsJsonObject();
            JsonArray needs = template.remove("equipment").getAsJsonArray();
            boolean fits = needs.size() == 0;
            for (JsonElement need : needs) {
                fits |= equipment.contains(need.getAsInt());
            }
            if (fits) {
                template.add("positions", positions(template, gender));
                result.add(template);
            }
        }
        return result;
    }

    /** The template's body parts that the gender may pick. */
    private JsonArray positions(JsonObject template, int gender) {
        JsonArray result = new JsonArray();
        for (JsonElement id : template.getAsJsonArray("positions")) {
            for (JsonElement element : store.seed("bodyPositions").getAsJsonArray()) {
                JsonObject position = element.getAsJsonObject();
                int only = position.remove("gender").getAsInt();
                if (id.getAsString().equals(Call.string(position, "id")) && (only == -1 || only == gender)) {
                    result.add(position);
                }
            }
        }
        return result;
    }

    private Object profileV2(Call call) {
        Account account = store.user(call);
        Answers answers = new Answers(call.body());
        String templateId = call.required("templateId");
        JsonObject template = null;
        for (JsonElement element : store.seed("bodyTemplates").getAsJsonArray()) {
            if (templateId.equals(Call.string(element.getAsJsonObject(), "id"))) {
                template = element.getAsJsonObject();
            }
        }
        if (template == null) {
            throw new ApiError(ApiError.NOT_FOUND, "方案不存在");
        }
        List<String> focus = new ArrayList<>();
        JsonArray offered = positions(template, answers.gender);
        for (JsonElement chosen : array(call.body(), "positions")) {
            String id = chosen.isJsonObject() ? Call.string(chosen.getAsJsonObject(), "id") : null;
            String name = null;
            for (JsonElement position : offered) {
                if (Call.string(position.getAsJsonObject(), "id").equals(id)) {
                    name = Call.string(position.getAsJsonObject(), "name");
                }
            }
            if (name == null) {
                throw new ApiError(ApiError.BAD_REQUEST, "参数错误: positions");
            }
            focus.add(name);
        }
        if (focus.isEmpty() && !template.get("skipPosition").getAsBoolean()) {
            throw new ApiError(ApiError.BAD_REQUEST, "缺少参数: positions");
        }
        JsonObject report = report(account, answers, Call.string(template, "name"), focus);
        lessons.joinFirstOfTag(account, Call.string(template, "tag"));
        return report;
    }

    private Object profile(Call call) {
        Account account = store.user(call);
        Answers answers = new Answers(call.body());
        Integer target = call.integer("target");
        if (target == null || target < 0 || target > 1) {
            throw new ApiError(ApiError.BAD_REQUEST, "缺少参数: target");
        }
        List<String> focus = new ArrayList<>();
        for (String[] area : AREAS) {
            JsonObject position = call.object(area[0]);
            if (position != null && position.has("selected") && position.get("selected").getAsBoolean()) {
                focus.add(area[1]);
            }
        }
        String plan = target == 0 ? "减脂" : answers.gender == 0 ? "增肌" : "塑形";
        JsonObject report = report(account, answers, plan, focus);
        lessons.joinFirstOfTag(account, plan);
        return report;
    }

    /** The answers both flows send, checked. */
    private static class Answers {
        final int gender;
        final double height;
        final double weight;
        final double shape;
        final int intensity;
        final JsonArray badHabit;
        final JsonArray injury;

        Answers(JsonObject body) {
            Integer genderValue = integer(body, "gender");
            if (genderValue == null || genderValue < 0 || genderValue > 1) {
                throw new ApiError(ApiError.BAD_REQUEST, "缺少参数: gender");
            }
            gender = genderValue;
            if (integer(body, "birthYear") == null) {
                throw new ApiError(ApiError.BAD_REQUEST, "缺少参数: birthYear");
            }
            height = positive(body, "height");
            weight = positive(body, "weight");
            shape = positive(body, "shape");
            if (shape >= 1) {
                throw new ApiError(ApiError.BAD_REQUEST, "参数错误: shape");
            }
            Integer intensityValue = integer(body, "intensity");
            intensity = intensityValue == null ? 1 : Math.max(0, Math.min(intensityValue, INTENSITIES.length - 1));
            badHabit = array(body, "badHabit");
            injury = array(body, "injury");
        }

        boolean has(JsonArray codes, int code) {
            for (JsonElement element : codes) {
                if (element.getAsInt() == code) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * BMI against the Chinese adult bands, weight against 22 x height² as the ideal, body fat
     * against the gender's bands; the score loses points for each step away from them and for
     * each bad habit.
     */
    private JsonObject report(Account account, Answers answers, String plan, List<String> focus) {
        double bmi = Math.round(answers.weight / (answers.height * answers.height) * 10) / 10.0;
        double ideal = 22 * answers.height * answers.height;
        double ratio = answers.weight / ideal;
        boolean male = answers.gender == 0;
        double fatLow = male ? 0.10 : 0.17;
        double fatHigh = male ? 0.20 : 0.28;
        double fatObese = male ? 0.25 : 0.32;

        int score = (int) Math.round(100 - 3 * Math.abs(bmi - 21.5)
                - 100 * Math.max(0, Math.max(fatLow - answers.shape, answers.shape - fatHigh))
                - 2 * answers.badHabit.size());
        score = Math.max(40, Math.min(score, 99));

        JsonObject report = new JsonObject();
        report.addProperty("score", score);
        report.addProperty("scoreDesc", score >= 90 ? "完美身材" : score >= 80 ? "身材匀称"
                : score >= 70 ? "还需努力" : score >= 60 ? "需要加油" : "亟需改善");
        report.addProperty("weight", answers.weight);
        report.addProperty("weightDesc", ratio < 0.9 ? "偏轻" : ratio <= 1.1 ? "标准" : ratio <= 1.2 ? "偏重" : "超重");
        report.addProperty("weightProgress", progress(answers.weight, ideal * 0.6, ideal * 1.4));
        report.addProperty("weightStart", "#7ED3F7");
        report.addProperty("weightEnd", "#3A7BD5");
        report.addProperty("shape", answers.shape);
        report.addProperty("shapeDesc", answers.shape < fatLow ? "偏低" : answers.shape <= fatHigh ? "标准"
                : answers.shape <= fatObese ? "偏高" : "肥胖");
        report.addProperty("shapeProgress", progress(answers.shape, 0.05, 0.45));
        report.addProperty("shapeStart", "#FFD36E");
        report.addProperty("shapeEnd", "#FF7B54");
        report.addProperty("bmi", bmi);
        report.addProperty("bmiDesc", bmi < 18.5 ? "偏瘦" : bmi < 24 ? "正常" : bmi < 28 ? "超重" : "肥胖");
        report.addProperty("bmiProgress", progress(bmi, 15, 35));
        report.addProperty("bmiStart", "#8EE4AF");
        report.addProperty("bmiEnd", "#379683");
        report.addProperty("comment", comment(answers, plan, focus));

        int others = 0;
        int lower = 0;
        for (Map.Entry<String, Integer> entry : scores.entrySet()) {
            if (!entry.getKey().equals(account.id)) {
                others++;
                lower += entry.getValue() < score ? 1 : 0;
            }
        }
        report.addProperty("exceed", others == 0 ? "你是第一位完成测评的用户"
                : "超过了" + (lower * 100 / others) + "%的用户");
        scores.put(account.id, score);
        return report;
    }

    private static String comment(Answers answers, String plan, List<String> focus) {
        StringBuilder comment = new StringBuilder("为你定制「").append(plan).append("」方案");
        if (!focus.isEmpty()) {
            comment.append("，重点训练").append(String.join("、", focus));
        }
        boolean heart = answers.has(answers.injury, HEART_DISEASE);
        comment.append("，训练强度").append(INTENSITIES[heart ? 0 : answers.intensity]).append("。");
        if (heart) {
            comment.append("已大幅降低跑步类运动的强度，请遵从医嘱训练。");
        }
        List<String> avoided = new ArrayList<>();
        for (JsonElement code : answers.injury) {
            if (code.getAsInt() != HEART_DISEASE) {
                avoided.add(name(INJURIES, code.getAsInt(), "injury"));
            }
        }
        if (!avoided.isEmpty()) {
            comment.append("已避开加重").append(String.join("、", avoided)).append("负担的动作。");
        }
        List<String> habits = new ArrayList<>();
        for (JsonElement code : answers.badHabit) {
            habits.add(name(HABITS, code.getAsInt(), "badHabit"));
        }
        if (!habits.isEmpty()) {
            comment.append("建议改掉").append(String.join("、", habits)).append("的习惯。");
        }
        return comment.toString();
    }

    private static String name(String[] names, int code, String field) {
        if (code < 0 || code >= names.length) {
            throw new ApiError(ApiError.BAD_REQUEST, "参数错误: " + field);
        }
        return names[code];
    }

    /** Where value lies between low (0) and high (100). */
    private static int progress(double value, double low, double high) {
        return (int) Math.round(Math.max(0, Math.min(100, (value - low) / (high - low) * 100)));
    }

    private static Integer integer(JsonObject body, String name) {
        JsonElement value = body.get(name);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        try {
            return value.getAsInt();
        } catch (RuntimeException e) {
            throw new ApiError(ApiError.BAD_REQUEST, "参数错误: " + name);
        }
    }

    private static double positive(JsonObject body, String name) {
        JsonElement value = body.get(name);
        double number;
        try {
            number = value == null || value.isJsonNull() ? 0 : value.getAsDouble();
        } catch (RuntimeException e) {
            throw new ApiError(ApiError.BAD_REQUEST, "参数错误: " + name);
        }
        if (number <= 0) {
            throw new ApiError(ApiError.BAD_REQUEST, "缺少参数: " + name);
        }
        return number;
    }

    private static JsonArray array(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }
}
