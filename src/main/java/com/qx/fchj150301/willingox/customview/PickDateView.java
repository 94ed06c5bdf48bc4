/*
 * Places three PickerView columns side by side, one each for year, month and day, and keeps the
 * chosen values as zero-padded strings. Each column's select listener updates the matching string.
 * Year and month changes also call updateDays, which rebuilds the day column for that month and
 * pulls the day back to the month's last day if it no longer fits. The public setters follow the
 * same path: they store the value, move the matching picker, then run updateDays, so the day
 * column always reflects the current year and month. The getters return the stored strings, not
 * anything read back from the pickers.
 */
package com.qx.fchj150301.willingox.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.qx.fchj150301.willingox.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 年月日选择：三个 PickerView（R.id.dialog_pickyear/month/day）。年份从今年往前共 10 年，第 0 项是今年；
 * 月、日两位数（"01" 起，第 0 项是 01）；日数随所选年月变化。取值格式同 yyyy-MM-dd 的三段。
 */
public class PickDateView extends LinearLayout {
    /**
     * Number of years offered, counting the current year as the first.
     */
    private static final int YEARS = 10;

    private final PickerView yearView;
    private final PickerView monthView;
    private final PickerView dayView;
    private String selectYear;
    private String selectMonth;
    private String selectDay;

    public PickDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        yearView = addPicker(R.id.dialog_pickyear);
        monthView = addPicker(R.id.dialog_pickmonth);
        dayView = addPicker(R.id.dialog_pickday);

        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        List<String> years = new ArrayList<>();
        // Builds years newest first, so position i holds the current year minus i.
        for (int i = 0; i < YEARS; i++) {
            years.add(String.valueOf(year - i));
        }
        yearView.setData(years);
        monthView.setData(numbers(12));
        selectYear = String.valueOf(year);
        // Calendar.MONTH counts from 0, so 1 is added to get the 1-based month text.
        selectMonth = twoDigits(now.get(Calendar.MONTH) + 1);
        selectDay = twoDigits(now.get(Calendar.DAY_OF_MONTH));
        // Runs only after selectYear, selectMonth and selectDay are set, because it parses all
        // three to size and position the day column.
        updateDays();
        // The month list starts at "01", so the zero-based Calendar.MONTH is already the right
        // position; the year column stays at position 0, which is the current year.
        monthView.setSelected(now.get(Calendar.MONTH));
        dayView.setSelected(now.get(Calendar.DAY_OF_MONTH) - 1);

        yearView.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(int position, String text) {
                selectYear = text;
                updateDays();
            }
        });
        monthView.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(int position, String text) {
                selectMonth = text;
                updateDays();
            }
        });
        dayView.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(int position, String text) {
                selectDay = text;
            }
        });
    }

    /**
     * Width 0 with weight 1 gives each of the three columns an equal share of the row.
     */
    private PickerView addPicker(int id) {
        PickerView picker = new PickerView(getContext());
        picker.setId(id);
        addView(picker, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return picker;
    }

    /**
     * Pads single digits with a leading zero: 7 becomes "07", 12 stays "12".
     */
    private static String twoDigits(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    /**
     * Returns "01" up to max: numbers(3) gives "01", "02", "03".
     */
    private static List<String> numbers(int max) {
        List<String> list = new ArrayList<>();
        for (int i = 1; i <= max; i++) {
            list.add(twoDigits(i));
        }
        return list;
    }

    /** 按所选年月换日列表，所选日超出当月天数时取月末 */
    private void updateDays() {
        Calendar c = Calendar.getInstance();
        // Clears the fields taken from the current time so only the year, month and day set next
        // are used.
        c.clear();
        // The month text is 1-based, so 1 is subtracted; day 1 is always valid in any month.
        c.set(Integer.parseInt(selectYear), Integer.parseInt(selectMonth) - 1, 1);
        // Gets the real length of the chosen month: 28, 29, 30 or 31 depending on month and leap
        // year.
        int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayView.setData(numbers(max));
        // Example: day "31" with month changed to "04" gives max 30, so selectDay becomes "30".
        if (Integer.parseInt(selectDay) > max) {
            selectDay = twoDigits(max);
        }
        // Moves the day picker to the kept or clamped day; position is the day minus 1.
        dayView.setSelected(Integer.parseInt(selectDay) - 1);
    }

    public String getSelectYear() {
        return selectYear;
    }

    public String getSelectMonth() {
        return selectMonth;
    }

    public String getSelectDay() {
        return selectDay;
    }

    public void setSelectYear(String year) {
        selectYear = year;
        // Position in the newest-first list is the current year minus the given year: two years
        // back gives index 2.
        int index = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(year);
        // Years outside the 10 shown leave the picker where it was, but selectYear still takes the
        // given value.
        if (index >= 0 && index < YEARS) {
            yearView.setSelected(index);
        }
        updateDays();
    }

    public void setSelectMonth(String month) {
        selectMonth = month;
        // Month "03" maps to position 2.
        monthView.setSelected(Integer.parseInt(month) - 1);
        updateDays();
    }

    public void setSelectDay(String day) {
        selectDay = day;
        // updateDays both moves the day picker to this day and clamps it to the month's length.
        updateDays();
    }
}
