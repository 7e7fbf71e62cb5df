/*
 * Reads parts of the current date and time from a Calendar created for the Chinese locale, in the
 * device's default time zone. Month is given as 1 to 12, and the string forms are padded with a
 * zero to two digits. Every getter builds a new Calendar, so values read through separate calls
 * can come from different moments, for example on either side of midnight.
 */
package com.oblania.speedDocUserApp.util;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static Calendar getCalendar() {
        // Calendar.getInstance already holds the current time, and setTime sets it again to a
        // fresh Date.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        Date date = new Date();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * 获取年份
     */
    public static int getYear() {
        return getCalendar().get(Calendar.YEAR);
    }

    /**
     * 获取月份
     */
    public static int getMonth() {
        // Calendar.MONTH counts from 0, so January is read as 0 and returned as 1.
        return getCalendar().get(Calendar.MONTH) + 1;
    }

    public static String getMonthString() {
        int month = getCalendar().get(Calendar.MONTH) + 1;
        // Example: March gives 3, which is returned as "03". October gives 10, which is returned
        // as "10".
        if (month < 10) {
            return "0" + month;
        } else {
            return "" + month;
        }
    }

    /**
     * 获取日
     */
    public static int getDay() {
        return getCalendar().get(Calendar.DAY_OF_MONTH);
    }

    public static String getDayString() {
        int day = getCalendar().get(Calendar.DAY_OF_MONTH);
        if (day < 10) {
            return "0" + day;
        } else {
            return "" + day;
        }
    }

    /**
     * 获取小时
     */
    public static int getHour() {
        // HOUR_OF_DAY uses the 24-hour clock, from 0 to 23.
        return getCalendar().get(Calendar.HOUR_OF_DAY);
    }

    /**
     * 获取分钟
     */
    public static int getMinute() {
        return getCalendar().get(Calendar.MINUTE);
    }

    public static String getHourString() {
        int hour = getCalendar().get(Calendar.HOUR_OF_DAY);
        // This uses the same padding as the other getters with the test reversed: 9 becomes "09"
        // and 14 stays "14".
        if (hour >= 10) {
            return "" + hour;
        } else {
            return "0" + hour;
        }
    }

    public static String getMinuteString() {
        int minute = getCalendar().get(Calendar.MINUTE);
        if (minute < 10) {
            return "0" + minute;
        } else {
            return "" + minute;
        }
    }

}
