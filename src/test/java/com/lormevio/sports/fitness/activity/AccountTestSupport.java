package com.lormevio.sports.fitness.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.pelrorex.tryfits.common.utils.PasswordEncryptor;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apiserver.Account;

/**
 * The account screens' tests: TeamTestSupport's in-process server, the device permissions granted,
 * accounts with a phone and password, and following the screens the app opens.
 */
class AccountTestSupport extends TeamTestSupport {

    static final String PHONE = "13800000001";

    AccountTestSupport() throws Exception {
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A device has an Android id (the guest account and the device data are keyed on it).
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps the storage roots of the first test's (temporary) directories: forget them.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    Account member(String name, String phone, String password, int gender) {
        Account account = server.getStore().newAccount();
        account.name = name;
        account.phone = phone;
        account.pwd = PasswordEncryptor.encrypt(password);
        account.gender = gender;
        return account;
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(context, screen));
    }

    /** Opens the screen the app started last, once it has started it. */
    <T extends Activity> T follow(Class<T> screen) {
        return open(screen, started(screen));
    }

    /** Waits until the app starts this screen (skipping the others it starts) and returns its intent. */
    Intent started(Class<?> screen) {
        final Intent[] found = {null};
        waitFor("no " + screen.getSimpleName(), () -> {
            Intent next;
            while (found[0] == null && (next = shadowOf((Application) context).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** TeamTestSupport.waitFor, naming what was awaited and the last toast when it times out. */
    static void waitFor(String what, java.util.function.BooleanSupplier condition) {
        try {
            TeamTestSupport.waitFor(condition);
        } catch (AssertionError e) {
            throw new AssertionError(what + "; last toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** What the platform tells this device's app about its user there (open id, name, ...). */
    static Map<String, String> socialIdentity(Activity activity, SHARE_MEDIA platform) {
        final List<Map<String, String>> answer = new ArrayList<>();
        UMShareAPI.get(activity).getPlatformInfo(activity, platform, new UMAuthListener() {
            public void onStart(SHARE_MEDIA platform) {
            }

            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                answer.add(data);
            }

            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            }

            public void onCancel(SHARE_MEDIA platform, int action) {
            }
        });
        waitFor(() -> !answer.isEmpty());
        return answer.get(0);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** A tap; the main looper then runs, as between two taps (ButterKnife ignores a second tap before it). */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitForToast(String text) {
        waitFor("no toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A small picture where a camera, gallery or crop app would have written it. */
    static File picture(File dir, String name) throws IOException {
        File file = new File(dir, name);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
