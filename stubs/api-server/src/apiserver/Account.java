package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend API: one user account as the server keeps it.
 */
public class Account {

    public final String id;
    /** Null for accounts made by social sign-up or guest login until a phone is bound. */
    public String phone;
    /** As the app sends it (the app digests passwords before sending). */
    public String pwd;
    public String name;
    /** 0 male, 1 female, -1 not chosen yet. */
    public int gender = -1;
    public String avatar;
    public String cover;
    public String sign;
    public Integer provinceValue;
    public Integer cityValue;
    public boolean guest;
    /** Social channel (2 Weibo, 3 QQ, 7 WeChat) -> open id. */
    public final Map<Integer, String> sns = new LinkedHashMap<>();
    /** The device data last sent with a login, register or /devices. */
    public JsonObject device;
    // Team state (TeamRoutes): team mode on, the running team's id (null if none), the ids of former
    // teammates (latest first), and the team invitations sent to this account, waiting for an answer.
    public boolean enableTeam;
    public String teamId;
    public final List<String> formerTeammates = new ArrayList<>();
    public final List<JsonObject> teamInvitations = new ArrayList<>();

    public Account(String id) {
        this.id = id;
    }

    /** The account as UserInfoBean reads it (GET /users). */
    public JsonObject toUserInfo(Store store) {
        JsonObject json = new JsonObject();
        json.addProperty("name", name);
        json.addProperty("avatarUrl", avatar);
        json.addProperty("cover", cover);
        json.addProperty("sign", sign);
        json.addProperty("gender", gender);
        json.addProperty("phone", phone);
        json.addProperty("provinceValue", provinceValue);
        json.addProperty("cityValue", cityValue);
        json.addProperty("province", store.provinceName(provinceValue));
        json.addProperty("city", store.cityName(provinceValue, cityValue));
        JsonArray snsTypes = new JsonArray();
        for (Integer channel : sns.keySet()) {
            snsTypes.add(channel);
        }
        json.add("snsTypes", snsTypes);
        JsonArray expiredSnsTypes = new JsonArray();
        for (Map.Entry<Integer, Long> entry : snsExpireTimes.entrySet()) {
            if (sns.containsKey(entry.getKey()) && entry.getValue() < System.currentTimeMillis()) {
                expiredSnsTypes.add(entry.getKey());
            }
        }
        json.add("expiredSnsTypes", expiredSnsTypes);
        return json;
    }

    /** Social channel -> when its authorization runs out (ms), as the app sent it (home part). */
    public final Map<Integer, Long> snsExpireTimes = new LinkedHashMap<>();

    /** Keeps the expiry the app sent with a social sign-in or bind; none when it sent none. */
    public void setSnsExpireTime(int channel, String expireTime) {
        try {
            snsExpireTimes.put(channel, Long.parseLong(expireTime));
        } catch (NumberFormatException e) {
            snsExpireTimes.remove(channel);
        }
    }

    // play part: whether the user ever joined a lesson (the "join" medal; LessonRoutes sets it) and
    // the background music track the user chose (PUT /resources/bgm/{id}), null for the lesson's own
    public boolean joinedLesson;
    public String bgmId;
}
