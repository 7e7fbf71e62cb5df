/*
 * Shows a dialog of five NumberPicker columns and keeps every column inside the start–end window
 * given at construction. Each value change, and setScrollLoop, reruns updateRanges. That method
 * walks from year to minute and narrows a column only while every earlier column sits on the start
 * or end boundary. show parses the initial date and sets the columns one at a time, refreshing
 * ranges in between, because a column's limits depend on the values before it. The select button
 * formats the five current values back into the same pattern and hands the result to the listener.
 */
package com.oblania.speedDocUserApp.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;

import com.oblania.speedDocUserApp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 选择日期（和时间）的对话框，可选范围为构造时给出的 start 到 end。
 * 日期字符串的格式都是 "yyyy-MM-dd HH:mm"；不显示时间时，回调的字符串里仍有空格和时间部分。
 */
public class DateTimeSelector {

    private static final String PATTERN = "yyyy-MM-dd HH:mm";

    private final Dialog dialog;
    private final OnDateSelectedListener listener;
    /**
     * If start or end fails to parse, the matching Calendar keeps the current time from
     * getInstance, because the exception is only logged.
     */
    private final Calendar startTime = Calendar.getInstance();
    private final Calendar endTime = Calendar.getInstance();
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private boolean scrollLoop = true;

    public interface OnDateSelectedListener {
        void onDateSelected(String date);
    }

    public DateTimeSelector(Context context, OnDateSelectedListener listener, String start, String end) {
        this.listener = listener;
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.CHINA);
        try {
            startTime.setTime(format.parse(start));
            endTime.setTime(format.parse(end));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_date_picker);
        yearPicker = dialog.findViewById(R.id.year_pv);
        monthPicker = dialog.findViewById(R.id.month_pv);
        dayPicker = dialog.findViewById(R.id.day_pv);
        hourPicker = dialog.findViewById(R.id.hour_pv);
        minutePicker = dialog.findViewById(R.id.minute_pv);

