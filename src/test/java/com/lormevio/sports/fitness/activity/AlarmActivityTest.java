/*
 * Tests the daily reminder from two sides. One test works the AlarmActivity switch and time picker
 * and reads the preferences and the alarms recorded by the shadow AlarmManager. The other calls
 * LoongggAlarmReceiver directly and checks the notification it posts and the alarm it schedules
 * next. Both share the application context. SpUtils.instance is cleared before and after each test
 * so no preference store crosses between tests, and the controller is torn down only if one was
 * built.
 */
package com.lormevio.sports.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.broadcast.LoongggAlarmReceiver;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;
import com.pelrorex.tryfits.common.utils.SpUtils;
import com.pelrorex.tryfits.common.utils.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * The daily reminder: switched on it is armed, a new time re-arms it, switched off it is cancelled
 * for real; when it fires, the receiver posts the reminder, which opens Home, and arms the next day.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {

    /**
     * The application context reaches the alarm and notification services and the PreferenceUtils2
     * store.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<AlarmActivity> controller;

    /** The preference store of an earlier test's application is neither read nor left behind. */
    @Before
    public void setUp() {
        SpUtils.instance = null;
    }

    @After
    public void tearDown() {
        // The receiver test never builds the activity, so the controller can be null here.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        SpUtils.instance = null;
    }

    /**
     * The shadow records every alarm set or cancelled through the AlarmManager, which lets the
     * tests inspect the schedule.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void switchingOnArmsTheReminderANewTimeMovesItAndSwitchingOffCancelsIt() {
        controller = Robolectric.buildActivity(AlarmActivity.class).setup();
        AlarmActivity activity = controller.get();
        CheckBox open = activity.findViewById(R.id.isOpenCB);
        assertFalse(open.isChecked());
        // On a fresh install the box is unchecked and nothing is scheduled.
        assertNull(alarms().getNextScheduledAlarm());

        open.performClick();
        assertTrue(PreferenceUtils2.getInstance(context).getBoolean(AlarmActivity.ALARM_IS_OPEN, false));
        ShadowAlarmManager.ScheduledAlarm armed = alarms().getNextScheduledAlarm();
        // The armed alarm's PendingIntent must target LoongggAlarmReceiver, the class exercised by
        // the second test.
        assertEquals(LoongggAlarmReceiver.class.getName(),
                shadowOf(armed.operation).getSavedIntent().getComponent().getClassName());

        // Tapping the setting row opens a TimePickerDialog. It is fetched as the latest shown
        // dialog and answered with 06:45.
        activity.findViewById(R.id.settingParentView).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected stored value comes from TimeUtils.toMillis(6, 45), the helper the code
        // under test is checked against.
        long chosen = TimeUtils.toMillis(6, 45);
        assertEquals(chosen, PreferenceUtils2.getInstance(context).getLong(AlarmActivity.ALARM_TIME_KEY, 0));
        assertEquals("06:45", ((TextView) activity.findViewById(R.id.alarmTimeTv)).getText().toString());
        long at = alarms().getNextScheduledAlarm().triggerAtTime;
        // The trigger may sit whole days away from the stored time but no other amount. It must
        // also fall within the next 24 hours, allowing one second of slack. For example, a stored
        // 06:45 in the past must be moved forward by a whole number of days until it lands in that
        // window.
        assertEquals(0, (at - chosen) % DateUtils.DAY_IN_MILLIS);
        assertTrue(at > System.currentTimeMillis() - 1000 && at <= System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);

        open.performClick();
        assertFalse(PreferenceUtils2.getInstance(context).getBoolean(AlarmActivity.ALARM_IS_OPEN, true));
        // Switching off clears the flag and also leaves no scheduled alarm at all.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void theFiredReminderPostsTheNotificationThatOpensHomeAndArmsTomorrow() {
        // This time is taken before firing, so the next alarm can be required to come at least a
        // full day later.
        long before = System.currentTimeMillis();
        new LoongggAlarmReceiver().onReceive(context, new Intent(LoongggAlarmReceiver.ALARM_ACTION));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification has the title Try. Its content intent opens HomeActivity.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Try", shadowOf(notification).getContentTitle().toString());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        long next = alarms().getNextScheduledAlarm().triggerAtTime;
        // The next alarm must fall between one day after the start of the test and one day after
        // now.
        assertTrue(next >= before + DateUtils.DAY_IN_MILLIS && next <= System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);
    }
}
