/*
 * Formats a past timestamp as a relative label: a moment, then minutes, hours or days within the
 * last week, then month and day in the current year, else year and month.
 */
package com.lanmera.util;

import android.content.Context;

import com.lanmera.migo.R;

import java.util.Calendar;

public final class TimeFormatter {
    public static String formatRelativeTime(Context context, long timeStamp) {
        long difference = System.currentTimeMillis() - timeStamp;
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTimeInMillis(timeStamp);
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int targetYear = targetCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based
        int targetMonth = targetCalendar.get(Calendar.MONTH) + 1;
        int targetDay = targetCalendar.get(Calendar.DAY_OF_MONTH);
        // A future timestamp gives a negative difference and lands in this first branch.
        if (difference < 60 * 1000) {
            return context.getString(R.string.moment_str);
        } else if (difference >= 60 * 1000 && difference < 60 * 60 * 1000) {
            // The int cast is exact because the difference is under an hour; 150,000 ms gives 2
            // minutes, rounded down.
            int minute = (int) difference / (60 * 1000);
            return String.format(context.getString(R.string.minute_str), minute);
        } else if (difference >= 60 * 60 * 1000 && difference < 24 * 60 * 60 * 1000) {
            int hour = (int) difference / (60 * 60 * 1000);
            return String.format(context.getString(R.string.hour_str), hour);
        } else if (difference >= 24 * 60 * 60 * 1000 && difference < 7 * 24 * 60 * 60 * 1000) {
            int day = (int) (difference / (24 * 3600 * 1000));
            return String.format(context.getString(R.string.day_str), day);
        } else if (currentYear == targetYear) {
            // Month and day are zero-padded to two digits and joined by a spaced hyphen, so March
            // 5 becomes "03 - 05".
            return (targetMonth > 9 ? targetMonth + "" : "0" + targetMonth) + " - " + (targetDay > 9 ? targetDay + "" : "0" + targetDay);
        } else {
            // Only the calendar year is compared, so eight days ago across a new year shows the
            // previous year and its month.
            return targetCalendar.get(Calendar.YEAR) + " - " + (targetMonth > 9 ? targetMonth + "" : "0" + targetMonth);
        }
    }
}
