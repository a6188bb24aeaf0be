package com.pelrorex.tryfits.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Times are milliseconds since the epoch, in the device's time zone.
 */
public class TimeUtils {

    /**
     * Today at hour:minute.
     */
    public static long toMillis(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String format(long time) {
        return format(time, "HH:mm");
    }

    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static int getHour(long time) {
        return field(time, Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(long time) {
        return field(time, Calendar.MINUTE);
    }

    private static int field(long time, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(field);
    }

    public static boolean isToday(long time) {
        return format(time, "yyyyMMdd").equals(format(System.currentTimeMillis(), "yyyyMMdd"));
    }

    /**
     * How long ago, for posts and a user's latest training: "刚刚", minutes, hours, then the date;
     * "-" for none (0).
     */
    public static String formatTime(long time) {
        if (time <= 0) {
            return "-";
        }
        long passed = System.currentTimeMillis() - time;
        if (passed < TimeUnit.MINUTES.toMillis(1)) {
            return "刚刚";
        } else if (passed < TimeUnit.HOURS.toMillis(1)) {
            return TimeUnit.MILLISECONDS.toMinutes(passed) + "分钟前";
        } else if (passed < TimeUnit.DAYS.toMillis(1)) {
            return TimeUnit.MILLISECONDS.toHours(passed) + "小时前";
        }
        return formatDate(time);
    }

    public static String formatDate(long time) {
        return format(time, "yyyy-MM-dd");
    }

    public static String formatDateTime(long time) {
        return format(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * Seconds as "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String formatDuration(long seconds) {
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Days from the start day to the end day, both counted.
     */
    public static int getTotalDays(long start, long end) {
        return daysBetween(start, end) + 1;
    }

    /**
     * Days from the start day to today, today counted, at most the total.
     */
    public static int getPassedDays(long start, long end) {
        int passed = daysBetween(start, System.currentTimeMillis()) + 1;
        return Math.max(0, Math.min(passed, getTotalDays(start, end)));
    }

    private static int daysBetween(long from, long to) {
        return (int) Math.round((startOfDay(to) - startOfDay(from)) / (double) TimeUnit.DAYS.toMillis(1));
    }

    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Today as the server numbers days, yyyyMMdd (e.g. 20240315) (home part: Plan.date).
     */
    public static long getTodayDate() {
        return Long.parseLong(format(System.currentTimeMillis(), "yyyyMMdd"));
    }
}
