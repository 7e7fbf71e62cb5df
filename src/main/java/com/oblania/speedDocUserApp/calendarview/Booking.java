/*
 * Marks one calendar day with a booking state for MonthDateView. The month is compared there
 * against the view's 0-based month plus one, so it is 1-based. row and column start at 0 and are
 * written by MonthDateView when it draws the day; taps are matched against them.
 */
package com.oblania.speedDocUserApp.calendarview;

import com.oblania.speedDocUserApp.bean.DoctorDetailsBean;


public class Booking {

    public int year;
    public int month;
    public int day;
    public int state;
    public DoctorDetailsBean.DayDate dayDate;
    public int row;
    public int column;

    public Booking() {
    }

    public Booking(int year, int month, int day, int state) {

        this.year = year;
        this.month = month;
        this.day = day;
        this.state = state;
    }

    /**
     * Integer.parseInt throws NumberFormatException for empty or non-numeric parts.
     */
    public Booking(String year, String month, String day, int state) {

        this.year = Integer.parseInt(year);
        this.month = Integer.parseInt(month);
        this.day = Integer.parseInt(day);
        this.state = state;
    }

    /**
     * Codes are compared with Booking.state; MonthDateView draws a ring for codes 1 to 5 and
     * nothing for RELAX.
     */
    public enum BookingState {


        RELAX(0),
        NETWORK_BOOKING(1),
        BELOW_TO_LINE_BOOKING(2),
        STOP_BOOKING(3),
        NETWORK_AND_BELOW_TO_LINEBOOKING(4),
        ALL(5);


        private final int code;

        BookingState(int code) {

            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
    @Override
    public String toString() {
        return "Booking{" +
                "year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", state=" + state +
                ", row=" + row +
                ", column=" + column +
                ", dayDate=" + dayDate +
                '}';
    }
}
