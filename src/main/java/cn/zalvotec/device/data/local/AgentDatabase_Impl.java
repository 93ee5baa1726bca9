/*
 * Room database for the agent and parent tables. createOpenHelper builds the SQLite helper whose
 * callback creates or drops both tables and sets up invalidation tracking on open.
 * createInvalidationTracker names the tables that the DAOs' LiveData queries watch. The DAO
 * getters each build their implementation once per database, and clearAllTables empties both
 * tables in one transaction.
 */
package cn.zalvotec.device.data.local;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

/**
 * Written by hand in the style Room 1.1.1 generates, since its annotation processor is not run.
 */
@SuppressWarnings("unchecked")
public class AgentDatabase_Impl extends AgentDatabase {
  /**
   * volatile so that the unlocked first check in agentDao sees a fully built DAO written by
   * another thread; the same holds for _parentDao.
   */
  private volatile AgentDao _agentDao;

  private volatile ParentDao _parentDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper compares version 1 and the identity hash given below with what the database
    // file records when it opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL follow the int fields of AgentBean and ParentBean; IF NOT
        // EXISTS makes a repeated create harmless.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_agent_data` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `agentid` INTEGER NOT NULL, `state` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_parent_data` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `agentid` INTEGER NOT NULL)");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `tb_agent_data`");
        _db.execSQL("DROP TABLE IF EXISTS `tb_parent_data`");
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
        // Records the open database and starts the invalidation tracker, which lets the DAOs'
        // LiveData refresh when either table changes.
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
        // Version 1 has no migrations, so nothing calls this.
      }
    }, "e67d3988e645f5422ec3c9086647972d");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the tables the queries read, or their LiveData would not refresh
    // after writes.
    return new InvalidationTracker(this, "tb_agent_data","tb_parent_data");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since emptying both tables blocks.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tb_agent_data`");
      _db.execSQL("DELETE FROM `tb_parent_data`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint is run, and VACUUM, which cannot run
      // inside a transaction, is skipped while an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!super.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AgentDao agentDao() {
    if (_agentDao != null) {
      return _agentDao;
    } else {
      // Double-checked locking: only the first caller across threads constructs the DAO.
      synchronized(this) {
        if(_agentDao == null) {
          _agentDao = new AgentDao_Impl(this);
        }
        return _agentDao;
      }
    }
  }

  @Override
  public ParentDao parentDao() {
    if (_parentDao != null) {
      return _parentDao;
    } else {
      synchronized(this) {
        if(_parentDao == null) {
          _parentDao = new ParentDao_Impl(this);
        }
        return _parentDao;
      }
    }
  }
}
