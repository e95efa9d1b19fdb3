/*
 * Formats schedule days and clock times from the project settings with Joda-Time. Two list
 * builders walk day by day from the configured start date through the end date, inclusive, and
 * yield capitalized labels. The time converters turn hour and minute values into 12-hour strings.
 * getTodaySchemeDetail gives today's index within the configured range, or -1 outside it.
 */
package com.aldadex.general.helper;

import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDateTime;

public class DateHelper {
    private static final String TAG = "DateHelper";

    public static ArrayList<String> getDayMonthDateStringsToSchedule() {
        Global appState = Global.getAppState();
        ArrayList<String> dates = new ArrayList<String>();
        SettingsList sl = appState.getSL();
        DateTime startDate = sl.getStartDateDate();
        DateTime endDate = sl.getEndDateDate();

        String defaultFormat = "EEEE, d MMM";
        String format = defaultFormat;
        // US settings put the full month name before the day number; otherwise the day number
        // comes before the abbreviated month.
        if (sl.isUseUSTimeSettings()) {
            format = "EEEE, MMMMM d";
        }
        LogHelper.debug(TAG, "startDate: " + startDate.toString(format));
        LogHelper.debug(TAG, "endDate: " + endDate.toString(format));

        // Both ends are included, so an equal start and end give one label, and a start after the
        // end gives an empty list.
        while (startDate.isBefore(endDate) || startDate.isEqual(endDate)) {
            String toPrint = startDate.toString(format);
            // Only the first character is upper-cased, which matters for locales whose day names
            // are written in lower case.
            dates.add(toPrint.substring(0, 1).toUpperCase() + toPrint.substring(1));
            startDate = startDate.plusDays(1);
        }
        return dates;
    }

    public static ArrayList<String> getDayStringsToSchedule() {
        Global appState = Global.getAppState();
        ArrayList<String> dates = new ArrayList<String>();
        SettingsList sl = appState.getSL();
        // Converting to LocalDateTime steps and compares the dates without a time zone.
        LocalDateTime startDate = new LocalDateTime(sl.getStartDateDate());
        LocalDateTime endDate = new LocalDateTime(sl.getEndDateDate());

        String format = "EEEE";
        LogHelper.debug(TAG, "startDate: " + startDate.toString(format));
        LogHelper.debug(TAG, "endDate: " + endDate.toString(format));

        while (startDate.isBefore(endDate) || startDate.isEqual(endDate)) {
            String toPrint = startDate.toString(format);
            dates.add(toPrint.substring(0, 1).toUpperCase() + toPrint.substring(1));
            startDate = startDate.plusDays(1);
        }

        return dates;
    }

    public static String convertToUSTimeFormat(int fromH, int fromM, int toH, int toM) {
        // Hours are wrapped into 0..23, so 24 becomes 0 and prints as 12:00 AM. Minutes are not
        // wrapped and must already be in 0..59, or withTime throws.
        fromH = limitTo23(fromH);
        toH = limitTo23(toH);

        DateTime startDateTime = new DateTime().withTime(fromH, fromM, 0, 0);
        DateTime endDateTime = new DateTime().withTime(toH, toM, 0, 0);

        // the start time only gets its AM/PM marker when start and end fall on different sides of noon
        String format = "h:mm";
        if ((fromH < 12) != (toH < 12)) {
            format += " a";
        }

        // Example: 9:30 to 17:00 gives "9:30 AM - 5:00 PM", while 13:00 to 15:30 gives "1:00 -
        // 3:30 PM".
        return startDateTime.toString(format) + " - " + endDateTime.toString("h:mm a");

    }

    public static String convertToUSTimeFormat(int fromH, int fromM) {
        fromH = limitTo23(fromH);

        DateTime startDateTime2 = new DateTime().withTime(fromH, fromM, 0, 0);

        // Example: hour 0 and minute 5 give "12:05 AM".
        return startDateTime2.toString("h:mm a");


    }

    public static String convertToUSDateTimeFormat(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        DateTime from = new DateTime(date.getTime());

        // The instant is shown at a fixed offset two hours ahead of UTC, not in the device zone,
        // so the same Date prints the same text on every device.
        DateTime withTimeAtStartOfDay = from.withZone(DateTimeZone.forOffsetHours(2));

        LogHelper.debug(TAG, "convertToUSDateTimeFormat: " + withTimeAtStartOfDay.toString("M/d/yy h:mm a"));
        return withTimeAtStartOfDay.toString("M/d/yy h:mm a");
    }

    public static int getTodaySchemeDetail() {
        Global appState = (Global) Global.getAppState();
        try {
            Date today = new Date();
            // Both settings dates are parsed as yyyy-MM-dd in the default zone, so each starts at
            // local midnight. A parse failure falls through to -1.
            Date start = new SimpleDateFormat("yyyy-MM-dd").parse(appState.getSL(appState.getProjectName()).getStartDate());
            Date end = new SimpleDateFormat("yyyy-MM-dd").parse(appState.getSL(appState.getProjectName()).getEndDate());
            DateTime today_ = new DateTime(today.getTime());
            DateTime start_ = new DateTime(start.getTime());
            DateTime end_ = new DateTime(end.getTime());
            DateTime from = start_.withHourOfDay(0).withMinuteOfHour(0);
            DateTime to = end_.withHourOfDay(23).withMinuteOfHour(59);
            // Both bounds are exclusive: the range runs from the start day at 00:00 to the end day
            // at 23:59. Today's index is 0 on the start day and 2 two days later; any moment
            // outside the range gives -1.
            if (today_.isAfter(from) && today_.isBefore(to)) {
                Days days = Days.daysBetween(from, today_);
                return days.getDays();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    private static int limitTo23(int toH) {
        // Wraps hours past 23, e.g. 25 becomes 1; negative values stay negative.
        return toH % 24;
    }


}
