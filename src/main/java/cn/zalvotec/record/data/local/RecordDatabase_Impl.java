/*
 * Supplies the Room database that holds the tb_record table. createOpenHelper wraps a
 * RoomOpenHelper delegate that creates, drops and checks that table, then passes it to the helper
 * factory from the configuration. When the database opens, onOpen stores it and starts
 * invalidation tracking, which createInvalidationTracker limits to tb_record. clearAllTables
 * empties the table in a transaction and then compacts the file. recodeDao builds one
 * RecordDao_Impl per database instance on first use and returns it on every later call.
 */
package cn.zalvotec.record.data.local;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Written by hand in the style Room 1.1.1's processor generates (the processor is not run). The
 * table matches Record and the bindings of RecordDao_Impl.
 */
public class RecordDatabase_Impl extends RecordDatabase {
  /**
   * volatile so that the unlocked first read in recodeDao sees a DAO fully assigned by another
   * thread's synchronized write.
   */
  private volatile RecordDao _recordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) gives schema version 1. RoomOpenHelper calls createAllTables for a new file and
    // validateMigration after an upgrade's migrations. It calls dropAllTables and then
    // createAllTables when a destructive fallback is allowed.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The NOT NULL columns and the FileName primary key must match the flags given to
        // validateMigration, or opening after a migration throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_record` (`FileName` TEXT NOT NULL, `RecID` INTEGER NOT NULL, `FileDir` TEXT, `FileQty` INTEGER NOT NULL, `FileSize` INTEGER NOT NULL, `FinishedTime` TEXT, `Item` INTEGER NOT NULL, `Status` INTEGER NOT NULL, `Title` TEXT, `UploadTime` TEXT, `content` TEXT, `isRead` INTEGER NOT NULL, `terId` INTEGER NOT NULL, PRIMARY KEY(`FileName`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the identity row under fixed id 42 with the same hash passed to RoomOpenHelper
        // below. On open Room compares the two, so a schema change must change both.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"45357a88fe6fa10fb16d6bbe4e591b94\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only tb_record is dropped, so room_master_table survives a destructive fallback and is
        // rewritten by createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `tb_record`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks added on the builder and is null when none were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is stored before the tracker is initialised, because
        // internalInitInvalidationTracker works on this opened database.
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
        // In each Column the third argument is notNull and the fourth is the primary-key position:
        // 1 for FileName, 0 for every other column.
        final HashMap<String, TableInfo.Column> _columnsTbRecord = new HashMap<String, TableInfo.Column>(13);
        _columnsTbRecord.put("FileName", new TableInfo.Column("FileName", "TEXT", true, 1));
        _columnsTbRecord.put("RecID", new TableInfo.Column("RecID", "INTEGER", true, 0));
        _columnsTbRecord.put("FileDir", new TableInfo.Column("FileDir", "TEXT", false, 0));
        _columnsTbRecord.put("FileQty", new TableInfo.Column("FileQty", "INTEGER", true, 0));
        _columnsTbRecord.put("FileSize", new TableInfo.Column("FileSize", "INTEGER", true, 0));
        _columnsTbRecord.put("FinishedTime", new TableInfo.Column("FinishedTime", "TEXT", false, 0));
        _columnsTbRecord.put("Item", new TableInfo.Column("Item", "INTEGER", true, 0));
        _columnsTbRecord.put("Status", new TableInfo.Column("Status", "INTEGER", true, 0));
        _columnsTbRecord.put("Title", new TableInfo.Column("Title", "TEXT", false, 0));
        _columnsTbRecord.put("UploadTime", new TableInfo.Column("UploadTime", "TEXT", false, 0));
        _columnsTbRecord.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsTbRecord.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0));
        _columnsTbRecord.put("terId", new TableInfo.Column("terId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbRecord = new TableInfo("tb_record", _columnsTbRecord, _foreignKeysTbRecord, _indicesTbRecord);
        // TableInfo.read reads the table as it is on disk. equals compares columns, foreign keys
        // and indices, so any difference (for example FileDir made NOT NULL) throws below.
        final TableInfo _existingTbRecord = TableInfo.read(_db, "tb_record");
        if (! _infoTbRecord.equals(_existingTbRecord)) {
          throw new IllegalStateException("Migration didn't properly handle tb_record(cn.zalvotec.record.data.local.Record).\n"
                  + " Expected:\n" + _infoTbRecord + "\n"
                  + " Found:\n" + _existingTbRecord);
        }
      }
    }, "45357a88fe6fa10fb16d6bbe4e591b94", "45357a88fe6fa10fb16d6bbe4e591b94");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only tb_record is observed, so observable queries on it are told to run again after writes
    // to that table.
    return new InvalidationTracker(this, "tb_record");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tb_record`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends so the write-ahead log is flushed into the
      // main file. VACUUM cannot run inside a transaction, so it is skipped when this call was
      // nested in an outer one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public RecordDao recodeDao() {
    // Double-checked locking: the fast path avoids the lock, and the second null check under the
    // lock stops two threads each building a DAO.
    if (_recordDao != null) {
      return _recordDao;
    } else {
      synchronized(this) {
        if(_recordDao == null) {
          _recordDao = new RecordDao_Impl(this);
        }
        return _recordDao;
      }
    }
  }
}
