package com.telvovex.posonline.steelmate.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.telvovex.posonline.steelmate.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Formats a "yyyy-MM-dd HH:mm:ss" time as a label relative to now.
 */
public class TimeUtil {
    /**
     * @param locateTime 时间字符串，格式 yyyy-MM-dd HH:mm:ss
     */
    public static String getShowTime(Context context, String locateTime) {
        String showTime = "";
        // Input that is empty or lacks a space or a colon gives "". Parse failures also return "".
        if (TextUtils.isEmpty(locateTime) || !locateTime.contains(" ") || !locateTime.contains(":")) {
            showTime = "";
        } else {
            try {
                Calendar nowTime = Calendar.getInstance();
                Date nowDate = new Date(System.currentTimeMillis());
                nowTime.setTime(nowDate);

                // A new SimpleDateFormat is built per call because instances are not thread-safe.
                // It uses the default locale and time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar cal = Calendar.getInstance();
                Date date = dateFormat.parse(locateTime);
                cal.setTime(date);
                // For a future time, only the HH:mm:ss part after the space is shown.
                if (date.getTime() > nowDate.getTime()) {
                    showTime = context.getString(R.string.refresh_from) + dateFormat.format(date).split(" ")[1];
                } else if (cal.get(Calendar.YEAR) == nowTime.get(Calendar.YEAR)) {//年相同
                    // The day difference is computed only within the same year. Dec 31 seen on Jan
                    // 1 falls to the full-date branch.
                    int difDays = nowTime.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR);
                    if (difDays == 0) {//当天，根据时分和现在时间
                        long difSec = (nowDate.getTime() - date.getTime()) / 1000;
                        // Under 60 s the label shows seconds. From 60 to 900 s it shows whole
                        // minutes (125 s gives 2). Later today it shows HH:mm.
                        if (difSec < 60) {
                            showTime = context.getString(R.string.refresh_from) + difSec + context.getString(R.string.refresh_from_inner_sec);
                        } else if (difSec >= 60 && difSec <= 900) {
                            showTime = context.getString(R.string.refresh_from) + difSec / 60 + context.getString(R.string.refresh_from_inner_min);
                        } else {
                            showTime = getDateString(context, date, R.string.refresh_from, false);
                        }
                    } else if (difDays == 1) {//昨天
                        showTime = getDateString(context, date, R.string.refresh_from_yestoday, false);
                    } else if (difDays == 2) {//前天
                        showTime = getDateString(context, date, R.string.refresh_from_two_days_ago, false);
                    } else {
                        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
                        showTime = context.getString(R.string.refresh_from) + df.format(date);
                    }
                } else {
                    SimpleDateFormat dfYear = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    showTime = context.getString(R.string.refresh_from) + dfYear.format(date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return showTime;
    }

    @NonNull
    private static String getDateString(Context context, Date date, int resId, boolean isFromRerord) {
        SimpleDateFormat df;
        if (isFromRerord) {
            df = new SimpleDateFormat("HH:mm:ss");

        } else {
            df = new SimpleDateFormat("HH:mm");
        }
        return context.getString(resId) + df.format(date);
    }
}
