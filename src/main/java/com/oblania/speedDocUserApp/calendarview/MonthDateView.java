/*
 * Draws one month as a grid of day numbers, 7 columns by 6 rows, and rings each day that has a
 * matching Booking, then reports taps on those days to a listener. onDraw uses the selected year
 * and month, 0-based as in Calendar, to rebuild cellDays. Through drawBookings it also writes each
 * drawn booking's row and column back into the shared bookings list. onCellClick relies on those
 * recorded positions and on cellDays, so taps respond only after a draw with the current list.
 * prevMonth, nextMonth and resetToToday change the selection and invalidate to redraw.
 */
package com.oblania.speedDocUserApp.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.oblania.speedDocUserApp.util.LogUtils;

import java.util.Calendar;
import java.util.List;



public class MonthDateView extends View {

    private static final String TAG = MonthDateView.class.getSimpleName();
    private static final int DAYS_PER_WEEK = 7;
    /**
     * Six rows always suffice: if getFirstDayOfWeek returns 7, day 31 lands at slot 30+7-1 = 36,
     * which is row 5, the last one.
     */
    private static final int WEEK_ROWS = 6;
    private  DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

    private TextView titleView;
    private TextView subtitleView;

    private int cellWidth;
    private int cellHeight;

    private int unusedCount;
    private boolean unusedFlag;
    private int selYear;
    /**
     * 0-based as from Calendar.MONTH; Booking months are compared with selMonth+1.
     */
    private int selMonth;
    private int selDay;
    /**
     * Captured once in the constructor; resetToToday returns to this date, not to the current
     * clock.
     */
    private int todayYear;
    private int todayMonth;
    private int todayDay;
    private int belowLineColor = Color.parseColor("#2DCFFF");
    private int stopColor = Color.parseColor("#A0B1B8");
    private int currentColor = Color.parseColor("#FF2D55");

    private int daySize=18;
    private int bookingCenterX;
    private int bookingCenterY;
    private int bookingRadius;

    /**
     * Day number in each grid cell from the last draw, 0 for blank cells; onCellClick checks taps
     * against it.
     */
    private int[][] cellDays;

    private Paint paint;

    private int dayColor = Color.parseColor("#000000");
    private int selectDayColor = Color.parseColor("#000000");
    private int selectBgColor = Color.parseColor("#ffffff");



    private int circleRadius = 6;
    private int circleColor = Color.parseColor("#ff0000");

    private List<Integer> daysWithThings;

    private OnDateClickListener dateClickListener;

    /**
     * Touch-down position, compared with the lift position to tell a tap from a drag.
     */
    private int downX = 0;
    private int downY = 0;

    /**
     * The caller's own list; drawBookings writes row and column into its Booking objects.
     */
    private List<Booking> bookings;

    /**
     * Maps months 1 to 12 to Chinese numerals for the title.
     */
    private ArrayMap<Integer,String> chineseNumbers;

    public interface OnDateClickListener{
        void onDateClick(Booking booking);
    }
    /**
     * Fills the numeral map, enables anti-aliasing and selects today's date.
     */
    public MonthDateView(Context context,AttributeSet attrs){
        super(context,attrs);
        chineseNumbers = new ArrayMap<Integer,String>();
        chineseNumbers.put(1,"一");
        chineseNumbers.put(2,"二");
        chineseNumbers.put(3,"三");
        chineseNumbers.put(4,"四");
        chineseNumbers.put(5,"五");
        chineseNumbers.put(6,"六");
        chineseNumbers.put(7,"七");
        chineseNumbers.put(8,"八");
        chineseNumbers.put(9,"九");
        chineseNumbers.put(10,"十");
        chineseNumbers.put(11,"十一");
        chineseNumbers.put(12,"十二");
        Calendar calendar = Calendar.getInstance();
        paint = new Paint();
        paint.setAntiAlias(true);
        todayYear = calendar.get(Calendar.YEAR);
        todayMonth = calendar.get(Calendar.MONTH);
        todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        setSelectedDate(todayYear,todayMonth,todayDay);
    }

