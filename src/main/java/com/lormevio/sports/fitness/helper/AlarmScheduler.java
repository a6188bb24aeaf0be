/*
 * Books and cancels the daily reminder alarm that fires LoongggAlarmReceiver. Both methods build
 * the same Intent (action, package, component) with the same request code. This matters because
 * cancel only finds an alarm whose PendingIntent matches. From KitKat on, one exact one-shot alarm
 * is set and the receiver books the next one; before KitKat a repeating daily alarm is set.
 */
package com.lormevio.sports.fitness.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lormevio.sports.fitness.broadcast.LoongggAlarmReceiver;

public class AlarmScheduler {
    public static final int ALARM_REQUEST_CODE = 1000;

    public static final int SECONDARY_REQUEST_CODE = 2000;

    /**
     * The Intent and request code here must stay identical to those in scheduleDailyAlarm.
     */
    public static void cancelDailyAlarm(Context context) {
        Intent intent = new Intent(LoongggAlarmReceiver.ALARM_ACTION);
        intent.setPackage(context.getPackageName());
        intent.setComponent(new ComponentName(context, LoongggAlarmReceiver.class));
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent, //
                PendingIntent.FLAG_CANCEL_CURRENT);

        final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(alarmIntent);
    }

    public static void scheduleDailyAlarm(Context context, long period, long intervalMillis) {
        final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(LoongggAlarmReceiver.ALARM_ACTION);
            intent.setPackage(context.getPackageName());
            intent.setComponent(new ComponentName(context, LoongggAlarmReceiver.class));

            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent, //
                    PendingIntent.FLAG_CANCEL_CURRENT);

            // The alarm fires once at period + intervalMillis. For example, period = now and
            // intervalMillis = 86,400,000 gives exactly one day from now.
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, period + intervalMillis, alarmIntent);
        } else {
            Intent intent = new Intent(LoongggAlarmReceiver.ALARM_ACTION);
            intent.setPackage(context.getPackageName());
            intent.setComponent(new ComponentName(context, LoongggAlarmReceiver.class));

            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent, //
                    PendingIntent.FLAG_CANCEL_CURRENT);

            // repeats once a day
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, period + intervalMillis, 86400000L, alarmIntent);
        }
    }
}
