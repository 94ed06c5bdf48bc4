/*
 * Shows a dialog anchored to the bottom of the screen with wheel selectors for year, month and
 * day, plus hour and minute in the layout chosen by showHourAndMinite, and reports the confirmed
 * choice as zero-padded strings. Callers set up setMinTime, setOnConfirmClick and
 * showHourAndMinite before calling show(). Each show() resets the selection to the construction
 * time, rebuilds the item lists in initData and wires the wheels in initWheelView. Changes on the
 * year and month wheels update selectedCalendar and refill the day wheel through updateDay, so it
 * lists the days of that month. On confirm, the values are parsed into a calendar and checked
 * against the minimum.
 */
package com.priroria.datepicker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class DatePicker {
    private Context context;
    private WheelView yearView, monthView, dayView, hourView, minuteView;
    /**
     * Item lists behind the wheels. initData and updateDay clear and refill them in place rather
     * than replacing them.
     */
    List<String> yearList = new ArrayList<>(), monthList = new ArrayList<>(),
            dayList = new ArrayList<>(), hourList = new ArrayList<>(), minuteList = new ArrayList<>();
    private String yearSelected, monthSelected, daySelected, hourSelected, minuteSelected;
    /**
     * Set once in the constructor and never refreshed, so a reused picker keeps its construction
     * time as the starting point and the base of its year range.
     */
    private Calendar currentCalendar;//当前时间
    private Calendar minCalendar;//选择起始时间
    /**
     * Follows the year and month picked on the wheels. Its month length decides how many days
     * initData and updateDay list.
     */
    private Calendar selectedCalendar;//已选时间
    private AlertDialog dialog;
    private View outerView;
    private TextView mCancel, mConfirm;
    private OnDateConfirmListener onDateConfirmListener;
    private boolean showHourAndMinite;

    public DatePicker(Context mContext) {
        this.context = mContext;
        selectedCalendar = GregorianCalendar.getInstance();
        currentCalendar = (Calendar) selectedCalendar.clone();
    }

    public void show() {
        // Starting from the construction time keeps the day list built by initData in step with
        // the month the month wheel is preselected to.
        selectedCalendar = (Calendar) currentCalendar.clone();
        initData();
        if (showHourAndMinite) {
            outerView = LayoutInflater.from(context).inflate(R.layout.date_picker, null);
        } else {
            outerView = LayoutInflater.from(context).inflate(R.layout.date_picker_simple, null);
        }
        initWheelView();
        mCancel = outerView.findViewById(R.id.cancel);
        mConfirm = outerView.findViewById(R.id.confirm);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads every wheel directly, because the *Selected fields change only when a
                // wheel fires onSelected.
                yearSelected = yearView.getSeletedItem();
                monthSelected = monthView.getSeletedItem();
                daySelected = dayView.getSeletedItem();
                hourSelected = hourView.getSeletedItem();
                minuteSelected = minuteView.getSeletedItem();
                // Without a listener the confirm button does nothing, and the dialog is not even
                // dismissed.
                if (onDateConfirmListener != null) {
                    Calendar selectCalendar = getSelectCalendar(yearSelected, monthSelected, daySelected, hourSelected, minuteSelected);
                    // Calendar.before returns false for a null argument, so without setMinTime
                    // every choice is accepted. A choice that is too early keeps the dialog open
                    // and resets the wheels to the construction time.
                    if (selectCalendar.before(minCalendar)) {
                        onDateConfirmListener.onDateIlligal();
                        selectedCalendar = (Calendar) currentCalendar.clone();
                        initData();
                        initWheelView();
                    } else {
                        onDateConfirmListener.onDateConfirm(yearSelected, monthSelected, daySelected, hourSelected, minuteSelected);
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setContentView(outerView);
        Window window = dialog.getWindow();
        // Removing the decor padding, together with MATCH_PARENT width, lets the content reach
        // both screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.getDecorView().setBackgroundColor(Color.WHITE);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.datePicker);
    }

    private void initWheelView() {
        yearView = outerView.findViewById(R.id.wheel_view_year);
        yearView.setOffset(2);
        yearView.setItems(yearList);
        // Index 0 is the current year, the first of the two entries initData builds.
        yearView.setSeletion(0);
        yearView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int position, String text) {
                yearSelected = text;
                // Reset the day first so a late day (e.g. 29th) cannot roll the month over
                selectedCalendar.set(Calendar.DAY_OF_MONTH, 1);
                selectedCalendar.set(Calendar.YEAR, Integer.valueOf(text));
                updateDay();
            }
        });
        monthView = (WheelView) outerView.findViewById(R.id.wheel_view_month);
        monthView.setOffset(2);
        monthView.setItems(monthList);
        // Calendar.MONTH is zero-based, which matches the index in the "01".."12" list. For
        // example, month value 2 selects "03".
        monthView.setSeletion(currentCalendar.get(Calendar.MONTH));
        monthView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int position, String text) {
                monthSelected = text;
                // Reset the day first so a late day (e.g. 31st) cannot roll the month over
                selectedCalendar.set(Calendar.DAY_OF_MONTH, 1);
                selectedCalendar.set(Calendar.MONTH, Integer.valueOf(text) - 1);
                updateDay();
            }
        });
        dayView = (WheelView) outerView.findViewById(R.id.wheel_view_day);
        dayView.setOffset(2);
        dayView.setItems(dayList);
        // Day items start at "01", so the index is the day of the month minus one.
        dayView.setSeletion(currentCalendar.get(Calendar.DAY_OF_MONTH) - 1);
        dayView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int position, String text) {
                daySelected = text;
            }
        });
        hourView = (WheelView) outerView.findViewById(R.id.wheel_view_hour);
        hourView.setOffset(2);
        hourView.setItems(hourList);
        // Index 8 in hourList is "08", so the hour wheel opens there, and the minute wheel opens
        // at index 0, which is "00".
        hourView.setSeletion(8);
        hourView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int position, String text) {
                hourSelected = text;
            }
        });
        minuteView = (WheelView) outerView.findViewById(R.id.wheel_view_minute);
        minuteView.setOffset(2);
        minuteView.setItems(minuteList);
        minuteView.setSeletion(0);
        minuteView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int position, String text) {
                minuteSelected = text;
            }
        });
    }

    private Calendar getSelectCalendar(String year, String month, String day, String hour, String minute) {
        // Month text is one-based and Calendar months are zero-based, hence the -1. For example,
        // "03" becomes month 2. Seconds and milliseconds are left at zero.
        return new GregorianCalendar(Integer.valueOf(year), Integer.valueOf(month) - 1, Integer.valueOf(day), Integer.valueOf(hour), Integer.valueOf(minute));
    }

    private void updateDay() {
        dayList.clear();
        for (int i = 0; i < 31; i++) {
            // getActualMaximum takes the year into account, so February gives 29 items in a leap
            // year and 28 otherwise. The loop cap of 31 covers the longest month.
            if (i < selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                dayList.add(String.format(Locale.getDefault(), "%02d", i + 1));
            }
        }
        dayView.updateItems(dayList);
    }

    private void initData() {
        yearList.clear();
        monthList.clear();
        dayList.clear();
        hourList.clear();
        minuteList.clear();
        // One pass of 60 fills every list: two years (current and next), months 01 to 12, the days
        // of selectedCalendar's month, hours 00 to 23, and minutes in steps of 5 (00 to 55, twelve
        // items).
        for (int i = 0; i < 60; i++) {
            if (i < 2) {
                yearList.add("" + (currentCalendar.get(Calendar.YEAR) + i));
            }
            if (i < 12) {
                monthList.add(String.format(Locale.getDefault(), "%02d", i + 1));
            }
            if (i < selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                dayList.add(String.format(Locale.getDefault(), "%02d", i + 1));
            }
            if (i < 24) {
                hourList.add(String.format(Locale.getDefault(), "%02d", i));
            }
            if (i % 5 == 0) {
                minuteList.add(String.format(Locale.getDefault(), "%02d", i));
            }
        }
    }

    public void setMinTime(Calendar minCalendar) {
        this.minCalendar = minCalendar;
    }

    public void setOnConfirmClick(OnDateConfirmListener onDateConfirmListener) {
        this.onDateConfirmListener = onDateConfirmListener;
    }

    public void showHourAndMinite(boolean showHourAndMinite) {
        this.showHourAndMinite = showHourAndMinite;
    }

    public interface OnDateConfirmListener {
        void onDateConfirm(String year, String month, String day, String hour, String minute);

        void onDateIlligal();
    }
}
