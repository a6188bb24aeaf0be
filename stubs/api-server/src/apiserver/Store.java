package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend API: the state the areas share, in memory. It starts from the
 * seed file apiserver/seed.json (on the classpath), where "{base}" stands for the server's own
 * base URL. Accounts, sessions (token + refresh token) and stored files live here; each area
 * keeps the rest of its state in its own routes class.
 */
public class Store {

    /** How long an access token is valid. */
    static final long TOKEN_LIFETIME_MS = 7L * 24 * 3600 * 1000;

    /** One login: an access token and the refresh token that replaces it. */
    public static class Session {
        public final Account account;
        public final String token;
        public final String refreshToken;
        public final long expiresAt;

        Session(Account account, String token, String refreshToken, long expiresAt) {
            this.account = account;
            this.token = token;
            this.refreshToken = refreshToken;
            this.expiresAt = expiresAt;
        }
    }

    private static class StoredFile {
        final String contentType;
        final byte[] bytes;

        StoredFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final SecureRandom random = new SecureRandom();
    public final String baseUrl;
    private final JsonObject seed;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> byToken = new HashMap<>();
    private final Map<String, Session> byRefreshToken = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private long nextId = 10001;

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
        String text = new String(resource("apiserver/seed.json"), StandardCharsets.UTF_8);
        this.seed = JsonParser.parseString(text.replace("{base}", baseUrl)).getAsJsonObject();
    }

    /** A top-level entry of the seed file (a deep copy, so callers may change it). */
    public JsonElement seed(String key) {
        JsonElement value = seed.get(key);
        return value == null ? null : value.deepCopy();
    }

    /** A new id, unique across everything this server makes. */
    public String newId() {
        return String.valueOf(nextId++);
    }

