package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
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
        return json;
    }
}
