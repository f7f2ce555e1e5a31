package cn.qqtheme.framework.picker;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import cn.qqtheme.framework.widget.WheelView;

/**
 * Stand-in for the AndroidPicker date picker: year, month and day columns inside a range
 * (by default 1 January of this year to 31 December ten years on, today selected). The listener
 * gets the year as four digits and month and day as two digits.
 */
public class DatePicker extends WheelPicker {

    public interface OnDatePickListener {
    }

    public interface OnYearMonthDayPickListener extends OnDatePickListener {
        void onDatePicked(String year, String month, String day);
    }

    private int startYear, startMonth = 1, startDay = 1;
    private int endYear, endMonth = 12, endDay = 31;
    private int selectedYear, selectedMonth, selectedDay;
    private OnDatePickListener onDatePickListener;
    private WheelView yearView, monthView, dayView;

    public DatePicker(Activity activity) {
        super(activity);
        Calendar today = Calendar.getInstance();
        startYear = today.get(Calendar.YEAR);
        endYear = startYear + 10;
        selectedYear = startYear;
        selectedMonth = today.get(Calendar.MONTH) + 1;
        selectedDay = today.get(Calendar.DAY_OF_MONTH);
    }

    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setSelectedItem(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    public void setOnDatePickListener(OnDatePickListener listener) {
        onDatePickListener = listener;
    }

    @Override
    protected List<WheelView> makeColumns() {
        List<WheelView> columns = new ArrayList<>();
        yearView = createWheel();
        monthView = createWheel();
        dayView = createWheel();
        yearView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                selectedYear = startYear + index;
                fillMonths();
            }
        });
        monthView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                selectedMonth = firstMonth() + index;
                fillDays();
            }
        });
        dayView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                selectedDay = firstDay() + index;
            }
        });
        columns.add(yearView);
        columns.add(monthView);
        columns.add(dayView);
        selectedYear = Math.max(startYear, Math.min(selectedYear, endYear));
        yearView.setItems(labels(startYear, endYear, "年"), selectedYear - startYear);
        fillMonths();
        return columns;
    }

    private int firstMonth() {
        return selectedYear == startYear ? startMonth : 1;
    }

    private int lastMonth() {
        return selectedYear == endYear ? endMonth : 12;
    }

    private int firstDay() {
        return selectedYear == startYear && selectedMonth == startMonth ? startDay : 1;
    }

    private int lastDay() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(selectedYear, selectedMonth - 1, 1);
        int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        return selectedYear == endYear && selectedMonth == endMonth ? Math.min(endDay, max) : max;
    }

    private void fillMonths() {
        selectedMonth = Math.max(firstMonth(), Math.min(selectedMonth, lastMonth()));
        monthView.setItems(labels(firstMonth(), lastMonth(), "月"), selectedMonth - firstMonth());
        fillDays();
    }

    private void fillDays() {
        selectedDay = Math.max(firstDay(), Math.min(selectedDay, lastDay()));
        dayView.setItems(labels(firstDay(), lastDay(), "日"), selectedDay - firstDay());
    }

    private static List<String> labels(int from, int to, String unit) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(String.format(Locale.CHINA, "%02d%s", i, unit));
        }
        return list;
    }

    @Override
    protected void onSubmit() {
        if (onDatePickListener instanceof OnYearMonthDayPickListener) {
            ((OnYearMonthDayPickListener) onDatePickListener).onDatePicked(String.valueOf(selectedYear),
                    String.format(Locale.CHINA, "%02d", selectedMonth), String.format(Locale.CHINA, "%02d", selectedDay));
        }
    }
}
