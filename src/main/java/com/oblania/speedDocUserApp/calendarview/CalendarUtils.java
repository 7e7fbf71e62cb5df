/*
 * Month arithmetic that builds a fresh, cleared Calendar on every call, so calls share no state.
 */
package com.oblania.speedDocUserApp.calendarview;

import java.util.Calendar;

/**
 * MonthDateView 用到的月份计算。month0 与 Calendar.MONTH 一样从 0 开始。
 */
public class CalendarUtils {

    private CalendarUtils() {
    }

    /**
     * 某年某月的天数
     */
    public static int getMonthDays(int year, int month0) {
        Calendar calendar = Calendar.getInstance();
        // Clearing drops the current time fields, so only the given year, month and day 1 count.
        // For example, February of a leap year gives 29.
        calendar.clear();
        calendar.set(year, month0, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 某年某月1号是星期几：1 = 星期日 … 7 = 星期六（Calendar.DAY_OF_WEEK）
     */
    public static int getFirstDayOfWeek(int year, int month0) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month0, 1);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
}
