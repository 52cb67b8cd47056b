/*
 * Formats, parses and compares dates, and turns a timestamp into a localized phrase of time before
 * or after now. The shared formats fix their patterns under Locale.US. parseDate returns null
 * instead of throwing, which DBCursor relies on for missing or bad text. getTimeAgo measures the
 * whole-minute distance between the timestamp and the current time, then builds words from string
 * resources according to which range that distance falls in.
 */
package com.torvilin.android.util;

import android.content.Context;

import com.talrimex.cricket.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateUtils {

    /**
     * The ZZ field formats the zone as an RFC 822 offset such as -0800.
     */
    public static final SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ", Locale.US);
    public static final SimpleDateFormat upcomingMatchesDateFormat = new SimpleDateFormat("EEE MMM dd, yyyy hh:mm aaa", Locale.US);
    public static final SimpleDateFormat finishedMatchesDateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);

    public static Date currentDate() {
        Calendar now = Calendar.getInstance();
        return now.getTime();
    }

    public static String getTimeAgo (Date createAt, Context ctx) {

        // Stays null when createAt is null or when its time is at or before the epoch.
        String retVal = null;
        boolean isFuture = false;
        if (createAt != null) {
            long time = createAt.getTime();
            if (time > 0) {
                long diff = getTimeDistanceInMinutes(time);
                // A negative distance means createAt is later than now. Such future phrases drop
                // the about, over and almost prefixes and the ago suffix.
                if (diff < 0) {
                    isFuture = true;
                }
                diff = Math.abs(diff);
                // The ranges are in minutes: 1440 is one day, 43200 is thirty days and 525600 is
                // 365 days.
                if (diff == 0) {
                    retVal = ctx.getResources().getString(R.string.date_util_term_less)
                            + " " + ctx.getResources().getString(R.string.date_util_term_a)
                            + " " + ctx.getResources().getString(R.string.date_util_unit_minute);
                } else if (diff == 1) {
                    retVal = "1" + " " + ctx.getResources().getString(R.string.date_util_unit_minute);
                } else if (diff >= 2 && diff <= 44) {
                    retVal = diff + " " + ctx.getResources().getString(R.string.date_util_unit_minutes);
                } else if (diff >= 45 && diff <= 89) {
                    retVal = (isFuture ? "" : ctx.getResources().getString(R.string.date_util_prefix_about)) + " "
                            + ctx.getResources().getString(R.string.date_util_term_an) + " "
                            + ctx.getResources().getString(R.string.date_util_unit_hour);
                } else if (diff >= 90 && diff <= 1439) {
                    // Long division truncates before the rounding. For example, 150 minutes gives
                    // 150 / 60 = 2 hours.
                    retVal = (isFuture ? "" : ctx.getResources().getString(R.string.date_util_prefix_about)) + " "
                            + Math.round(diff / 60) + " "
                            + ctx.getResources().getString(R.string.date_util_unit_hours);
                } else if (diff >= 1440 && diff <= 2519) {
                    retVal = "1" + " "
                            + ctx.getResources().getString(R.string.date_util_unit_day);
                } else if (diff >= 2520 && diff <= 43199) {
                    // For example, 5000 minutes gives 5000 / 1440 = 3 days.
                    retVal = Math.round(diff / 1440) + " "
                            + ctx.getResources().getString(R.string.date_util_unit_days);
                } else if (diff >= 43200 && diff <= 86399) {
                    retVal = (isFuture ? "" : ctx.getResources().getString(R.string.date_util_prefix_about)) + " "
                            + ctx.getResources().getString(R.string.date_util_term_a) + " "
                            + ctx.getResources().getString(R.string.date_util_unit_month);
                } else if (diff >= 86400 && diff <= 525599) {
                    // Months are counted as thirty days. For example, 100000 minutes gives 100000
                    // / 43200 = 2 months.
                    retVal = Math.round(diff / 43200) + " "
                            + ctx.getResources().getString(R.string.date_util_unit_months);
                } else if (diff >= 525600 && diff <= 655199) {
                    retVal = (isFuture ? "" : ctx.getResources().getString(R.string.date_util_prefix_about)) + " "
                            + ctx.getResources().getString(R.string.date_util_term_a) + " "
                            + ctx.getResources().getString(R.string.date_util_unit_year);
                } else if (diff >= 655200 && diff <= 914399) {
                    retVal = (isFuture ? "" : ctx.getResources().getString(R.string.date_util_prefix_over)) + " "
                            + ctx.getResources().getString(R.string.date_util_term_a) + " "
                            + ctx.getResources().getString(R.string.date_util_unit_year);
                } else if (diff >= 914400 && diff <= 1051199) {
                    retVal = (isFuture ? "" : ctx.getResources().getString(R.string.date_util_prefix_almost)) + " 2 "
                            + ctx.getResources().getString(R.string.date_util_unit_years);
                } else {
                    // Covers 1051200 minutes and above. For example, 1600000 minutes gives 1600000
                    // / 525600 = 3 years.
                    retVal = (isFuture ? "" : ctx.getResources().getString(R.string.date_util_prefix_about)) + " "
                            + Math.round(diff / 525600) + " "
                            + ctx.getResources().getString(R.string.date_util_unit_years);
                }
                // Past phrases end with the ago suffix. Future phrases end with a trailing space
                // instead.
                String future = isFuture ? "" : ctx.getResources().getString(R.string.date_util_ago_suffix);
                retVal += " " + future;
            }
        }
        return retVal;
    }

    private static long getTimeDistanceInMinutes(long time) {
        // Both divisions are integer divisions, so seconds and then minutes are truncated toward
        // zero. For example, 119 seconds ago gives 1, and 30 seconds ahead gives 0.
        return Math.round(((currentDate().getTime() - time) / 1000) / 60);
    }

    public static String format(Date date, SimpleDateFormat dateFormat) {
        return dateFormat.format(date);
    }

    /**
     * Returns null for a null or empty string and for text that does not match the format.
     */
    public static Date parseDate(String stringDate, SimpleDateFormat dateFormat) {
        Date date = null;
        if(!Util.isNullOrEmpty(stringDate)){
            try {
                date = dateFormat.parse(stringDate);
            } catch (ParseException ignore) {
            }
        }
        return date;
    }

    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        // The result is positive when date2 is later than date1. convert truncates, so a 90-minute
        // difference measured in HOURS gives 1.
        long diffInMillies = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
    }
}
