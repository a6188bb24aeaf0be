package apiserver;

import com.google.gson.JsonObject;

import java.io.PrintStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend API: verification codes, image codes, accounts and tokens.
 *
 * Verification code types (field "type" of /code): 0 sign-up (the phone must be free), 1 password
 * reset (the phone must have an account), 2 binding a phone to the signed-in account (the phone
 * must be free). After {@link #FREE_CODES} codes for one phone, each further /code for it answers
 * 2060 until it carries a valid image code from /code/img (ids are single-use).
 *
 * Social channels: 2 Weibo, 3 QQ, 7 WeChat.
 */
public class AuthRoutes {

    static final int FREE_CODES = 3;
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000;
    static final int NAME_MAX_LENGTH = 10;

    private static class IssuedCode {
        final String code;
        final long expiresAt;

        IssuedCode(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    private final Store store;
    private final Map<String, IssuedCode> codes = new HashMap<>();
    private final Map<String, Integer> codeCounts = new HashMap<>();
    private final Map<String, String> imageCodes = new HashMap<>();
    /** Where sent codes are also printed, as the text message would show them; none in tests. */
    PrintStream smsLog;

    AuthRoutes(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.post("/code", this::sendCode);
        router.get("/code/img", this::newImageCode);
        router.post("/tokens", this::login);
        router.put("/tokens/{refreshToken}", this::refresh);
        router.delete("/tokens/{token}", this::logout);
        router.post("/tokens/web", this::webToken);
        router.post("/guest", this::guestLogin);
        router.post("/users", this::registerUser);
        router.get("/users", call -> store.user(call).toUserInfo(store));
        router.put("/users", this::updateUser);
        router.post("/sns", this::snsSignIn);
        router.put("/sns", this::snsBind);
        router.delete("/sns/{channel}", this::snsUnbind);
    }

    String lastCode(String phone) {
        IssuedCode issued = codes.get(phone);
        return issued == null ? null : issued.code;
    }

    String imageCode(String id) {
        return imageCodes.get(id);
    }

    // ----- codes

    private Object sendCode(Call call) {
        String phone = call.required("phone");
        int type = call.integer("type") == null ? 0 : call.integer("type");
        int count = codeCounts.getOrDefault(phone, 0);
        if (count >= FREE_CODES) {
            String imgId = call.string("imgCodeId");
            String expected = imgId == null ? null : imageCodes.remove(imgId);
            if (expected == null) {
                throw new ApiError(ApiError.IMAGE_CODE_NEEDED, "请输入图片验证码");
            }
            if (!expected.equalsIgnoreCase(String.valueOf(call.string("imgCode")))) {
                throw new ApiError(ApiError.IMAGE_CODE_NEEDED, "图片验证码错误");
            }
        }
        Account owner = store.accountByPhone(phone);
        if (type == 1 && owner == null) {
            throw new ApiError(ApiError.PHONE_UNKNOWN, "该手机号未注册");
        }
        if (type != 1 && owner != null) {
            throw new ApiError(ApiError.PHONE_TAKEN, "该手机号已注册");
        }
        String code = digits(4); // the app takes 4-digit codes (account part)
        codes.put(phone, new IssuedCode(code, System.currentTimeMillis() + CODE_LIFETIME_MS));
        codeCounts.put(phone, count + 1);
        if (smsLog != null) {
            smsLog.println("verification code for " + phone + ": " + code);
        }
        return null;
    }

    /** Refuses with WRONG_CODE unless code is the unexpired one last sent to phone; uses it up. */
    private void checkCode(String phone, String code) {
        IssuedCode issued = phone == null ? null : codes.get(phone);
        if (issued == null || code == null || !issued.code.equals(code)
                || issued.expiresAt < System.currentTimeMillis()) {
            throw new ApiError(ApiError.WRONG_CODE, "验证码错误");
        }
        codes.remove(phone);
    }

    /** A new image code: its id and its picture (Base64 PNG); the digits stay here. */
    private Object newImageCode(Call call) {
        String id = store.newToken();
        String code = digits(4);
        imageCodes.put(id, code);
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("img", Base64.getEncoder().encodeToString(CodeImage.png(code, store.random)));
        return json;
    }

    private String digits(int count) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < count; i++) {
            code.append(store.random.nextInt(10));
        }
        return code.toString();
    }

    // ----- tokens

    private Object login(Call call) {
        Account account = store.accountByPhone(call.required("phone"));
        if (account == null) {
            throw new ApiError(ApiError.PHONE_UNKNOWN, "该手机号未注册");
        }
        if (account.pwd == null || !account.pwd.equals(call.string("pwd"))) {
            throw new ApiError(ApiError.WRONG_PASSWORD, "密码错误");
        }
        rememberDevice(account, call);
        return store.tokenJson(store.openSession(account));
    }

    private Object refresh(Call call) {
        Store.Session old = store.sessionByRefreshToken(call.pathParam("refreshToken"));
        if (old == null) {
            throw new ApiError(ApiError.REFRESH_TOKEN_INVALID, "登录已失效，请重新登录");
        }
        store.closeSession(old);
        return store.tokenJson(store.openSession(old.account));
    }

    /** Ends the session whose token or refresh token is in the path. */
    private Object logout(Call call) {
        String value = call.pathParam("token");
        Store.Session session = store.sessionByRefreshToken(value);
        if (session == null) {
            session = store.session(call);
        }
        if (session == null) {
            throw new ApiError(ApiError.TOKEN_INVALID, "请先登录");
        }
        store.closeSession(session);
        return null;
    }

    /** A further session of the signed-in account, for the app's web pages. */
    private Object webToken(Call call) {
        return store.tokenJson(store.openSession(store.user(call)));
    }

    /** One guest account per device (its UDID). */
    private Object guestLogin(Call call) {
        JsonObject device = call.object("device");
        String udid = Call.string(device, "UDID");
        if (udid == null) {
            throw new ApiError(ApiError.BAD_REQUEST, "缺少设备信息");
        }
        Account guest = null;
        for (Account account : store.accounts()) {
            if (account.guest && udid.equals(Call.string(account.device, "UDID"))) {
                guest = account;
            }
        }
        if (guest == null) {
            guest = store.newAccount();
            guest.guest = true;
            guest.name = "游客" + guest.id;
        }
        guest.device = device;
        return store.tokenJson(store.openSession(guest));
    }

    // ----- users

    private Object registerUser(Call call) {
        String phone = call.required("phone");
        String pwd = call.required("pwd");
        if (store.accountByPhone(phone) != null) {
            throw new ApiError(ApiError.PHONE_TAKEN, "该手机号已注册");
        }
        checkCode(phone, call.string("code"));
        Account account = store.newAccount();
        account.phone = phone;
        account.pwd = pwd;
        account.name = "用户" + account.id;
        rememberDevice(account, call);
        return store.tokenJson(store.openSession(account));
    }

    /**
     * action 1: bind phone + password to the signed-in account (code sent with type 2); action 2:
     * set the password of the phone's account (code sent with type 1; no token needed, for a
     * forgotten password); otherwise: change the profile fields present in the body.
     */
    private Object updateUser(Call call) {
        Integer action = call.integer("action");
        if (action != null && action == 2) {
            String phone = call.required("phone");
            Account account = store.accountByPhone(phone);
            if (account == null) {
                throw new ApiError(ApiError.PHONE_UNKNOWN, "该手机号未注册");
            }
            checkCode(phone, call.string("code"));
            account.pwd = call.required("pwd");
            return null;
        }
        Account account = store.user(call);
        if (action != null && action == 1) {
            String phone = call.required("phone");
            String pwd = call.required("pwd");
            Account owner = store.accountByPhone(phone);
            if (owner != null && owner != account) {
                throw new ApiError(ApiError.PHONE_TAKEN, "该手机号已绑定其他账号");
            }
            if (call.string("name") != null) {
                checkName(call.string("name"), account);
            }
            checkCode(phone, call.string("code"));
            account.phone = phone;
            account.pwd = pwd;
            account.guest = false;
        }
        if (call.string("name") != null) {
            account.name = checkName(call.string("name"), account);
        }
        if (call.body().has("avatar")) {
            account.avatar = call.string("avatar");
        }
        if (call.body().has("cover")) {
            account.cover = call.string("cover");
        }
        if (call.body().has("sign")) {
            account.sign = call.string("sign");
        }
        if (call.integer("gender") != null) {
            account.gender = call.integer("gender");
        }
        if (call.integer("province") != null && call.integer("city") != null) {
            account.provinceValue = call.integer("province");
            account.cityValue = call.integer("city");
        }
        return null;
    }

    /** The trimmed name when it is 1..10 characters and no other account has it. */
    private String checkName(String name, Account self) {
        String trimmed = name.trim();
        if (trimmed.isEmpty() || trimmed.length() > NAME_MAX_LENGTH) {
            throw new ApiError(ApiError.NAME_INVALID, "昵称需为1到" + NAME_MAX_LENGTH + "个字");
        }
        Account owner = store.accountByName(trimmed);
        if (owner != null && owner != self) {
            throw new ApiError(ApiError.NAME_TAKEN, "该昵称已被使用");
        }
        return trimmed;
    }

    private void rememberDevice(Account account, Call call) {
        if (call.object("device") != null) {
            account.device = call.object("device");
        }
    }

    // ----- social accounts

    /** Signs in the account bound to the social identity, or signs one up with its name. */
    private Object snsSignIn(Call call) {
        int channel = requiredChannel(call);
        String openId = call.required("openId");
        Account account = store.accountBySns(channel, openId);
        if (account == null) {
            String name = call.string("name");
            name = checkName(name == null ? "" : name, null);
            account = store.newAccount();
            account.name = name;
            account.avatar = call.string("avatar");
            account.sns.put(channel, openId);
        }
        account.setSnsExpireTime(channel, call.string("expireTime"));
        rememberDevice(account, call);
        return store.tokenJson(store.openSession(account));
    }

    private Object snsBind(Call call) {
        Account account = store.user(call);
        int channel = requiredChannel(call);
        String openId = call.required("openId");
        Account owner = store.accountBySns(channel, openId);
        if (owner != null && owner != account) {
            throw new ApiError(ApiError.SNS_TAKEN, "该账号已绑定其他用户");
        }
        account.sns.put(channel, openId);
        account.setSnsExpireTime(channel, call.string("expireTime"));
        return null;
    }

    private Object snsUnbind(Call call) {
        Account account = store.user(call);
        Integer channel;
        try {
            channel = Integer.valueOf(call.pathParam("channel"));
        } catch (NumberFormatException e) {
            throw new ApiError(ApiError.BAD_REQUEST, "参数错误: channel");
        }
        if (account.sns.remove(channel) == null) {
            throw new ApiError(ApiError.NOT_FOUND, "未绑定该账号");
        }
        return null;
    }

    private int requiredChannel(Call call) {
        Integer channel = call.integer("channel");
        if (channel == null) {
            throw new ApiError(ApiError.BAD_REQUEST, "缺少参数: channel");
        }
        return channel;
    }
}
