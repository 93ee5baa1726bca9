package cn.zalvotec.record.utils;

import android.content.Context;

import cn.zalvotec.record.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Labels of the record screen's times ("yyyy-MM-dd HH:mm:ss", or with a T between date and time).
 */
public class TimeUtil {

    private static Date parse(String time) {
        if (time == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time.replace('T', ' '));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The date header of a record: its day as "yyyy-MM-dd", or "" for a time that does not parse.
     */
    public static String getTransferTime(String uploadTime) {
        Date date = parse(uploadTime);
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * The time of a row: HH:mm:ss today, "yesterday" and the time, MM-dd HH:mm:ss earlier this
     * year, the full date and time before; the given text if it does not parse.
     */
    public static String getShowTimeRecord(String uploadTime, Context context) {
        Date date = parse(uploadTime);
        if (date == null) {
            return uploadTime == null ? "" : uploadTime;
        }
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        String time = new SimpleDateFormat("HH:mm:ss").format(date);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(cal, now)) {
            return time;
        } else if (sameDay(cal, yesterday)) {
            return context.getString(R.string.record_yesterday) + " " + time;
        } else if (cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd HH:mm:ss").format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
