/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a localized "N units ago" label. It measures the
 * milliseconds elapsed until now and reports the largest whole unit, choosing from 30-day months,
 * days, hours and minutes, with singular or plural wording picked by the count.
 */
package com.lanlatia.mypet.utils;

import android.content.Context;

import com.lanlatia.mypet.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConvertDate {
    public static String dateToSecond(Context context, String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Non-lenient parsing makes out-of-range fields, such as month 13, throw ParseException
        // instead of rolling over.
        simpleDateFormat.setLenient(false);
        Date today = new Date();
        long current = today.getTime();
        Date bd = null;

        try {
            bd = simpleDateFormat.parse(date);
            long before = bd.getTime();
            // A future timestamp makes this negative, so every count is zero or negative and
            // control reaches the last branch.
            long distance = current - before;

            // Each count divides by the unit in seconds, then by 1000, truncating. For example, 45
            // days is 3,888,000,000 ms, which gives 1500 and then 1 month.
            int time_month = Math.round(distance / (60 * 60 * 24 * 30)) / 1000;
            long time_days =  distance /(60 * 60 * 24)/1000;
            int time_Hours = (int) (distance /(60 * 60))/1000;
            int time_Minutes = (int) (distance /60) /1000;

            // Larger units are tested first, so a smaller unit is reached only when every larger
            // count is zero.
            if (time_month > 1) {
                return String.valueOf(time_month) + " " + context.getString(R.string.months_ago);
            } else if (time_month == 1) {
                return String.valueOf(time_month) + " " + context.getString(R.string.month_ago);
            } else {
                if (time_days > 1) {
                    return String.valueOf(time_days) + " " + context.getString(R.string.days_ago);
                } else if (time_days == 1) {
                    return String.valueOf(time_days) + " " + context.getString(R.string.day_ago);
                } else {
                    if (time_Hours > 1) {
                        return String.valueOf(time_Hours) + " " + context.getString(R.string.hours_ago);
                    } else if (time_Hours == 1) {
                        return String.valueOf(time_Hours) + " " +  context.getString(R.string.hour_ago);
                    } else {
                        if (time_Minutes > 1) {
                            return String.valueOf(time_Minutes) + " " + context.getString(R.string.minutes_ago);
                        } else if (time_Minutes== 1) {
                            return String.valueOf(time_Minutes) + " " +  context.getString(R.string.minute_ago);
                        }
                        else {
                            // Under a minute, this yields "0" with the singular minute label.
                            return String.valueOf(time_Minutes) + " " + context.getString(R.string.minute_ago);
                        }
                    }
                }

            }

        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable date gives an empty label instead of an exception.
            return "";
        }
    }
}
