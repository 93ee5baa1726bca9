/*
 * Builds and opens the Room database that holds the single alarm table tb_alarm, and hands out its
 * DAO. createOpenHelper wires a RoomOpenHelper delegate that creates, drops and checks the table
 * and runs the registered callbacks. The configuration's helper factory then opens the file named
 * in the configuration. createInvalidationTracker watches tb_alarm so observers of that table hear
 * of writes, and clearAllTables empties it. alarmDao builds one shared AlarmDao_Impl on first use.
 */
package cn.zalvotec.msg.data.local;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Written by hand in the style of Room's generated code (the annotation processor is not run);
 * Room.databaseBuilder loads it by name.
 */
public class MsgDatabase_Impl extends MsgDatabase {
  /**
   * Written only once, under the lock in alarmDao; volatile so a thread that reads it outside the
   * lock sees a fully built DAO.
   */
  private volatile AlarmDao _alarmDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. The same hash is passed as both identity hash and legacy hash, and
    // RoomOpenHelper checks it against the one stored in room_master_table when the file is
    // opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and NOT NULL flags here must match the TableInfo built in
        // validateMigration, or a migrated database fails that check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_alarm` (`Id` INTEGER NOT NULL, `TerId` INTEGER NOT NULL, `AlarmCode` TEXT, `Content` TEXT, `CreateTime` TEXT, `IsRead` INTEGER NOT NULL, PRIMARY KEY(`Id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id with OR REPLACE keeps a single identity row when this runs again; the hash
        // written here must stay equal to the strings passed to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"3d707b01b05d8d1cdf9e8a4e6005648a\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `tb_alarm`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the opened handle on the database object before the invalidation tracker is set up
        // on the same handle and before the user callbacks receive it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsTbAlarm = new HashMap<String, TableInfo.Column>(6);
        // The last argument is the primary-key position: 1 for Id and 0 for every other column.
        _columnsTbAlarm.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1));
        _columnsTbAlarm.put("TerId", new TableInfo.Column("TerId", "INTEGER", true, 0));
        _columnsTbAlarm.put("AlarmCode", new TableInfo.Column("AlarmCode", "TEXT", false, 0));
        _columnsTbAlarm.put("Content", new TableInfo.Column("Content", "TEXT", false, 0));
        _columnsTbAlarm.put("CreateTime", new TableInfo.Column("CreateTime", "TEXT", false, 0));
        _columnsTbAlarm.put("IsRead", new TableInfo.Column("IsRead", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbAlarm = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbAlarm = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbAlarm = new TableInfo("tb_alarm", _columnsTbAlarm, _foreignKeysTbAlarm, _indicesTbAlarm);
        final TableInfo _existingTbAlarm = TableInfo.read(_db, "tb_alarm");
        // TableInfo.read describes the table as it is on disk; any difference in columns, foreign
        // keys or indices stops the open, and the message holds both descriptions.
        if (! _infoTbAlarm.equals(_existingTbAlarm)) {
          throw new IllegalStateException("Migration didn't properly handle tb_alarm(cn.zalvotec.msg.data.local.Alarm).\n"
                  + " Expected:\n" + _infoTbAlarm + "\n"
                  + " Found:\n" + _existingTbAlarm);
        }
      }
    }, "3d707b01b05d8d1cdf9e8a4e6005648a", "3d707b01b05d8d1cdf9e8a4e6005648a");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "tb_alarm");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, since the delete, the checkpoint and VACUUM all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tb_alarm`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint and then VACUUM shrink the file. VACUUM
      // is skipped while an outer transaction is still open, because SQLite cannot vacuum inside
      // one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AlarmDao alarmDao() {
    // Fast path without locking once the DAO exists; the second null check under the lock keeps
    // two racing threads from building two DAOs.
    if (_alarmDao != null) {
      return _alarmDao;
    } else {
      synchronized(this) {
        if(_alarmDao == null) {
          _alarmDao = new AlarmDao_Impl(this);
        }
        return _alarmDao;
      }
    }
  }
}
