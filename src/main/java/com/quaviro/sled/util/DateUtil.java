package com.quaviro.sled.util;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts for lists, logs and file names. The relative forms (today, yesterday, this week,
 * this year) are judged against the device clock.
 */
public class DateUtil {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * The day as year, month and day joined by separator, e.g. "2024/03/05" for "/".
     */
    public static String dateToStr(Date date, String separator) {
        return format(date, "yyyy" + separator + "MM" + separator + "dd");
    }

    public static String dateToString(Date date) {
        return format(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * A unique-enough file name from the current time, down to the millisecond.
     */
    public static String generateFileName() {
        return format(new Date(), "yyyyMMddHHmmssSSS");
    }

    public static String generateMillisecondStr() {
        return format(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
    }

    /**
     * Whole days from "from" to "to" (negative when "to" is earlier); each day counts from its
     * midnight.
     */
    public static long getTimeDistance(Date from, Date to) {
        return (startOfDay(to) - startOfDay(from)) / DAY_MILLIS;
    }

    private static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Rounding absorbs a daylight-saving hour between the two midnights.
        return calendar.getTimeInMillis() + calendar.get(Calendar.DST_OFFSET);
    }

    /**
     * The short name of month 1..12 in the current language.
     */
    public static String getShortMonthName(int month) {
        return new DateFormatSymbols(Locale.getDefault()).getShortMonths()[month - 1];
    }

    /**
     * The time of a message in a list: "HH:mm" today, "yesterday HH:mm", the weekday within the
     * last week, "MM-dd" this year and "yyyy-MM-dd" before.
     */
    public static String getDateContent(long time) {
        Date date = new Date(time);
        long days = getTimeDistance(date, new Date());
        if (days <= 0)
            return format(date, "HH:mm");
        if (days == 1)
            return UITools.getString("yesterday") + " " + format(date, "HH:mm");
        if (days < 7)
            return format(date, "EEEE");
        if (isSameYear(date, new Date()))
            return format(date, "MM-dd");
        return format(date, "yyyy-MM-dd");
    }

    /**
     * A post's time: "just now" under a minute, minutes and hours ago within today, "yesterday
     * HH:mm", "MM-dd HH:mm" this year and "yyyy-MM-dd HH:mm" before.
     */
    public static String displayTimeNew(Date date) {
        if (date == null)
            return "";
        Date now = new Date();
        long diff = now.getTime() - date.getTime();
        long days = getTimeDistance(date, now);
        if (days <= 0 && diff >= 0) {
            if (diff < 60 * 1000)
                return UITools.getString("just_now");
            if (diff < 60 * 60 * 1000)
                return StringUtil.format(UITools.getString("minutes_ago"), diff / (60 * 1000));
            return StringUtil.format(UITools.getString("hours_ago"), diff / (60 * 60 * 1000));
        }
        if (days == 1)
            return UITools.getString("yesterday") + " " + format(date, "HH:mm");
        if (isSameYear(date, now))
            return format(date, "MM-dd HH:mm");
        return format(date, "yyyy-MM-dd HH:mm");
    }

    private static boolean isSameYear(Date a, Date b) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR);
    }
}
