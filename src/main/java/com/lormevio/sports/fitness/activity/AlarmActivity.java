/*
 * Stores a reminder switch and a time of day in PreferenceUtils2, defaulting to off at 19:30, and
 * shows the time row only while the switch is on. Turning the switch on, or picking a new time,
 * saves the value and schedules a daily alarm through AlarmScheduler; turning it off cancels that
 * alarm. The alarm is not rescheduled when the screen opens, only when the user makes a change.
 */
package com.lormevio.sports.fitness.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.helper.AlarmScheduler;
import com.lormevio.sports.fitness.widget.dialog.TimePickerDialog;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;
import com.pelrorex.tryfits.common.utils.TimeUtils;

public class AlarmActivity extends AbsMVVMBaseActivity<BaseViewModel>
{

	@BindView(R.id.settingParentView)
	View settingParentView;
	@BindView(R.id.isOpenCB)
	CheckBox isOpenCB;
	@BindView(R.id.alarmTimeTv)
	TextView alarmTimeTv;

	private boolean isOpen;
	private long alarmTime;

	/**
	 * Preference keys for the stored alarm time and switch state; being public, other classes can
	 * read the same entries.
	 */
	public static final String ALARM_TIME_KEY = "ALARM_TIME_KEY";
	public static final String ALARM_IS_OPEN = "ALARM_IS_OPEN";


	@Override
	protected void initData()
	{
		loadAlarmSettings();

		refreshViews();

		bindListeners();
	}

	private void loadAlarmSettings()
	{
		// The default is TimeUtils.toMillis(19, 30), used when no time has been saved yet.
		alarmTime = PreferenceUtils2.getInstance(this).getLong(ALARM_TIME_KEY, TimeUtils.toMillis(19, 30));

		isOpen = PreferenceUtils2.getInstance(this).getBoolean(ALARM_IS_OPEN, false);
	}

	private void refreshViews()
	{
		setTitle("推送设置");

		isOpenCB.setChecked(isOpen);

		alarmTimeTv.setText(TimeUtils.format(alarmTime));

		// The time row is hidden while reminders are off, so showTimePicker can only be reached
		// while the switch is on.
		settingParentView.setVisibility(isOpen ? View.VISIBLE : View.GONE);
	}

	private void bindListeners()
	{
		// The listener is bound after refreshViews has set the checkbox, so restoring the saved
		// state does not schedule or cancel anything.
		isOpenCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				PreferenceUtils2.getInstance(getApplicationContext()).put(ALARM_IS_OPEN, isChecked);
				settingParentView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				if (isChecked)
				{
					scheduleAlarm();
				}
				else
				{
					cancelAlarm();
				}
			}
		});

		settingParentView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showTimePicker();
			}
		});
	}

	private void showTimePicker()
	{
		TimePickerDialog timePickerDialog = new TimePickerDialog(this,
				TimeUtils.getHour(alarmTime),
				TimeUtils.getMinute(alarmTime));
		timePickerDialog.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener()
		{
			@Override
			public void onTimeSet(int hourOfDay, int minute)
			{
				alarmTime = TimeUtils.toMillis(hourOfDay, minute);
				PreferenceUtils2.getInstance(AlarmActivity.this).put(ALARM_TIME_KEY, alarmTime);
				alarmTimeTv.setText(TimeUtils.format(alarmTime));

				// A new time replaces the scheduled alarm immediately, using the freshly saved
				// value.
				scheduleAlarm();
			}
		});
		timePickerDialog.show();
	}

	private void scheduleAlarm()
	{
		long currentTimeMillis = System.currentTimeMillis();

		// The loop normalizes the delay into the range 0 to one day. For example, a difference of
		// -3 hours gains a day and becomes 21 hours, while 30 hours loses a day and becomes 6
		// hours.
		long delayTime = alarmTime - currentTimeMillis;

		// bring the delay into the range of one day
		while (delayTime < 0 || delayTime > DateUtils.DAY_IN_MILLIS)
		{
			if (delayTime < 0)
			{
				delayTime += DateUtils.DAY_IN_MILLIS;
			}
			if (delayTime > DateUtils.DAY_IN_MILLIS)
			{
				delayTime -= DateUtils.DAY_IN_MILLIS;
			}
		}

		// The current time and the normalized delay together give AlarmScheduler the first trigger
		// time for the daily repeat.
		AlarmScheduler.scheduleDailyAlarm(this, currentTimeMillis, delayTime);
	}

	private void cancelAlarm()
	{
		AlarmScheduler.cancelDailyAlarm(this);
	}

	public static void start(Activity mActivity)
	{
		Intent intent = new Intent(mActivity, AlarmActivity.class);

		mActivity.startActivity(intent);
	}

	@Override
	protected BaseViewModel createViewModel()
	{
		// This screen has no view model; all its state is kept in fields and preferences.
		return null;
	}

	@Override
	protected String getPageTitle()
	{
		return "推送设置页";
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_alarm_setting_main_layout;
	}
}
