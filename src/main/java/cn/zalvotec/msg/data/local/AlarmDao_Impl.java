/*
 * Implements AlarmDao on a RoomDatabase with three reusable statement adapters: insert-or-replace,
 * delete by Id and update by Id, the first and last binding Alarm fields through bindAlarm. Each
 * write runs in a transaction, so a list is applied whole or not at all, and the database's
 * invalidation tracker sees the change to tb_alarm. queryAlarms returns LiveData that adds a weak
 * tracker observer on its first compute, reruns the query after each invalidation and maps each
 * cursor row back to an Alarm.
 */
package cn.zalvotec.msg.data.local;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Written by hand in the style of Room's generated code (the annotation processor is not run).
 */
public class AlarmDao_Impl implements AlarmDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAlarm;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAlarm;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAlarm;

  public AlarmDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAlarm = new EntityInsertionAdapter<Alarm>(__db) {
      @Override
      public String createQuery() {
        // This column order fixes bind indexes 1 to 6 used in bindAlarm; showTime is never stored.
        return "INSERT OR REPLACE INTO `tb_alarm`(`Id`,`TerId`,`AlarmCode`,`Content`,`CreateTime`,`IsRead`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Alarm value) {
        bindAlarm(stmt, value);
      }
    };
    this.__deletionAdapterOfAlarm = new EntityDeletionOrUpdateAdapter<Alarm>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `tb_alarm` WHERE `Id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Alarm value) {
        // Only the key is bound, so other fields play no part in deleting.
        stmt.bindLong(1, value.Id);
      }
    };
    this.__updateAdapterOfAlarm = new EntityDeletionOrUpdateAdapter<Alarm>(__db) {
      @Override
      public String createQuery() {
        // bindAlarm fills indexes 1 to 6 and the Id is bound again as 7 for the WHERE; OR ABORT
        // makes a constraint clash fail the statement instead of replacing a row.
        return "UPDATE OR ABORT `tb_alarm` SET `Id` = ?,`TerId` = ?,`AlarmCode` = ?,`Content` = ?,`CreateTime` = ?,`IsRead` = ? WHERE `Id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Alarm value) {
        bindAlarm(stmt, value);
        stmt.bindLong(7, value.Id);
      }
    };
  }

  /**
   * Null text fields go through bindNull, because bindString takes no null; IsRead is stored as 1
   * or 0.
   */
  private static void bindAlarm(SupportSQLiteStatement stmt, Alarm value) {
    stmt.bindLong(1, value.Id);
    stmt.bindLong(2, value.TerId);
    if (value.AlarmCode == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.AlarmCode);
    }
    if (value.Content == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.Content);
    }
    if (value.CreateTime == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.CreateTime);
    }
    final int _tmp;
    _tmp = value.IsRead ? 1 : 0;
    stmt.bindLong(6, _tmp);
  }

  @Override
  public void insertAlarms(List<Alarm> alarms) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls back
    // every row of the list.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAlarm.insert(alarms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAlarm(Alarm alarm) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfAlarm.insert(alarm);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delectAll(List<Alarm> alarms) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple returns the number of rows affected; an alarm with no matching Id adds
      // nothing.
      _total +=__deletionAdapterOfAlarm.handleMultiple(alarms);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAlarmRead(List<Alarm> alarms) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfAlarm.handleMultiple(alarms);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAlarmRead(Alarm alarm) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfAlarm.handle(alarm);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Alarm>> queryAlarms() {
    final String _sql = "select * from tb_alarm order by CreateTime desc";
    // The query has no arguments, so one statement is acquired and reused for every recompute;
    // finalize returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<Alarm>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Alarm> compute() {
        // Created on the first compute and added weakly, so it lives only as long as this LiveData
        // holds it; any write to tb_alarm calls invalidate, which schedules compute again.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("tb_alarm") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Column indexes are looked up by name on each run; getColumnIndexOrThrow fails if a
        // column is missing.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
          final int _cursorIndexOfTerId = _cursor.getColumnIndexOrThrow("TerId");
          final int _cursorIndexOfAlarmCode = _cursor.getColumnIndexOrThrow("AlarmCode");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("Content");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("CreateTime");
          final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("IsRead");
          final List<Alarm> _result = new ArrayList<Alarm>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Alarm _item;
            _item = new Alarm();
            _item.Id = _cursor.getLong(_cursorIndexOfId);
            _item.TerId = _cursor.getLong(_cursorIndexOfTerId);
            _item.AlarmCode = _cursor.getString(_cursorIndexOfAlarmCode);
            _item.Content = _cursor.getString(_cursorIndexOfContent);
            _item.CreateTime = _cursor.getString(_cursorIndexOfCreateTime);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsRead);
            // Any non-zero stored value reads back as read.
            _item.IsRead = _tmp != 0;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
