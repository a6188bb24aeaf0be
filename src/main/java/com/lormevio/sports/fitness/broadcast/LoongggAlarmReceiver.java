/*
 * Handles the daily reminder alarm. On each broadcast it books the next alarm and posts a training
 * reminder that opens HomeActivity. The reminder text is one of seven messages, picked by
 * TimeHelper's weekday index. On Android O and later it creates a notification channel whose id is
 * the package name before posting.
 */
package com.lormevio.sports.fitness.broadcast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.HomeActivity;
import com.lormevio.sports.fitness.helper.AlarmScheduler;
import com.pelrorex.tryfits.common.net.TimeHelper;
import com.pelrorex.tryfits.common.utils.DensityUtils;

public class LoongggAlarmReceiver extends BroadcastReceiver {
    /**
     * AlarmScheduler puts this action, together with this class as the component, on the
     * PendingIntent it books.
     */
    public static final String ALARM_ACTION = "com.pelrorex.tryfits.alarm";

    /**
     * Every post uses this same id, so a new reminder replaces one still showing. The id also
     * serves as the request code of the content PendingIntent.
     */
    private final int notificationId = 1001;

    private final String title = "Try";
    /**
     * Seven entries, for indexes 0 to 6. TimeHelper.getWeekdayIndex() must return a value in that
     * range, or the lookup throws.
     */
    private final String[] messages = new String[]{
            "总结一下本周的训练成果，再练一组吧。", //
            "新的一周开始了，快来训练一下吧。", //
            "虽然很辛苦，但是今天不要放弃训练哦。", //
            "这周已经过去一半了，快来训练庆祝一下吧。", //
            "练起来，只有汗水才是你的解药。", //
            "今天是周五，可别忘了你和Try还有一个约会哦。",
            "休息日还能坚持训练，你已经把其他人甩在后面了。",};

    /**
     * 1000 × 60 × 60 = 3,600,000 ms per hour, times 24 = 86,400,000 ms, which is one day.
     */
    private final long intervalMillis = (long) (1000 * 60 * 60) * 24;

    @Override
    public void onReceive(Context context, Intent intent) {
        long period = System.currentTimeMillis();

        // From KitKat on, AlarmScheduler sets a one-shot exact alarm, so each delivery must book
        // the next one, one day after now. Older versions use a repeating alarm and skip this
        // step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AlarmScheduler.scheduleDailyAlarm(context, period, intervalMillis);
        }

        // 通知内容
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        Intent resultIntent = new Intent(context, HomeActivity.class);
        resultIntent.setComponent(new ComponentName(context, HomeActivity.class));
        String channelId = context.getPackageName();

        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with request code 1001 and replaces
        // its extras.
        PendingIntent resultPending = PendingIntent.getActivity(context, notificationId, resultIntent, flags);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(messages[TimeHelper.getWeekdayIndex()]).setBigContentTitle(title);

        Notification notification = new NotificationCompat.Builder(context, channelId) //
                .setContentTitle(title) //
                .setContentText(messages[TimeHelper.getWeekdayIndex()]) //
                .setContentIntent(resultPending) //
                .setDefaults(Notification.DEFAULT_SOUND) //
                .setSmallIcon(R.drawable.logo) //
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo)) //
                .setAutoCancel(true) //
                .setStyle(bigTextStyle) //
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no NotificationManager nothing is posted, but the next alarm is already booked.
        if (notificationManager == null) {
            return;
        }

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The display name is the package name plus the hash code of the app identity.
            String name = channelId + "." + DensityUtils.getAppIdentity(context).hashCode();
            int importance = NotificationManager.IMPORTANCE_HIGH;

            notificationManager.createNotificationChannel(new NotificationChannel(channelId, name, importance));
        }

        notificationManager.notify(notificationId, notification);
    }
}
