/*
 * Copies the hour of day (0-23) and the minute from a Calendar at construction; later changes to
 * that Calendar are not seen.
 */
package com.brinevan.ptgpsvm.widget.wheel;

import java.util.Calendar;

/**
 * 滚轮用的时刻
 */
public class WheelCalendar {
    public int hour;
    public int minute;

    public WheelCalendar(Calendar calendar) {
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
    }
}
