/*
 * Turns epoch times and durations into display strings and simple calendar answers. Most
 * elapsed-time methods take two epoch times in seconds. They subtract them through getTimeElapsed
 * or by plain division, then pick a bucket by comparing the difference with the second-count
 * constants. Only getCurrentTimeInMilliseconds works in milliseconds. Localised words come from
 * string resources, so those methods need a Context. Each call builds its own SimpleDateFormat or
 * Calendar, so no formatter state is shared between calls.
 */
package com.evdetec.util;

import android.content.Context;

import com.evdetec.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Pattern strings: hour only, a local timestamp without a zone, and a timestamp with a numeric
     * zone offset such as +0000.
     */
    private static final String DATE_FORMAT_HOUR = "HH";
    private static final String DATE_FORMAT_NOW_NO_Z = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String DATE_FORMAT_NOW = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * Second counts used as bucket limits and divisors; a month is taken as a fixed 30 days.
     */
    private static final int DAY_IN_SECONDS = 86400;
    private static final int HOUR_IN_SECONDS = 60 * 60;
    private static final int MINUTE_IN_SECONDS = 60;
    private static final int MONTH_IN_SECONDS = 86400 * 30;
    private static final int WEEK_IN_SECONDS = 604800;

    /**
     * Difference in seconds narrowed to int; a later initialTime gives a negative result, which
     * the callers' first check (below a minute) catches.
     */
    private static int getTimeElapsed(long currentTime, long initialTime) {
        return (int) (currentTime - initialTime);
    }

    /**
     * Under a minute gives the just-now text, under an hour whole minutes, and under a day whole
     * hours, each with singular or plural wording; older times show the post date. Example: delta
     * 7300 gives 7300 / 3600 = 2 and the plural hours text.
     */
    public static String getPostTimeElapsed(Context context, long currentTime, long initialTime) {

        String result;

        int delta = getTimeElapsed(currentTime, initialTime);

        if (delta < MINUTE_IN_SECONDS) {
            result = context.getString(R.string.just_now);
        } else if (delta < HOUR_IN_SECONDS) {
            int minutesOld = delta / MINUTE_IN_SECONDS;
            result = minutesOld + (minutesOld > 1 ? " " + context.getString(R.string.minutes_ago) : " " + context.getString(R.string.minute_ago));

        } else if (delta < DAY_IN_SECONDS) {
            int hoursOld = delta / HOUR_IN_SECONDS;
            result = hoursOld + (hoursOld > 1 ? " " + context.getString(R.string.hours_ago) : " " + context.getString(R.string.hour_ago));
        } else {

            // initialTime is in seconds, hence the multiply by 1000; the date uses the device time
            // zone and the default locale's month name.
            final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(initialTime * 1000);
            result = formatter.format(calendar.getTime());
        }

        return result;
    }

    /**
     * Parses initialTime with the yyyy-MM-dd'T'HH:mm:ss pattern. Null, unparseable text, or a time
     * not after the epoch gives an empty string instead of a label.
     */
    public static String getPostTimeElapsed(Context context, long currentTime, String initialTime) {

        if (initialTime != null) {
            long mills = convertToMills(initialTime);
            if (mills > 0) {
                return getPostTimeElapsed(context, currentTime, convertToMills(initialTime));
            }
        }
        return "";
    }

    // Parses the timestamp and returns it in seconds, or 0 when it cannot be parsed.
    private static long convertToMills(String initialTime) {

        long mills = 0;

        try {
            // With no zone in the pattern, the text is read in the device time zone; parse also
            // accepts text that has extra characters after the pattern.
            Date date = new SimpleDateFormat(DATE_FORMAT_NOW_NO_Z).parse(initialTime);
            mills = date.getTime() / 1000;
        } catch (ParseException ex) {
        }
        return mills;
    }

    /**
     * Same minute and hour thresholds as the post label, but past a day it counts whole days
     * instead of showing a date: 172800 seconds gives 2 and the plural days text.
     */
    public static String getCommentTimeElapsed(Context context, long currentTime, long initialTime) {

        String result;

        int delta = getTimeElapsed(currentTime, initialTime);

        if (delta < MINUTE_IN_SECONDS) {
            result = context.getString(R.string.just_now);
        } else if (delta < HOUR_IN_SECONDS) {
            int minutesOld = delta / MINUTE_IN_SECONDS;
            result = minutesOld + (minutesOld > 1 ? context.getString(R.string.minutes) : context.getString(R.string.minute));
        } else if (delta < DAY_IN_SECONDS) {
            int hoursOld = delta / HOUR_IN_SECONDS;
            result = hoursOld + " " + (hoursOld > 1 ? context.getString(R.string.hours) : context.getString(R.string.hour));
        } else {
            int daysOld = delta / DAY_IN_SECONDS;
            result = daysOld + " " + (daysOld > 1 ? context.getString(R.string.days) : context.getString(R.string.day));
        }

        return result;
    }

    /**
     * Buckets in seconds with inclusive upper limits: 10 gives 0 - 10, 61 gives 1m - 2m, and
     * anything past 300 gives 5m+.
     */
    public static String getOnBoardingTimeElapsed(long currentTime, long initialTime) {

        String result;

        int delta = getTimeElapsed(currentTime, initialTime);

        if (delta <= 10) {
            result = "0 - 10";
        } else if (delta <= 20) {
            result = "11 - 20";
        } else if (delta <= 30) {
            result = "21 - 30";
        } else if (delta <= 40) {
            result = "31 - 40";
        } else if (delta <= 50) {
            result = "41 - 50";
        } else if (delta <= 60) {
            result = "51 - 60";
        } else if (delta <= 120) {
            result = "1m - 2m";
        } else if (delta <= 180) {
            result = "2m - 3m";
        } else if (delta <= 240) {
            result = "3m - 4m";
        } else if (delta <= 300) {
            result = "4m - 5m";
        } else {
            result = "5m+";
        }

        return result;
    }

    /**
     * Whole days between two second counts, truncated toward zero, so 172799 gives 1.
     */
    public static int getDaysElapsed(long currentTime, long timeReference) {

        return (int) ((currentTime - timeReference) / DAY_IN_SECONDS);
    }

    public static int getWeeksElapsed(long currentTime, long timeReference) {

        // Whole 604800-second weeks, truncated the same way.
        return (int) ((currentTime - timeReference) / WEEK_IN_SECONDS);
    }

    /**
     * Months are fixed 30-day blocks, so 2592000 seconds is exactly 1.
     */
    public static int getMonthsElapsed(long currentTime, long timeReference) {

        return (int) ((currentTime - timeReference) / MONTH_IN_SECONDS);
    }

    /**
     * Current hour from 0 to 23 in the device time zone.
     */
    public static int getHoursIn24HFormat() {

        Date date = new Date();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Current UTC hour as two-digit text, such as 07.
     */
    public static String getUTCHoursIn24HFormat() {

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_HOUR);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    public static boolean isSameDay(long currentDate, long lastOpenAppDate) {

        // Both calendars use the device default time zone, so the answer depends on it.
        Calendar calendarCurrentDate = Calendar.getInstance();
        calendarCurrentDate.setTimeInMillis(currentDate * 1000);

        Calendar calendarLastOpenAppDate = Calendar.getInstance();
        calendarLastOpenAppDate.setTimeInMillis(lastOpenAppDate * 1000);

        // Inputs are seconds. Day of month repeats every month, so isSameWeek also has to match
        // week of month, month and year.
        boolean sameDay = calendarCurrentDate.get(Calendar.DATE) == calendarLastOpenAppDate.get(Calendar.DATE);

        return sameDay && isSameWeek(currentDate, lastOpenAppDate);
    }

    /**
     * Inputs are seconds. Weeks are compared as WEEK_OF_MONTH within the same month and year, so
     * two dates in one calendar week that straddle a month boundary count as different weeks.
     */
    public static boolean isSameWeek(long currentDate, long lastOpenAppDate) {
        Calendar calendarCurrentDate = Calendar.getInstance();
        calendarCurrentDate.setTimeInMillis(currentDate * 1000);

        Calendar calendarLastOpenAppDate = Calendar.getInstance();
        calendarLastOpenAppDate.setTimeInMillis(lastOpenAppDate * 1000);

        return calendarCurrentDate.get(Calendar.WEEK_OF_MONTH) == calendarLastOpenAppDate.get(Calendar.WEEK_OF_MONTH) &&
                calendarCurrentDate.get(Calendar.MONTH) == calendarLastOpenAppDate.get(Calendar.MONTH) &&
                calendarCurrentDate.get(Calendar.YEAR) == calendarLastOpenAppDate.get(Calendar.YEAR);
    }

    /**
     * Milliseconds, unlike the second-based inputs of the other methods.
     */
    public static long getCurrentTimeInMilliseconds() {
        return System.currentTimeMillis();
    }

    /**
     * Current time in UTC, so the zone part reads +0000.
     */
    public static String getUTCDateTime() {

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * Same pattern in the device time zone, with the offset showing that zone.
     */
    public static String getDateTime() {

        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT_NOW, Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        return formatter.format(calendar.getTime());
    }

    /**
     * Only durations above 3600 get an hour part, so 3600 gives 60m. 3725 gives 1h followed by the
     * remaining 125 seconds as 2m5s, that is 1h2m5s.
     */
    public static String fromSecondsToHoursAndMinutes(int duration) {

        String result;

        if (duration > 3600) {
            result = (duration / 3600) + "h" + fromSecondsToMinutesAndSeconds(duration - (duration / 3600) * 3600);
        } else {
            result = fromSecondsToMinutesAndSeconds(duration);
        }

        return result;
    }

    private static String fromSecondsToMinutesAndSeconds(int duration) {
        // Seconds are appended only when non-zero: 120 gives 2m, 125 gives 2m5s, and 59 gives
        // 0m59s.
        return duration % 60 == 0 ? fromSecondsToMinutes(duration) : fromSecondsToMinutes(duration) + (duration % 60) + "s";
    }

    private static String fromSecondsToMinutes(int duration) {
        return (duration / 60) + "m";
    }

    /**
     * Thresholds step by 500 and labels by 0.5, with exclusive upper limits. 499 gives [0 - 0.5],
     * 500 gives [0.5 - 1], and 6000 or more gives [6 - Inf.].
     */
    public static String getLoadingTimeBracket(long timeDelta) {

        String label;

        if (timeDelta < 500) {
            label = "[0 - 0.5]";
        } else if (timeDelta < 1000) {
            label = "[0.5 - 1]";
        } else if (timeDelta < 1500) {
            label = "[1 - 1.5]";
        } else if (timeDelta < 2000) {
            label = "[1.5 - 2]";
        } else if (timeDelta < 2500) {
            label = "[2 - 2.5]";
        } else if (timeDelta < 3000) {
            label = "[2.5 - 3]";
        } else if (timeDelta < 3500) {
            label = "[3 - 3.5]";
        } else if (timeDelta < 4000) {
            label = "[3.5 - 4]";
        } else if (timeDelta < 4500) {
            label = "[4 - 4.5]";
        } else if (timeDelta < 5000) {
            label = "[4.5 - 5]";
        } else if (timeDelta < 5500) {
            label = "[5 - 5.5]";
        } else if (timeDelta < 6000) {
            label = "[5.5 - 6]";
        } else {
            label = "[6 - Inf.]";
        }

        return label;
    }

    /**
     * Splits a second count into hour, minute and second parts and leaves out zero parts: 3725.0
     * gives 1h2m5s, and 0 gives an empty string. Hours are taken modulo 24.
     */
    public static String getPostDuration(double dblDuration) {

        // The cast binds before % 60, so the fraction is dropped first.
        int seconds = (int) dblDuration % 60;
        int minutes = (int) (dblDuration / 60 % 60);
        int hours = (int) (dblDuration / 3600 % 24);

        return (hours > 0 ? hours + "h" : "") + (minutes > 0 ? minutes + "m" : "") + (seconds > 0 ? seconds + "s" : "");
    }
}
