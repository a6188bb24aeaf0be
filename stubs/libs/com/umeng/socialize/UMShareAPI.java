package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Umeng's share and sign-in entry point, which can't be had here. No platform app is
 * opened and nothing leaves the device:
 * - getPlatformInfo hands its listener this device's identity on the platform (the same device
 *   always gets the same open id there), so the app's own social sign-up and bind run against the
 *   API replacement;
 * - ShareAction reports every share as done.
 * Answers arrive on the main thread after the call returns, as they would from a platform app.
 */
public class UMShareAPI {

    /** The action code Umeng gives a user-info request. */
    private static final int ACTION_GET_PROFILE = 2;
    private static final long TOKEN_LIFETIME_MS = 90L * 24 * 60 * 60 * 1000;
    private static final int AVATAR_SIZE = 96;
    private static final String PREFS = "umeng_social_stand_in";
    private static final String KEY_INSTALLATION = "installation_id";

    private static UMShareAPI instance;
    private static Handler handler;

    /** The context of the latest get(): release() drops the answers still pending for it. */
    private WeakReference<Context> caller = new WeakReference<>(null);

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        instance.caller = new WeakReference<>(context);
        return instance;
    }

    /**
     * No authorisation screen is shown, so the settings change nothing.
     */
    public void setShareConfig(UMShareConfig config) {
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> identity = identity(activity.getApplicationContext(), platform);
        listener.onStart(platform);
        post(activity, new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_GET_PROFILE, identity);
            }
        });
    }

    /**
     * No platform app is ever opened, so no activity result belongs to the stand-in.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
        Context context = caller.get();
        if (context != null) {
            handler().removeCallbacksAndMessages(context);
        }
    }

    /**
     * Runs the answer on the main thread, tagged with the activity that asked.
     */
    static void post(Object token, Runnable answer) {
        handler().postAtTime(answer, token, android.os.SystemClock.uptimeMillis());
    }

    private static synchronized Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * The keys the platforms answer with: the open id (also as uid, Weibo's name for it), a fresh
     * access token and its expiry time in ms, a nickname and an avatar address.
     */
    private static Map<String, String> identity(Context context, SHARE_MEDIA platform) {
        String openId = sha256(platform.name() + ":" + deviceKey(context) + ":" + context.getPackageName())
                .substring(0, 32);
        long now = System.currentTimeMillis();
        Map<String, String> data = new HashMap<>();
        data.put("openid", openId);
        data.put("uid", openId);
        data.put("accessToken", sha256("access:" + openId + ":" + now));
        data.put("expiration", String.valueOf(now + TOKEN_LIFETIME_MS));
        data.put("name", platformUserName(platform) + openId.substring(0, 6));
        String avatar = avatarUrl(context, openId);
        data.put("iconurl", avatar);
        data.put("profile_image_url", avatar);
        return data;
    }

    private static String platformUserName(SHARE_MEDIA platform) {
        switch (platform) {
            case QQ:
                return "QQ用户";
            case SINA:
                return "微博用户";
            default:
                return "微信用户";
        }
    }

    /**
     * The device's Android id, or where it has none, an id made once for this installation.
     */
    private static String deviceKey(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String installationId = preferences.getString(KEY_INSTALLATION, null);
        if (installationId == null) {
            installationId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_INSTALLATION, installationId).apply();
        }
        return installationId;
    }

    /**
     * A one-colour picture, its colour taken from the open id, written once to the app's files; its
     * file address is the avatar url, so showing it needs no network. Null if it can't be written.
     */
    private static String avatarUrl(Context context, String openId) {
        File file = new File(context.getFilesDir(), "social_avatar_" + openId + ".png");
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(AVATAR_SIZE, AVATAR_SIZE, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF000000 | Integer.parseInt(openId.substring(0, 6), 16));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                return null;
            } finally {
                bitmap.recycle();
            }
        }
        return Uri.fromFile(file).toString();
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