    /** A random token of 32 hex digits. */
    public String newToken() {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            token.append(String.format("%02x", random.nextInt(256)));
        }
        return token.toString();
    }

    // ----- accounts

    public Account newAccount() {
        Account account = new Account(newId());
        accounts.put(account.id, account);
        return account;
    }

    public Account account(String id) {
        return accounts.get(id);
    }

    public List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    public Account accountByPhone(String phone) {
        for (Account account : accounts.values()) {
            if (phone != null && phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    public Account accountByName(String name) {
        for (Account account : accounts.values()) {
            if (name != null && name.equals(account.name)) {
                return account;
            }
        }
        return null;
    }

    public Account accountBySns(int channel, String openId) {
        for (Account account : accounts.values()) {
            if (openId != null && openId.equals(account.sns.get(channel))) {
                return account;
            }
        }
        return null;
    }

    // ----- sessions

    public Session openSession(Account account) {
        Session session = new Session(account, newToken(), newToken(),
                System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        byToken.put(session.token, session);
        byRefreshToken.put(session.refreshToken, session);
        return session;
    }

    public void closeSession(Session session) {
        byToken.remove(session.token);
        byRefreshToken.remove(session.refreshToken);
    }

    public Session sessionByRefreshToken(String refreshToken) {
        return refreshToken == null ? null : byRefreshToken.get(refreshToken);
    }

    /** The session of the call's token, or null when it has none or it is unknown or expired. */
    public Session session(Call call) {
        String token = call.token();
        Session session = token == null ? null : byToken.get(token);
        if (session != null && session.expiresAt < System.currentTimeMillis()) {
            byToken.remove(session.token);
            return null;
        }
        return session;
    }

    /** The signed-in account of the call; refuses with TOKEN_INVALID when there is none. */
    public Account user(Call call) {
        Session session = session(call);
        if (session == null) {
            throw new ApiError(ApiError.TOKEN_INVALID, "请先登录");
        }
        return session.account;
    }

    /** The signed-in account of the call, or null. */
    public Account optionalUser(Call call) {
        Session session = session(call);
        return session == null ? null : session.account;
    }

    /** The session as AccessTokenResponse reads it. */
    public JsonObject tokenJson(Session session) {
        JsonObject json = new JsonObject();
        json.addProperty("token", session.token);
        json.addProperty("refreshToken", session.refreshToken);
        json.addProperty("name", session.account.name);
        json.addProperty("gender", session.account.gender);
        return json;
    }

    // ----- files

    /** Keeps the bytes and returns the URL this server serves them at. */
    public String saveFile(String fileName, String contentType, byte[] bytes) {
        String extension = "";
        if (fileName != null && fileName.lastIndexOf('.') > 0) {
            extension = fileName.substring(fileName.lastIndexOf('.'));
        }
        String name = newId() + extension;
        files.put(name, new StoredFile(contentType == null ? "application/octet-stream" : contentType, bytes));
        return baseUrl + "/files/" + name;
    }

    /** A stored file, else one shipped beside the seed (apiserver/files/NAME); null if neither. */
    public Router.Raw file(String name) {
        StoredFile stored = files.get(name);
        if (stored != null) {
            return new Router.Raw(stored.contentType, stored.bytes);
        }
        if (name.contains("/") || name.contains("..")) {
            return null;
        }
        byte[] bytes = resourceOrNull("apiserver/files/" + name);
        if (bytes == null) {
            return null;
        }
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".html") ? "text/html;charset=utf-8" : "application/octet-stream";
        return new Router.Raw(type, bytes);
    }

    // ----- regions (the province / city values of the profile)

    public String provinceName(Integer provinceValue) {
        JsonObject province = province(provinceValue);
        return province == null ? null : Call.string(province, "name");
    }

    public String cityName(Integer provinceValue, Integer cityValue) {
        JsonObject province = province(provinceValue);
        if (province == null || cityValue == null || !province.has("cities")) {
            return null;
        }
        for (JsonElement city : province.getAsJsonArray("cities")) {
            if (city.getAsJsonObject().get("value").getAsInt() == cityValue) {
                return Call.string(city.getAsJsonObject(), "name");
            }
        }
        return null;
    }

    private JsonObject province(Integer provinceValue) {
        JsonArray regions = seed.getAsJsonArray("regions");
        if (provinceValue == null || regions == null) {
            return null;
        }
        for (JsonElement province : regions) {
            if (province.getAsJsonObject().get("value").getAsInt() == provinceValue) {
                return province.getAsJsonObject();
            }
        }
        return null;
    }

    private static byte[] resource(String name) {
        byte[] bytes = resourceOrNull(name);
        if (bytes == null) {
            throw new IllegalStateException("missing resource " + name);
        }
        return bytes;
    }

    private static byte[] resourceOrNull(String name) {
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    // ----- shared by the areas (written by the social part; see SocialRoutes)

    /**
     * Every doc that takes comments, likes and reports, by id: moments, answers, articles, run
     * moments. Each is the JSON MomentModel reads ("id", "userId", "createTime", "content", "img",
     * "title", "titleImg", "subTitle", ...) plus "docType" (moment, answer, article, run) and
     * "deleted" once deleted; SocialRoutes adds the author's name and avatar and the viewer's
     * fields (liked, counts, comments, followStatus, self, canDeleted) when it answers.
     */
    public final Map<String, JsonObject> docs = new LinkedHashMap<>();

    /**
     * The finished runs and trainings the ranks are computed from: {"userId", "kind": "run" or
     * "train", "time" (ms), "minutes", "distance" (km), "calorie"}.
     */
    public final List<JsonObject> sportRecords = new ArrayList<>();

    /**
     * The posted trainings by id (kept by PlayRoutes), each with what a moment published with it
     * shows: its "title" and the user's "totalDuration" (s), "totalCalorie" and "totalTimes" with it.
     */
    public final Map<String, JsonObject> trainings = new HashMap<>();

    // ----- lessons (written by the home part; see LessonRoutes)

    /**
     * The lessons (courses) by id, in the order the course lists show them, as the seed's "lessons"
     * give them: {"id", "name", "tag", "description", "days", "intensity", "actions" (action keys of
     * the seed's "lessonActions"), "bgmId", "bgmName"}. LessonRoutes makes a lesson's plans (one a
     * day) and files from these; other areas may read them, tests may add more.
     */
    public final Map<String, JsonObject> lessons = new LinkedHashMap<>();

    // ----- what the app reported or sent (AppRoutes, SettingsRoutes)

    /** Reported events ({"eventId", "userId", "time"}), ad clicks by ad id, feedback forms, QR scans. */
    public final List<JsonObject> events = new ArrayList<>();
    public final Map<String, Integer> adClicks = new HashMap<>();
    public final List<JsonObject> feedback = new ArrayList<>();
    public final List<JsonObject> scans = new ArrayList<>();
}
