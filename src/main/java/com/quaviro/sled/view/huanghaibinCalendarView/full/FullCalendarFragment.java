/*
 * Inflates a layout holding a CalendarView. initViews calls initView, which finds the
 * CalendarView, makes this fragment its select and month-change listener and wires fl_current to
 * scroll back to today. The three listener methods do nothing here and are hooks for subclasses.
 * getCalendarView returns null until initView has run.
 */
package com.quaviro.sled.view.huanghaibinCalendarView.full;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.messagecenter.R;

/**
 * A month calendar filling the screen, with a "today" button (fl_current). Subclasses get the
 * selection and month changes by overriding the listener methods.
 */
public class FullCalendarFragment extends CMBaseFragment
        implements CalendarView.OnCalendarSelectListener, CalendarView.OnMonthChangeListener {
    protected CalendarView calendarView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the view is inflated unattached, so layout_* attributes on the layout's
        // root have no parent to resolve against.
        return inflater.inflate(R.layout.full_calendar_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // A subclass that overrides initView without calling super leaves calendarView null and
        // the listeners unset.
        initView();
    }

    protected void initView() {
        calendarView = (CalendarView) findViewById(R.id.calendar_view);
        calendarView.setOnCalendarSelectListener(this);
        calendarView.setOnMonthChangeListener(this);
        findViewById(R.id.fl_current).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true animates the scroll to the month that holds the current date.
                calendarView.scrollToCurrent(true);
            }
        });
    }

    public CalendarView getCalendarView() {
        return calendarView;
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {
    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
    }

    @Override
    public void onMonthChange(int year, int month) {
    }
}
