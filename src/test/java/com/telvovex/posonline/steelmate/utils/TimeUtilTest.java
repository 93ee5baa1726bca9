/*
 * Checks the refresh labels that TimeUtil.getShowTime builds from a "yyyy-MM-dd HH:mm:ss" string
 * against a set clock, in UTC, with the previous zone restored after each test. at sets
 * Robolectric's wall clock and calls getShowTime, while up and ago build the expected texts from
 * string resources. The cases fix the bands: seconds, minutes up to 15, a clock time earlier
 * today, yesterday, two days ago, month-day in the same year, and a full date otherwise. A time
 * later than now shows as hours, minutes and seconds.
 */
package com.telvovex.posonline.steelmate.utils;

import android.content.Context;
import android.os.SystemClock;

import com.telvovex.posonline.steelmate.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * TimeUtil's package is instrumented so its System.currentTimeMillis() reads Robolectric's clock,
 * which the tests set (in UTC). Expected labels are built from the resource texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.telvovex.posonline.steelmate.utils")
public class TimeUtilTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private TimeZone zone;

    @Before
    public void utc() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    private String at(String now, String time) {
        // Robolectric refuses to move this clock backwards and returns false. A case whose now is
        // earlier than the previous one would fail here.
        assertTrue(SystemClock.setCurrentTimeMillis(java.sql.Timestamp.valueOf(now).getTime()));
        return TimeUtil.getShowTime(app, time);
    }

    private String up(String rest) {
        return app.getString(R.string.refresh_from) + rest;
    }

    private String ago(int n, int unit) {
        return up(n + app.getString(unit));
    }

    @Test
    public void labelsByAge() {
        String now = "2021-06-15 12:00:00";
        assertEquals(ago(30, R.string.refresh_from_inner_sec), at(now, "2021-06-15 11:59:30"));
        // 11:57:55 is 125 seconds back, and it still reads as 2 minutes.
        assertEquals(ago(2, R.string.refresh_from_inner_min), at(now, "2021-06-15 11:57:55"));
        assertEquals(up("08:05"), at(now, "2021-06-15 08:05:09"));
        assertEquals(app.getString(R.string.refresh_from_yestoday) + "23:10", at(now, "2021-06-14 23:10:00"));
        assertEquals(app.getString(R.string.refresh_from_two_days_ago) + "01:02", at(now, "2021-06-13 01:02:03"));
        assertEquals(up("06-01 09:30"), at(now, "2021-06-01 09:30:00"));
        assertEquals(up("2020-12-31 23:59"), at(now, "2020-12-31 23:59:59"));
        assertEquals(up("12:30:15"), at(now, "2021-06-15 12:30:15"));
    }

    @Test
    public void boundariesAndBadInput() {
        assertEquals(ago(15, R.string.refresh_from_inner_min), at("2021-06-15 12:00:00", "2021-06-15 11:45:00"));
        // One second past 15 minutes leaves the minute band and shows today's clock time instead.
        assertEquals(up("11:44"), at("2021-06-15 12:00:00", "2021-06-15 11:44:59"));
        // The time is only 20 minutes back, on the previous day, yet the change of year gives the
        // full date.
        assertEquals(up("2021-12-31 23:50"), at("2022-01-01 00:10:00", "2021-12-31 23:50:00"));
        // Empty, null, date-only and non-numeric times each give an empty string.
        assertEquals("", at("2022-01-01 00:10:00", ""));
        assertEquals("", at("2022-01-01 00:10:00", null));
        assertEquals("", at("2022-01-01 00:10:00", "2021-12-31"));
        assertEquals("", at("2022-01-01 00:10:00", "2021-12-31 ab:cd"));
    }
}