    /**
     * Keeps the caller's list itself, not a copy. It redraws at once only when the list has
     * entries; an empty list shows at the next redraw.
     */
    public void setListBooking(List<Booking> booking){

            this.bookings = booking;
            LogUtils.info(TAG,"listDate:"+booking+"   this.listDate"+bookings);
        if (booking.size() >0){
            invalidate();
        }
    }





    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cells follow the view size on each draw, e.g. 700 by 600 px gives 100 by 100 px cells.
        updateCellSize();
        // Rebuilt every draw, so cells not used by this month read 0.
        cellDays = new int[WEEK_ROWS][DAYS_PER_WEEK];
        // daySize is in sp, e.g. 18 at scaledDensity 2 gives 36 px text.
        paint.setTextSize(daySize*displayMetrics.scaledDensity);
        int monthDaysNum = CalendarUtils.getMonthDays(selYear,selMonth);
        int monthFirstDayOfWeek = CalendarUtils.getFirstDayOfWeek(selYear,selMonth);
        Log.d("DateView",("DateView:"+selMonth+"月1号周"+monthFirstDayOfWeek));
        for (int i = 0;i<monthDaysNum;++i){
            String day = (i+1)+"";
            // Day i+1 goes to slot i+monthFirstDayOfWeek-1. With monthFirstDayOfWeek 3, day 10 (i
            // 9) takes slot 11, which is row 1, column 4.
            int col = (i+monthFirstDayOfWeek-1)% DAYS_PER_WEEK;
            int row = (i+monthFirstDayOfWeek-1)/ DAYS_PER_WEEK;
            cellDays[row][col] = (i+1);
            // Centres the text across the cell, e.g. cellWidth 100, column 4 and text 20 px wide
            // give x 440.
            int startX = (int) (cellWidth*col+(cellWidth- paint.measureText(day))/2);
            // The baseline is the cell centre minus half of ascent plus descent; ascent is
            // negative, so the glyphs end up vertically centred.
            int startY = (int) ((cellHeight*row)+cellHeight/2-(paint.ascent()+paint.descent())/2);
            // The ring is drawn first so the number paints over it.
            drawBookings(row,col,1+i,canvas);
            // drawBookings leaves the stroke width at 5.
            paint.setStrokeWidth(0);
            paint.setColor(dayColor);
            canvas.drawText(day,startX,startY,paint);
            if (titleView != null){
                // The title shows the 1-based month as a Chinese numeral, then 月, then the year.
                titleView.setText(chineseNumbers.get(selMonth+1)+"月"+" "+selYear);
            }
        }
        // Clears the colour, style and stroke set during this pass.
        paint.reset();
    }


    // Draws the booking ring for the given cell; its colour (or split arcs) depends on the booking state
    private void drawBookings(int row, int col,int day,Canvas canvas) {
        if (bookings != null){
            if (bookings.size() > 0){
                for (int i = 0;i<bookings.size();i++){
                    Booking item = bookings.get(i);
                    LogUtils.info(TAG,"booking:"+item+"   day:"+day+"   year:"+selYear+"   month:"+(selMonth+1));
                    // The booking must match the day, year and month, with the month 1-based,
                    // hence selMonth+1.
                    if (item.day == day && item.year == selYear && item.month == selMonth+1){
                        int left = cellWidth * col;
                        int top = cellHeight * row;
                        int right = cellWidth * col + cellWidth;
                        int bottom = top + cellHeight;
                        bookingCenterX = (left+right)/2;
                        bookingCenterY = (top+bottom)/2;
                        // Half the shorter cell side less 10 px keeps the ring inside the cell,
                        // e.g. 100 wide by 80 tall gives 30.
                        if (bottom - top < right - left){
                            bookingRadius = (bottom - top)/2-10;
                        }else {
                            bookingRadius = (right-left)/2-10;
                        }
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setAntiAlias(true);
                        paint.setStrokeWidth(5);
                        // Only codes 1 to 5 are drawn, and each drawn branch returns, so the first
                        // drawable match wins. A match with RELAX or an unknown code draws
                        // nothing, and the loop goes on to later bookings.
                        if (item.state == Booking.BookingState.BELOW_TO_LINE_BOOKING.getCode()){
                            paint.setColor(belowLineColor);
                            canvas.drawCircle(bookingCenterX,bookingCenterY,bookingRadius,paint);
                            // Recording the cell lets onCellClick match a later tap to this
                            // booking.
                            item.row = row;
                            item.column = col;
                            bookings.set(i,item);
                            return;
                        }else if (item.state == Booking.BookingState.NETWORK_BOOKING.getCode()){
                            paint.setColor(currentColor);
                            canvas.drawCircle(bookingCenterX,bookingCenterY,bookingRadius,paint);
                            item.row = row;
                            item.column = col;
                            bookings.set(i,item);
                            return;
                        }else if (item.state == Booking.BookingState.NETWORK_AND_BELOW_TO_LINEBOOKING.getCode()){
                            // Angles start at 3 o'clock and run clockwise, so -90 sweeping 180 is
                            // the right half and 90 sweeping 180 is the left half.
                            RectF rectF = new RectF(bookingCenterX-bookingRadius,bookingCenterY-bookingRadius,bookingCenterX+bookingRadius,bookingCenterY+bookingRadius);
                            paint.setColor(currentColor);
                            canvas.drawArc(rectF,-90,180,false,paint);
                            paint.setColor(belowLineColor);
                            canvas.drawArc(rectF,90,180,false,paint);
                            item.row = row;
                            item.column = col;
                            bookings.set(i,item);
                            return;
                        }else if (item.state == Booking.BookingState.STOP_BOOKING.getCode()){
                            paint.setColor(stopColor);
                            canvas.drawCircle(bookingCenterX,bookingCenterY,bookingRadius,paint);
                            item.row = row;
                            item.column = col;
                            bookings.set(i,item);
                            return;
                        }else if (item.state == Booking.BookingState.ALL.getCode()){
                            // Three 120-degree arcs, -90 to 30, 30 to 150 and 150 to 270, together
                            // close the ring.
                            RectF rectF = new RectF(bookingCenterX-bookingRadius,bookingCenterY-bookingRadius,bookingCenterX+bookingRadius,bookingCenterY+bookingRadius);
                            paint.setColor(belowLineColor);
                            canvas.drawArc(rectF,-90,120,false,paint);
                            paint.setColor(stopColor);
                            canvas.drawArc(rectF,30,120,false,paint);
                            paint.setColor(currentColor);
                            canvas.drawArc(rectF,150,120,false,paint);
                            item.row = row;
                            item.column = col;
                            bookings.set(i,item);
                            return;
                        }

                    }
                }
            }
        }
    }


    /**
     * Puts a dot near the top-right of the cell when day is in daysWithThings, e.g. column 2 with
     * cellWidth 100 gives x 280, and row 0 with cellHeight 80 gives y 16.
     */
    private void drawThingMark(int row,int col,int day,Canvas canvas){
        if(daysWithThings!= null && daysWithThings.size()>0 && daysWithThings.contains(day)){
            paint.setColor(circleColor);
            canvas.drawCircle((float) (col* cellWidth +cellWidth*0.8),(float)(row* cellHeight+cellHeight*0.2),circleRadius,paint);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = (int)event.getX();
                downY = (int)event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int upX = (int)event.getX();
                int upY = (int)event.getY();
                // Treat as a click only when the finger barely moved
                if(Math.abs(upX-downX)<10 && Math.abs(upY-downY)<10){
                    performClick();
                    // Hit-tests the midpoint of the down and up positions.
                    onCellClick((upX+downX)/2,(upY+downY)/2);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }
        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming so ACTION_UP arrives.
        return true;
    }


    /**
     * Integer division drops leftover pixels, e.g. width 704 gives 100 px cells with 4 px left
     * over.
     */
    private void updateCellSize(){
        cellWidth = getWidth()/DAYS_PER_WEEK;
        cellHeight = getHeight()/WEEK_ROWS;
    }

    private void setSelectedDate(int year, int month, int day){
        selYear = year;
        selMonth = month;
        selDay = day;
    }


    private void onCellClick(int x, int y){
        // Only cells whose position drawBookings recorded on a booking of this month and day
        // respond; taps on other days do nothing.
        int row = y/cellHeight;
        // Uses the cell size from the last draw, e.g. x 250 and y 130 with 100 px cells give
        // column 2, row 1.
        int col = x/cellWidth;
        if (bookings == null){
            return;
        }
        for (Booking booking : bookings) {
            LogUtils.info(TAG,"booking.row:"+booking.row+"   row:"+row+"   booking.column:"+booking.column+"   column:"+col);
            // The cellDays, year and month checks stop a position recorded in another month from
            // firing.
            if (booking.row == row && booking.column == col && booking.day == cellDays[row][col]
                    && booking.year == selYear && booking.month == selMonth+1){
                // The tapped day is selected and redrawn before the listener runs.
                setSelectedDate(selYear,selMonth,cellDays[row][col]);
                invalidate();
                // The loop stops after the first booking handed to the listener.
                if(dateClickListener!= null) {
                    dateClickListener.onDateClick(booking);
                    break;
                }
            }
        }

    }
    /**
     * January wraps to December of the previous year, keeping the day. If the day equals
     * CalendarUtils.getMonthDays for the current month, it becomes that value for the new month;
     * otherwise the day number is kept.
     */
    public void prevMonth(){

        int selectedYear =selYear;
        int selectedMonth = selMonth;
        int selectedDay = selDay;
        if(selectedMonth == 0){
            selectedMonth = 11;
            selectedYear--;
        }
        else if(selectedDay == CalendarUtils.getMonthDays(selectedYear,selectedMonth)){
            selectedMonth--;
            selectedDay = CalendarUtils.getMonthDays(selectedYear,selectedMonth);
        }
        else{
            selectedMonth--;
        }
        setSelectedDate(selectedYear,selectedMonth,selectedDay);
        invalidate();
    }
    /**
     * Mirrors prevMonth: December wraps to January of the next year, and the same getMonthDays
     * rule decides the day.
     */
    public void nextMonth(){
        int selectedYear =selYear;
        int selectedMonth = selMonth;
        int selectedDay = selDay;
        if(selectedMonth == 11){
            selectedMonth = 0;
            selectedYear++;
        }
        else if(selectedDay == CalendarUtils.getMonthDays(selectedYear,selectedMonth)){
            selectedMonth++;
            selectedDay = CalendarUtils.getMonthDays(selectedYear,selectedMonth);
        }
        else{
            selectedMonth++;
        }
        setSelectedDate(selectedYear,selectedMonth,selectedDay);
        invalidate();
    }

    public int getSelYear(){
        return selYear;
    }

    /**
     * 0-based, as Calendar.MONTH.
     */
    public int getSelMonth(){
        return selMonth;
    }

    public int getSelDay(){
        return selDay;
    }

    /**
     * This and the other colour and size setters below do not invalidate; the change shows on the
     * next draw.
     */
    public void setDayColor(int color){
        this.dayColor = color;
    }

    public void setSelectDayColor(int color){
        this.selectDayColor = color;
    }

    public void setSelectBGColor(int color){
        this.selectBgColor = color;
    }

    /**
     * Colour of network-booking rings and of the network parts of split rings.
     */
    public void setCurrentColor(int color){
        this.currentColor = color;
    }


    public void setDaySize(int size){
        this.daySize = size;
    }

    /**
     * The title is written during each draw; invalidate here triggers one.
     */
    public void setTitleView(TextView titleView,TextView subtitleView){
        this.titleView = titleView;
        invalidate();
    }

    /**
     * Day numbers checked by drawThingMark.
     */
    public void setDaysHasThingList(List<Integer> list){
        this.daysWithThings = list;
    }


    public void setCircleRadius(int radius){
        this.circleRadius = radius;
    }

    public void setCircleColor(int color){
        this.circleColor = color;
    }

    /**
     * The listener gets the Booking object from the bookings list, with its row and column already
     * set.
     */
    public void setDateClick(OnDateClickListener dateClick) {
        this.dateClickListener = dateClick;
    }

    /**
     * Returns to the date captured in the constructor and redraws.
     */
    public void resetToToday() {
        setSelectedDate(todayYear,todayMonth,todayDay);
        invalidate();
    }
}
