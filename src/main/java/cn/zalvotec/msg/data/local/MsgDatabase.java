/*
 * Keeps one open alarm database at a time, chosen by user id, and wraps its DAO so reads return
 * LiveData and writes are queued on the shared single disk thread. getInstance reuses the open
 * instance for the same user; for another user it closes the old one and opens the file named
 * after the new id. The write methods return at once, and their effects reach observers later
 * through the LiveData from queryAlarms.
 */
package cn.zalvotec.msg.data.local;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import cn.zalvotec.base.utils.AppExecutors;
import cn.zalvotec.base.utils.LogUtil;

import java.util.List;

/**
 * The alarms of one user, one database file per UserId; only the current user's file is open.
 * Writes run on the disk executor.
 */
@Database(entities = {Alarm.class}, version = 1, exportSchema = false)
public abstract class MsgDatabase extends RoomDatabase {
    private static MsgDatabase sInstance;
    private static String sUserId;
    private static final AppExecutors sExecutors = new AppExecutors();

    public abstract AlarmDao alarmDao();

    public static synchronized MsgDatabase getInstance(Context context, String userId) {
        // userId must not be null, since equals is called on it; switching from user A to user B
        // closes A's instance before B's is built, so A's instance must not be used afterwards.
        if (sInstance == null || !userId.equals(sUserId)) {
            if (sInstance != null) {
                sInstance.close();
            }
            sUserId = userId;
            // The application context keeps no Activity alive; allowMainThreadQueries is not set,
            // which is why the writes below go to the disk executor.
            sInstance = Room.databaseBuilder(context.getApplicationContext(), MsgDatabase.class, userId + "_msg_data.db").build();
            LogUtil.e(userId + " 打开消息数据库");
        }
        return sInstance;
    }

    public LiveData<List<Alarm>> queryAlarms() {
        return alarmDao().queryAlarms();
    }

    public void insertAlarms(final List<Alarm> alarms) {
        // Queued on the single disk thread, so writes run one after another in the order they were
        // submitted.
        sExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                alarmDao().insertAlarms(alarms);
            }
        });
    }

    public void insertAlarm(final Alarm alarm) {
        sExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                alarmDao().insertAlarm(alarm);
            }
        });
    }

    public void delectAll(final List<Alarm> alarms) {
        sExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                alarmDao().delectAll(alarms);
            }
        });
    }

    public void updateAlarmRead(final List<Alarm> alarms) {
        sExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                alarmDao().updateAlarmRead(alarms);
            }
        });
    }

    public void updateAlarmRead(final Alarm alarm) {
        sExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                alarmDao().updateAlarmRead(alarm);
            }
        });
    }
}
