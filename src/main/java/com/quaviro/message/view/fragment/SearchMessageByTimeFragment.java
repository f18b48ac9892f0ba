/*
 * Shows a month calendar for one conversation, marks the days that hold at least one message, and
 * opens the chat at the first message of a clicked day. The embedded SearchMessageCalendarFragment
 * forwards three kinds of event through callbacks: month changes and selections with isClick false
 * go to calcSchemeDate, clicks go to searchMessage, and the "current" button scrolls back to
 * today. calcSchemeDate queries each day of a month on the io scheduler and merges the result into
 * mSchemeDates and calculatedCalendarList on the main thread, and the intercept listener reads
 * both. Each background job keeps its Disposable, so starting a new one cancels the one still
 * running.
 */
package com.quaviro.message.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.view.huanghaibinCalendarView.full.FullCalendarFragment;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class SearchMessageByTimeFragment extends CMBaseFragment {

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_message_select_time_layout,null);
    }

    private int talkWithType;
    private String talkWithId;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The conversation type falls back to the private type when the extra is missing, while
        // talkWithId stays null if absent; both are passed unchanged to every per-day message
        // query.
        Intent intent = this.getIntent();
        talkWithType = intent.getIntExtra("talkWithType", DChatConversationModel.TALK_WITH_TYPE_PRIVATE);
        talkWithId = intent.getStringExtra("talkWithId");

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The three callbacks wire the child calendar back into this fragment; they run only after
        // mCalendarView is assigned in the delayed runnable below.
        calendarFragment = new SearchMessageCalendarFragment(new Method.Action1<Date>() {
            @Override
            public void invoke(Date data) {
                calcSchemeDate(data);
            }
        }, new Method.Action1<Calendar>() {
            @Override
            public void invoke(Calendar data) {
                searchMessage(data);
            }
        }, new Method.Action() {
            @Override
            public void invoke() {
                // The intercept listener is removed while scrolling to today and installed again
                // afterwards, so the intercept check does not run during that scroll.
                mCalendarView.setOnCalendarInterceptListener(null);
                mCalendarView.scrollToCurrent(true);
                addOnCalendarInterceptListener();
            }
        });
        fragmentTransaction.replace(R.id.search_message_by_time_calendar, calendarFragment);
        fragmentTransaction.commitAllowingStateLoss();


        // The transaction is committed asynchronously, so the calendar view is fetched after a 50
        // ms delay rather than right after the commit.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCalendarView = calendarFragment.getCalendarView();
                initCalendar();
            }
        },50);
    }

    /**
     * Runs once the calendar view is available. It switches to single selection, installs the
     * intercept check and computes marks for the month of the currently selected day.
     */
    private void initCalendar() {
        Calendar selectedCalendar = mCalendarView.getSelectedCalendar();
        mCalendarView.setSelectSingleMode();
        addOnCalendarInterceptListener();
        calcSchemeDate(new Date(selectedCalendar.getTimeInMillis()));
    }

    private void addOnCalendarInterceptListener() {
        mCalendarView.setOnCalendarInterceptListener(new CalendarView.OnCalendarInterceptListener() {
            @Override
            public boolean onCalendarIntercept(Calendar calendar) {
                // A true result intercepts the day. This happens only when the year picker is
                // hidden, the day has already been queried and no message was found for it; days
                // not yet queried stay selectable.
                return !mCalendarView.isYearSelectLayoutVisible() &&
                        calculatedCalendarList.contains(calendar.toString()) &&
                        !mSchemeDates.containsKey(calendar.toString());
            }

            @Override
            public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {
                LogPrint.debug("");
            }
        });
    }


    @Override
    protected void initListeners() {
        super.initListeners();

        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Turns calendar events into the three callbacks given at construction; any of them may be
     * null and is then skipped.
     */
    public static class SearchMessageCalendarFragment extends FullCalendarFragment {
        Method.Action1<Date> calcSchemeDateAction;
        Method.Action1<Calendar> searchMessageAction;
        Method.Action scrollToCurrentAction;

        @Override
        protected void initView() {
            super.initView();
            findViewById(R.id.fl_current).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (scrollToCurrentAction != null) {
                        scrollToCurrentAction.invoke();
                    }
                }
            });
        }

        public SearchMessageCalendarFragment(Method.Action1<Date> calcSchemeDateAction,
                                             Method.Action1<Calendar> searchMessageAction,
                                             Method.Action scrollToCurrentAction) {
            this.calcSchemeDateAction = calcSchemeDateAction;
            this.searchMessageAction = searchMessageAction;
            this.scrollToCurrentAction = scrollToCurrentAction;
        }

        @Override
        public void onCalendarSelect(Calendar calendar, boolean isClick) {
            super.onCalendarSelect(calendar, isClick);

            Date selectDate = new Date(calendar.getTimeInMillis());
            // A selection with isClick false only recomputes the marks for that date's month, and
            // only a click starts a message search.
            if (!isClick) {
                if (calcSchemeDateAction != null) {
                    calcSchemeDateAction.invoke(selectDate);
                }
                return;
            }
            if (searchMessageAction != null) {
                searchMessageAction.invoke(calendar);
            }
        }

        @Override
        public void onMonthChange(int year, int month) {
            super.onMonthChange(year, month);
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.set(java.util.Calendar.YEAR, year);
            // java.util.Calendar months are 0-based, while this callback's month is 1-based. For
            // example, month 3 (March) is stored as 2. The day of month is set to 1 so that a
            // shorter month does not roll over into the next one.
            calendar.set(java.util.Calendar.DAY_OF_MONTH, 1);
            calendar.set(java.util.Calendar.MONTH, month - 1);

            if (calcSchemeDateAction != null) {
                calcSchemeDateAction.invoke(calendar.getTime());
            }
        }
    }

    private CalendarView mCalendarView;
    private FullCalendarFragment calendarFragment;
    /**
     * Days known to contain messages, keyed by Calendar.toString() of a day built by
     * getSchemeCalendar; this map is handed to the calendar as its marks.
     */
    private Map<String, Calendar> mSchemeDates = new HashMap<>();
    /**
     * Keys of every day already queried, kept free of duplicates by the contains check in onNext;
     * a day listed here but missing from mSchemeDates has no messages.
     */
    private LinkedList<String> calculatedCalendarList = new LinkedList<>();

    /**
     * Carries one month's outcome from the io thread to the main thread, so the shared fields are
     * only changed on the main thread.
     */
    private class CalcResult {
        Map<String, Calendar> addSchemeDates;
        Map<String, Calendar> removeSchemeDates;
        LinkedList<String> calculatedCalendars;
    }

    private Disposable calcSchemeDateDisposable;

    /**
     * Queries one whole month, the month that contains selectDate, one day at a time; for a 30-day
     * month that makes 30 database lookups and 30 keys, each landing in exactly one of the add and
     * remove maps.
     */
    private void calcSchemeDate(Date selectDate) {
        // Disposing the previous job stops its result from arriving after a newer month was
        // requested.
        stopCalcSchemeDateDisposable();

        Observable.create(new ObservableOnSubscribe<CalcResult>() {
            @Override
            public void subscribe(ObservableEmitter<CalcResult> e) throws Exception {
                java.util.Calendar startTime = java.util.Calendar.getInstance();
                startTime.setTime(selectDate);
                startTime.set(java.util.Calendar.DAY_OF_MONTH, 1);

                int month = startTime.get(java.util.Calendar.MONTH);

                Map<String, Calendar> addSchemeDates = new HashMap<>();
                Map<String, Calendar> removeSchemeDates = new HashMap<>();
                LinkedList<String> calculatedCalendars = new LinkedList<>();

                // The loop ends once adding a day rolls the calendar into the next month, so month
                // lengths and leap years need no special handling.
                while (startTime.get(java.util.Calendar.MONTH) == month) {
                    DMessageModel messageModel = DMessageModel.getFirstMsgInDay(new Date(startTime.getTimeInMillis()), talkWithType, talkWithId);
                    Calendar calendar = getSchemeCalendar(
                            startTime.get(java.util.Calendar.YEAR),
                            startTime.get(java.util.Calendar.MONTH) + 1,
                            startTime.get(java.util.Calendar.DAY_OF_MONTH),
                            ATCompileUtil.ATColor.COMMON_BG);

                    if (messageModel != null) {
                        addSchemeDates.put(calendar.toString(), calendar);
                    } else {
                        removeSchemeDates.put(calendar.toString(), calendar);
                    }
                    calculatedCalendars.add(calendar.toString());
                    startTime.add(java.util.Calendar.DATE, 1);
                }

                CalcResult calcResult = new CalcResult();
                calcResult.addSchemeDates = addSchemeDates;
                calcResult.removeSchemeDates = removeSchemeDates;
                calcResult.calculatedCalendars = calculatedCalendars;

                e.onNext(calcResult);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CalcResult>() {
            @Override
            public void onSubscribe(Disposable d) {
                calcSchemeDateDisposable = d;
            }

            @Override
            public void onNext(CalcResult data) {
                // The view is refreshed only when marks were added or removed; new entries in
                // calculatedCalendarList alone do not trigger setSchemeDate.
                boolean notify = false;
                if (data != null && data.addSchemeDates != null && !data.addSchemeDates.isEmpty()) {
                    mSchemeDates.putAll(data.addSchemeDates);
                    notify = true;
                }

                // Removing the empty days clears marks on days that no longer have messages since
                // an earlier calculation.
                if (data != null && data.removeSchemeDates != null && !data.removeSchemeDates.isEmpty()) {
                    Iterator<String> keySets = data.removeSchemeDates.keySet().iterator();
                    while (keySets.hasNext()) {
                        String key = keySets.next();
                        mSchemeDates.remove(key);
                    }
                    notify = true;
                }

                if (data != null && data.calculatedCalendars != null && !data.calculatedCalendars.isEmpty()) {
                    for (String key : data.calculatedCalendars) {
                        if (!calculatedCalendarList.contains(key)) {
                            calculatedCalendarList.add(key);
                        }
                    }
                }

                if (notify) {
                    mCalendarView.setSchemeDate(mSchemeDates);
                }

            }


            // Failures are dropped: the marks and the list of queried days stay as they were.
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();

        // Only the message search is cancelled on stop, and the mark calculation keeps running
        // until onDestroy.
        stopSearchMessageDisposable();
    }

    @Override
    public void onDestroy() {

        stopSearchMessageDisposable();
        stopCalcSchemeDateDisposable();

        super.onDestroy();
    }

    private Disposable searchMessageDisposable;

    private void stopSearchMessageDisposable() {
        if (searchMessageDisposable != null && !searchMessageDisposable.isDisposed()) {
            searchMessageDisposable.dispose();
        }
    }

    private void stopCalcSchemeDateDisposable() {
        if (calcSchemeDateDisposable != null && !calcSchemeDateDisposable.isDisposed()) {
            calcSchemeDateDisposable.dispose();
        }
    }

    private DMessageModel selectedMessageModel;

    /**
     * Reads selectedMessageModel when it runs rather than when it is posted, so it always opens
     * the most recently found message.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (selectedMessageModel == null)
                return;

            ModuleApiManager.getMsgCenterApi().showMessageInChatFragment(SearchMessageByTimeFragment.this.getContext(), selectedMessageModel);
        }
    };

    private void showMessageInChatFragment() {
        // Removing the pending callback before posting again means results that arrive within 80
        // ms of each other open the chat only once, for the last one.
        rootView.removeCallbacks(runnable);
        rootView.postDelayed(runnable, 80);
    }

    private void searchMessage(Calendar calendar) {
        stopSearchMessageDisposable();
        Observable.create(new ObservableOnSubscribe<DMessageModel>() {
            @Override
            public void subscribe(ObservableEmitter<DMessageModel> e) throws Exception {
                DMessageModel messageModel = DMessageModel.getFirstMsgInDay(new Date(calendar.getTimeInMillis()), talkWithType, talkWithId);

                // A day without messages completes with no item, so nothing is opened and the
                // earlier selection is kept.
                if (messageModel != null) {
                    e.onNext(messageModel);
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DMessageModel>() {
            @Override
            public void onSubscribe(Disposable d) {
                searchMessageDisposable = d;
            }

            @Override
            public void onNext(DMessageModel data) {
                selectedMessageModel = data;
                showMessageInChatFragment();
            }


            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Builds a marked day from a 1-based month; its toString() key has to match the Calendar
     * objects the view passes to the intercept listener, or the lookups there never hit.
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color) {

        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);
        calendar.addScheme(color, "");
        return calendar;
    }
}
