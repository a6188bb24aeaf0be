/*
 * Wraps the platform dialog, always in 24-hour mode, behind a simpler listener that receives only
 * hour and minute. The listener can be set after construction because the platform is handed a
 * Forwarder at construction, and the Forwarder's listener field is filled in later.
 */
package com.lormevio.sports.fitness.widget.dialog;

import android.content.Context;
import android.widget.TimePicker;

/**
 * The system time picker (24-hour) that reports the chosen time to a listener set after it is
 * made.
 */
public class TimePickerDialog extends android.app.TimePickerDialog {

    private final Forwarder forwarder;

    public TimePickerDialog(Context context, int hourOfDay, int minute) {
        // The Forwarder has to exist before super runs, so it is made here and passed through the
        // private constructor.
        this(context, new Forwarder(), hourOfDay, minute);
    }

    private TimePickerDialog(Context context, Forwarder forwarder, int hourOfDay, int minute) {
        super(context, forwarder, hourOfDay, minute, true);
        this.forwarder = forwarder;
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        forwarder.listener = listener;
    }

    public interface OnTimeSetListener {
        void onTimeSet(int hourOfDay, int minute);
    }

    private static class Forwarder implements android.app.TimePickerDialog.OnTimeSetListener {
        OnTimeSetListener listener;

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // With no listener set, the chosen time is dropped.
            if (listener != null) {
                listener.onTimeSet(hourOfDay, minute);
            }
        }
    }
}