        // The two-digit formatter applies to every column, including year, which prints its four
        // digits unchanged.
        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.CHINA, "%02d", value);
            }
        };
        // One shared listener serves all columns, since any change may alter the allowed ranges of
        // the columns after it.
        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateRanges();
            }
        };
        NumberPicker[] pickers = {yearPicker, monthPicker, dayPicker, hourPicker, minutePicker};
        for (NumberPicker picker : pickers) {
            picker.setFormatter(twoDigits);
            picker.setOnValueChangedListener(changeListener);
        }

        dialog.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the pickers directly, so hidden hour and minute columns still contribute
                // whatever values they hold.
                DateTimeSelector.this.listener.onDateSelected(String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d",
                        yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue(),
                        hourPicker.getValue(), minutePicker.getValue()));
                dialog.dismiss();
            }
        });
    }

    /**
     * 每一列滚到头时是否从另一头接着滚
     */
    public void setScrollLoop(boolean scrollLoop) {
        this.scrollLoop = scrollLoop;
        // Reapplied at once because setRange is the only place the wrap flag is written.
        updateRanges();
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    /**
     * 是否显示时、分两列
     */
    public void setShowTime(boolean showTime) {
        int visibility = showTime ? View.VISIBLE : View.GONE;
        hourPicker.setVisibility(visibility);
        minutePicker.setVisibility(visibility);
        dialog.findViewById(R.id.hour_text).setVisibility(visibility);
        dialog.findViewById(R.id.minute_text).setVisibility(visibility);
    }

    /**
     * 显示对话框，各列先选在 date（"yyyy-MM-dd HH:mm"）上；超出范围时选在最近的一端
     */
    public void show(String date) {
        Calendar selected = Calendar.getInstance();
        // Defaults to the end time, so an unparsable date opens the dialog on the end boundary.
        selected.setTime(endTime.getTime());
        try {
            selected.setTime(new SimpleDateFormat(PATTERN, Locale.CHINA).parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The year range is set before its value so that clamp reads the right limits.
        setRange(yearPicker, startTime.get(Calendar.YEAR), endTime.get(Calendar.YEAR));
        yearPicker.setValue(clamp(selected.get(Calendar.YEAR), yearPicker));
        // 每一列的范围取决于前面各列的值，所以逐列设值并更新范围
        updateRanges();
        monthPicker.setValue(clamp(selected.get(Calendar.MONTH) + 1, monthPicker));
        updateRanges();
        dayPicker.setValue(clamp(selected.get(Calendar.DAY_OF_MONTH), dayPicker));
        updateRanges();
        hourPicker.setValue(clamp(selected.get(Calendar.HOUR_OF_DAY), hourPicker));
        updateRanges();
        minutePicker.setValue(clamp(selected.get(Calendar.MINUTE), minutePicker));
        dialog.show();
    }

    /**
     * 按年、月、日、时依次算出下一列可选的范围：选在 start 或 end 那一端时，下一列受其限制
     */
    private void updateRanges() {
        // atStart and atEnd track whether every column so far equals the boundary. Once one column
        // leaves the boundary, all later columns get their full range.
        setRange(yearPicker, startTime.get(Calendar.YEAR), endTime.get(Calendar.YEAR));
        int year = yearPicker.getValue();
        boolean atStart = year == startTime.get(Calendar.YEAR);
        boolean atEnd = year == endTime.get(Calendar.YEAR);

        // For example, if start is in March of year Y, choosing Y makes months run from 3, while
        // any later year runs from 1.
        setRange(monthPicker, atStart ? startTime.get(Calendar.MONTH) + 1 : 1,
                atEnd ? endTime.get(Calendar.MONTH) + 1 : 12);
        int month = monthPicker.getValue();
        atStart = atStart && month == startTime.get(Calendar.MONTH) + 1;
        atEnd = atEnd && month == endTime.get(Calendar.MONTH) + 1;

        // The day limit uses the chosen year and month, so February shows 28 or 29 days, and a
        // larger day value is pulled down.
        Calendar monthStart = Calendar.getInstance();
        monthStart.clear();
        monthStart.set(year, month - 1, 1);
        setRange(dayPicker, atStart ? startTime.get(Calendar.DAY_OF_MONTH) : 1,
                atEnd ? endTime.get(Calendar.DAY_OF_MONTH) : monthStart.getActualMaximum(Calendar.DAY_OF_MONTH));
        int day = dayPicker.getValue();
        atStart = atStart && day == startTime.get(Calendar.DAY_OF_MONTH);
        atEnd = atEnd && day == endTime.get(Calendar.DAY_OF_MONTH);

        setRange(hourPicker, atStart ? startTime.get(Calendar.HOUR_OF_DAY) : 0,
                atEnd ? endTime.get(Calendar.HOUR_OF_DAY) : 23);
        int hour = hourPicker.getValue();
        atStart = atStart && hour == startTime.get(Calendar.HOUR_OF_DAY);
        atEnd = atEnd && hour == endTime.get(Calendar.HOUR_OF_DAY);

        setRange(minutePicker, atStart ? startTime.get(Calendar.MINUTE) : 0,
                atEnd ? endTime.get(Calendar.MINUTE) : 59);
    }

    private void setRange(NumberPicker picker, int min, int max) {
        int value = picker.getValue();
        // 先设不会让最小值超过最大值的那一端
        if (min > picker.getMaxValue()) {
            // For example, with an old range of 1 to 5 and a new range of 8 to 12, setting min 8
            // first would exceed max 5, so max is raised first.
            picker.setMaxValue(max);
            picker.setMinValue(min);
        } else {
            picker.setMinValue(min);
            picker.setMaxValue(max);
        }
        // The previous value is clamped into the new range, so narrowing pulls it to the nearest
        // end instead of resetting it.
        picker.setValue(Math.max(min, Math.min(max, value)));
        // 改变范围会重算是否循环，所以每次都重新设置
        picker.setWrapSelectorWheel(scrollLoop);
    }

    /**
     * Bounds a target value by the picker's current limits; show uses it after each range update.
     */
    private static int clamp(int value, NumberPicker picker) {
        return Math.max(picker.getMinValue(), Math.min(picker.getMaxValue(), value));
    }
}
