package com.lormevio.sports.fitness.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * Keeps a run recording while the screen is off: tells how this phone lets an app run in the
 * background, and opens that setting.
 */
public class RunSafetyHelper {

    /**
     * The steps for this phone's maker.
     */
    public static String getMethodText(Context context) {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        if (maker.contains("huawei") || maker.contains("honor")) {
            return "设置 > 电池 > 启动管理：关闭本应用的自动管理，允许自启动、关联启动和后台活动。";
        } else if (maker.contains("xiaomi")) {
            return "设置 > 应用设置 > 授权管理 > 自启动管理：允许本应用；省电策略选择无限制。";
        } else if (maker.contains("oppo") || maker.contains("vivo")) {
            return "设置 > 电池 > 后台耗电管理：允许本应用后台运行，并在自启动管理中允许本应用。";
        }
        return "设置 > 电池 > 电池优化：选择本应用并设为不优化，跑步时允许后台运行。";
    }

    /**
     * Opens the battery optimisation list, or this app's details where the phone has none.
     */
    public static void openSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }
}
