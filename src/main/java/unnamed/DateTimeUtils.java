/*
 * Turns millisecond timestamps and durations into short display strings, using Android date
 * utilities, app string and plural resources, and the app language from AppController. The
 * day-label formats and the Time used for day counting are static and shared by every caller; each
 * is created lazily on first use. Only daysBetween is synchronized, around its shared Time.
 * daysBetween is the common building block: formatDayLabel, formatTimeAgo and isSameWeek all
 * measure calendar-day distance through it. The relative helpers compare against
 * System.currentTimeMillis on each call, so their output changes as time passes.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

public class DateTimeUtils {

    /**
     * Reset to each date in turn and used only inside the synchronized daysBetween.
     */
    public static Time reusableTime;
    /**
     * Built once from the app language when first needed, so a later language change is not picked
     * up while the process lives; "tg" is mapped to "ru" before building.
     */
    public static SimpleDateFormat dayMonthFormat;
    public static SimpleDateFormat dateYearFormat;

    /**
     * The argument is compared with System.currentTimeMillis, so it is a millisecond timestamp.
     * The same calendar day as now yields the localized today string. Otherwise the result is day
     * and month, plus the year when the time is far from now. Any formatting exception is printed
     * and yields an empty string.
     */
    public static String formatDayLabel(long dateSeconds) {
        if (daysBetween(System.currentTimeMillis(), dateSeconds) == 0) {
            return AppController.getInstance().getString(R.string.today);
        } else {
            if (dayMonthFormat == null) {
                String language2 = AppController.getInstance().getLanguage2();
                if (language2.equals("tg")) {
                    language2 = "ru";
                }
                dayMonthFormat = new SimpleDateFormat("d MMMM", new Locale(language2));
            }

            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(dateSeconds);
                // 31,536,000,000 ms is 365 days, checked in both directions, so dates that far in
                // the future also get the year.
                if (Math.abs(System.currentTimeMillis() - dateSeconds) < 31536000000L) {
                    return dayMonthFormat.format(dateSeconds);
                } else {
                    if (dateYearFormat == null) {
                        String language2 = AppController.getInstance().getLanguage2();
                        if (language2.equals("tg")) {
                            language2 = "ru";
                        }
                        dateYearFormat = new SimpleDateFormat("d MMMM yyyy", new Locale(language2));
                    }
                    return dateYearFormat.format(dateSeconds);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    /**
     * duration is in milliseconds and is cut to whole seconds, then split. For example, 3,725,000
     * ms is 3725 s, which gives 1 hour, 2 minutes and 5 seconds. Each non-zero part is formatted
     * with its plural and joined by single spaces. A positive value under one second leaves every
     * part zero and returns an empty string. A non-positive value yields the zero-seconds plural,
     * and a missing plural resource yields an empty string.
     */
    public static String formatDuration(Context ctx, long duration) {
        Resources res = ctx.getResources();
        if (duration > 0) {
            duration = (int) (duration / 1000);
            int hours = 0, minutes = 0, seconds = (int) duration;
            if (seconds >= 3600) {
                hours = seconds / 3600;
                seconds -= hours * 3600;
            }
            if (seconds >= 60) {
                minutes = seconds / 60;
                seconds -= minutes * 60;
            }
            StringBuilder builder = new StringBuilder();
            try {
                if (hours > 0) {
                    builder.append(res.getQuantityString(R.plurals.duration_hours, hours, hours));
                }
                if (minutes > 0) {
                    if (hours > 0)
                        builder.append(' ');
                    builder.append(res.getQuantityString(R.plurals.duration_minutes, minutes, minutes));
                }
                if (seconds > 0) {
                    if (hours > 0 || minutes > 0)
                        builder.append(' ');
                    builder.append(res.getQuantityString(R.plurals.duration_seconds, seconds, seconds));
                }
            } catch (Resources.NotFoundException e) {
                return "";
            }
            return builder.toString();
        }
        return res.getQuantityString(R.plurals.duration_seconds, 0, 0);
    }

    public static CharSequence formatTime(long time) {
        // Follows the device's 12/24-hour setting, with a new formatter per call in the default
        // locale.
        boolean is24Format = DateFormat.is24HourFormat(getAppContext());
        SimpleDateFormat dateFormat = is24Format ?
                new SimpleDateFormat("HH:mm", Locale.getDefault()) :
                new SimpleDateFormat("h:mm a", Locale.getDefault());
        return dateFormat.format(new Date(time));
    }

    @SuppressLint("SimpleDateFormat")
    public static CharSequence formatMessageDate(long millis) {
        // Non-positive timestamps are treated as unset.
        if (millis <= 0) {
            return "";
        }

        Date messageDate = new Date(millis);
        Calendar messageCalendar = Calendar.getInstance();
        messageCalendar.setTime(messageDate);

        // Checks run from newest to oldest. Anything under 30 seconds old, and any future time
        // (the difference is then negative), shows the just-now text.
        if (System.currentTimeMillis() - millis < DateUtils.MINUTE_IN_MILLIS / 2) {
            return getAppContext().getResources().getText(R.string.posted_just_now);
        } else if (DateUtils.isToday(millis)) {
            return new SimpleDateFormat("HH:mm").format(messageDate);
        } else if (isSameWeek(millis)) {
            return new SimpleDateFormat("EEE").format(messageDate);
        } else if (messageCalendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return new SimpleDateFormat("MMM dd").format(messageDate);
        }
        return new SimpleDateFormat("MMM dd, yyyy").format(messageDate);
    }

    public static Context getAppContext() {
        return AppController.getInstance().getApplicationContext();
    }

    /**
     * Counts calendar days between two millisecond instants. Each instant becomes a Julian day
     * number using the UTC offset in effect at that instant, so daylight-saving shifts do not skew
     * the count. The result is absolute, so argument order does not matter; 23:00 one day and
     * 01:00 the next give 1 although only two hours apart.
     */
    public static synchronized long daysBetween(long date1, long date2) {
        if (reusableTime == null) {
            reusableTime = new Time();
        }
        reusableTime.set(date1);
        int julianDay = Time.getJulianDay(date1, reusableTime.gmtoff);
        reusableTime.set(date2);
        long julianEndDay = Time.getJulianDay(date2, reusableTime.gmtoff);
        return Math.abs(julianEndDay - julianDay);
    }

    public static CharSequence getRelativeTime(long timeMillis) {
        long currentTime = System.currentTimeMillis();

        // Anything under a minute old, including future times, gets the just-now text.
        if (currentTime - timeMillis < DateUtils.MINUTE_IN_MILLIS) {
            return getAppContext().getResources().getText(R.string.posted_just_now);
        }

        try {
            int flags = DateUtils.FORMAT_ABBREV_RELATIVE;
            // Uses whole minutes as the smallest unit with abbreviated wording; a
            // NullPointerException here falls back to formatTimeAgo.
            return DateUtils.getRelativeTimeSpanString(timeMillis,
                    currentTime, DateUtils.MINUTE_IN_MILLIS, flags).toString();
        } catch (NullPointerException e) {
        }
        return formatTimeAgo(timeMillis);
    }

    /**
     * Picks a unit by absolute age. Under an hour counts whole minutes, and under 24 hours whole
     * hours. From 7 days on, a formatted date is returned instead. Between 1 and 7 days, the
     * calendar-day count from daysBetween is used, so 23:00 two days back seen at 01:00 reads as 2
     * days after only 26 hours.
     */
    public static CharSequence formatTimeAgo(long timeMillis) {
        long currentTime = System.currentTimeMillis();
        long timestampDifference = Math.abs(currentTime - timeMillis);

        long timestampUnits = 0;
        int stringResId = R.plurals.num_days_ago;

        if (timestampDifference < 1 * DateUtils.HOUR_IN_MILLIS) {
            stringResId = R.plurals.num_minutes_ago;
            timestampUnits = timestampDifference / DateUtils.MINUTE_IN_MILLIS;
        } else if (timestampDifference < 24 * DateUtils.HOUR_IN_MILLIS) {
            stringResId = R.plurals.num_hours_ago;
            timestampUnits = timestampDifference / DateUtils.HOUR_IN_MILLIS;
        } else if (timestampDifference >= 7 * DateUtils.DAY_IN_MILLIS){
            int flags = DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH;
            return DateUtils.formatDateRange(getAppContext(), timeMillis, timeMillis, flags);
        } else {
            timestampUnits = daysBetween(timeMillis, currentTime);
        }

        Context context = getAppContext();
        // The count selects the plural form and fills its placeholder; 90 minutes gives the hours
        // plural with 1.
        String baseString = context.getResources().getQuantityString(stringResId, (int) timestampUnits);
        return String.format(baseString, timestampUnits);
    }

    /**
     * Compares week-of-year using the default locale's week rules, and requires the two dates to
     * be fewer than 7 calendar days apart.
     */
    public static boolean isSameWeek(long timestampMillis) {
        Calendar currentCalendar = Calendar.getInstance();
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTime(new Date(timestampMillis));
        return ((currentCalendar.get(Calendar.WEEK_OF_YEAR)) ==
                (targetCalendar.get(Calendar.WEEK_OF_YEAR))) &&
                daysBetween(currentCalendar.getTimeInMillis(), timestampMillis) < 7;
    }
}
