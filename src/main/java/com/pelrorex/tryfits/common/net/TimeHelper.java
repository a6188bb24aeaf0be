package com.pelrorex.tryfits.common.net;

import java.util.Calendar;

/**
 * Today's place in the week.
 */
public class TimeHelper {

    /**
     * 0 for Sunday to 6 for Saturday.
     */
    public static int getWeekdayIndex() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }
}
