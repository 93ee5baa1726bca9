package cn.zalvotec.msg.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    /** "yyyy-MM-dd HH:mm:ss" in the default time zone. */
    public static String getStringFromLong(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
