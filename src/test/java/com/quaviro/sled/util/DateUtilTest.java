/*
 * Checks DateUtil on dates built by at(): whole-day distances, the fixed shapes of day, log and
 * file-name texts, and the conversation-list time text. Each assertion compares the result against
 * a literal, so a change to any format shows here at once.
 */
package com.quaviro.sled.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quaviro.sled.BaseApplication;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The date texts of the conversation list and the day counting of share expiry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DateUtilTest {

    /**
     * The month argument is 1-based and is shifted to Calendar's 0-based month; clear() first
     * drops the current seconds and milliseconds, so every built date is exact to the minute.
     */
    private static Date at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTime();
    }

    @Test
    public void daysAreCountedFromMidnightToMidnight() {
        // Two minutes apart across midnight count as one day, while nearly a whole day within one
        // date counts as zero, so the distance compares calendar days, not elapsed hours; a first
        // date later than the second gives a negative count.
        assertEquals(1, DateUtil.getTimeDistance(at(2024, 3, 5, 23, 59), at(2024, 3, 6, 0, 1)));
        assertEquals(0, DateUtil.getTimeDistance(at(2024, 3, 5, 0, 1), at(2024, 3, 5, 23, 59)));
        assertEquals(-7, DateUtil.getTimeDistance(at(2024, 3, 12, 8, 0), at(2024, 3, 5, 8, 0)));
        // February 2024 has 29 days, so 1 Feb to 1 Mar gives 29, which checks that leap days are
        // counted.
        assertEquals(29, DateUtil.getTimeDistance(at(2024, 2, 1, 12, 0), at(2024, 3, 1, 12, 0)));
    }

    @Test
    public void dayAndLogTextsHaveFixedShapes() {
        assertEquals("2024/03/05", DateUtil.dateToStr(at(2024, 3, 5, 10, 0), "/"));
        assertEquals("2024-03-05 10:07:00", DateUtil.dateToString(at(2024, 3, 5, 10, 7)));
        // Only the length and digits are pinned: seventeen digits with no separators.
        assertTrue(DateUtil.generateFileName().matches("\\d{17}"));
    }

    @Test
    public void conversationTimeShowsClockTodayAndDateForOlderYears() {
        // today keeps the current date, with its hour and minute set to 00:05, so a time on the
        // current day shows as clock time alone, while a time in 2001 shows as year-month-day.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 5);
        assertEquals("00:05", DateUtil.getDateContent(today.getTimeInMillis()));
        assertEquals("2001-02-03", DateUtil.getDateContent(at(2001, 2, 3, 9, 30).getTime()));
    }
}
