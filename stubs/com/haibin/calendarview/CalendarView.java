// Stand-in for CalendarView (com.haibin.calendarview; its AAR needs its own resources): a month
// grid on plain views, with previous/next month buttons. Marked (scheme) days get their colour; a
// tap selects a day unless the intercept listener blocks it.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Each change redraws the whole grid from shownYear, shownMonth, selected and schemeDates. A
 * year-month title and arrow buttons stand in for the library's swiping pages, and there is no
 * week-day header row. Only this month view exists, so there is no week or year view, date range
 * or multi-select mode.
 */
public class CalendarView extends LinearLayout {
    private final TextView monthTitle;
    private final GridLayout grid;
    private Map<String, Calendar> schemeDates = new HashMap<>();
    private Calendar selected;
    private int shownYear;
    private int shownMonth;
    private OnCalendarInterceptListener interceptListener;
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button previous = new Button(context);
        previous.setText("<");
        previous.setOnClickListener(v -> showMonth(shownYear, shownMonth - 1, true));
        monthTitle = new TextView(context);
        monthTitle.setGravity(Gravity.CENTER);
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(v -> showMonth(shownYear, shownMonth + 1, true));
        header.addView(previous);
        header.addView(monthTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next);
        addView(header);
        grid = new GridLayout(context);
        grid.setColumnCount(7);
        addView(grid);
        selected = today();
        shownYear = selected.getYear();
        shownMonth = selected.getMonth();
        render();
    }

    private static Calendar today() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        return day(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1, now.get(java.util.Calendar.DAY_OF_MONTH));
    }

    private static Calendar day(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    /** Shows a month (month may run past 1..12) and, when asked, selects its first day. */
    private void showMonth(int year, int month, boolean selectFirstDay) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        shownYear = c.get(java.util.Calendar.YEAR);
        shownMonth = c.get(java.util.Calendar.MONTH) + 1;
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(shownYear, shownMonth);
        }
        if (selectFirstDay) {
            select(day(shownYear, shownMonth, 1), false);
        } else {
            render();
        }
    }

    private void select(Calendar calendar, boolean isClick) {
        selected = calendar;
        render();
        if (selectListener != null) {
            selectListener.onCalendarSelect(calendar, isClick);
        }
    }

    private void render() {
        monthTitle.setText(String.format(Locale.US, "%d-%02d", shownYear, shownMonth));
        grid.removeAllViews();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth - 1, 1);
        int leading = c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        int days = c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        for (int i = 0; i < leading; i++) {
            grid.addView(new TextView(getContext()));
        }
        for (int d = 1; d <= days; d++) {
            final Calendar calendar = day(shownYear, shownMonth, d);
            TextView cell = new TextView(getContext());
            cell.setText(String.valueOf(d));
            cell.setGravity(Gravity.CENTER);
            cell.setMinWidth((int) (40 * getResources().getDisplayMetrics().density));
            cell.setPadding(8, 16, 8, 16);
            Calendar scheme = schemeDates.get(calendar.toString());
            if (calendar.equals(selected)) {
                cell.setBackgroundColor(Color.LTGRAY);
            } else if (scheme != null) {
                cell.setTextColor(scheme.getSchemeColor());
            }
            cell.setOnClickListener(v -> onDayClick(calendar));
            grid.addView(cell);
        }
    }

    private void onDayClick(Calendar calendar) {
        if (interceptListener != null && interceptListener.onCalendarIntercept(calendar)) {
            interceptListener.onCalendarInterceptClick(calendar, true);
            return;
        }
        select(calendar, true);
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    /** Only one day is ever selected here; kept for the callers that ask for it. */
    public void setSelectSingleMode() {
        render();
    }

    /** No year picker is shown by this view. */
    public boolean isYearSelectLayoutVisible() {
        return false;
    }

    /**
     * smoothScroll is ignored and the month switches at once, whereas the library animates the
     * paging when it is true.
     */
    public void scrollToCurrent(boolean smoothScroll) {
        Calendar today = today();
        shownYear = today.getYear();
        shownMonth = today.getMonth();
        if (interceptListener != null && interceptListener.onCalendarIntercept(today)) {
            interceptListener.onCalendarInterceptClick(today, false);
            render();
            return;
        }
        select(today, false);
    }

    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        this.schemeDates = schemeDates == null ? new HashMap<>() : schemeDates;
        render();
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        this.interceptListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.selectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        this.monthChangeListener = listener;
    }

    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarSelectListener {
        /**
         * This stub never calls onCalendarOutOfRange, because it sets no date range; the library
         * calls it when a day outside its minimum or maximum range is picked.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }
}
