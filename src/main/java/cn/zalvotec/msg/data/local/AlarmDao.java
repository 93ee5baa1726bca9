/*
 * Room access to tb_alarm keyed by the server's Id: replacing inserts of one or many alarms,
 * deletes and updates matched by Id, and a LiveData list newest first.
 */
package cn.zalvotec.msg.data.local;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface AlarmDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAlarms(List<Alarm> alarms);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAlarm(Alarm alarm);

    @Delete
    int delectAll(List<Alarm> alarms);

    /**
     * CreateTime is text, so this is a string sort, which follows time order for the fixed
     * yyyy-MM-ddTHH:mm:ss form.
     */
    @Query("select * from tb_alarm order by CreateTime desc")
    LiveData<List<Alarm>> queryAlarms();

    @Update
    int updateAlarmRead(List<Alarm> alarms);

    @Update
    int updateAlarmRead(Alarm alarm);
}
