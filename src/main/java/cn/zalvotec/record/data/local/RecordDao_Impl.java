/*
 * Implements RecordDao on Room's runtime. Each write binds Record fields to a precompiled
 * statement and runs inside a transaction that commits only when no exception is thrown, while
 * each read maps cursor columns back into new Record objects. The constructor builds one adapter
 * per kind of write, all tied to the same RoomDatabase, and reuses them across calls. Inserts
 * replace rows on conflict, deletes and updates find rows by FileName, and the full-table delete
 * borrows a shared statement that it must hand back after use.
 */
package cn.zalvotec.record.data.local;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class RecordDao_Impl implements RecordDao {
  /**
   * Database that every statement and transaction here runs against.
   */
  private final RoomDatabase db;

  /**
   * Upserts each Record through INSERT OR REPLACE, binding all 13 columns.
   */
  private final EntityInsertionAdapter insertionAdapterOfRecord;

  /**
   * Deletes by FileName only; the other fields of the passed Record are not read.
   */
  private final EntityDeletionOrUpdateAdapter deletionAdapterOfRecord;

  private final EntityDeletionOrUpdateAdapter updateAdapterOfRecord;

  /**
   * Shared compiled statement for the full-table delete; each acquire must be paired with a
   * release.
   */
  private final SharedSQLiteStatement preparedStmtOfDelectAll;

  public RecordDao_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapterOfRecord = new EntityInsertionAdapter<Record>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `tb_record`(`FileName`,`RecID`,`FileDir`,`FileQty`,`FileSize`,`FinishedTime`,`Item`,`Status`,`Title`,`UploadTime`,`content`,`isRead`,`terId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Parameter indexes follow the column list above, from 1 for FileName to 13 for terId.
      // String fields bind NULL when null, and int and long fields bind directly.
      @Override
      public void bind(SupportSQLiteStatement stmt, Record value) {
        if (value.FileName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.FileName);
        }
        stmt.bindLong(2, value.RecID);
        if (value.FileDir == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.FileDir);
        }
        stmt.bindLong(4, value.FileQty);
        stmt.bindLong(5, value.FileSize);
        if (value.FinishedTime == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.FinishedTime);
        }
        stmt.bindLong(7, value.Item);
        stmt.bindLong(8, value.Status);
        if (value.Title == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.Title);
        }
        if (value.UploadTime == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.UploadTime);
        }
        if (value.content == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.content);
        }
        final int _tmp;
        // SQLite has no boolean type, so isRead is stored as 1 for true and 0 for false; the
        // readers below turn it back with != 0.
        _tmp = value.isRead ? 1 : 0;
        stmt.bindLong(12, _tmp);
        stmt.bindLong(13, value.terId);
      }
    };
    this.deletionAdapterOfRecord = new EntityDeletionOrUpdateAdapter<Record>(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `tb_record` WHERE `FileName` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Record value) {
        if (value.FileName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.FileName);
        }
      }
    };
    this.updateAdapterOfRecord = new EntityDeletionOrUpdateAdapter<Record>(db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT stops the statement on a constraint violation; the WHERE key is the 14th
        // parameter.
        return "UPDATE OR ABORT `tb_record` SET `FileName` = ?,`RecID` = ?,`FileDir` = ?,`FileQty` = ?,`FileSize` = ?,`FinishedTime` = ?,`Item` = ?,`Status` = ?,`Title` = ?,`UploadTime` = ?,`content` = ?,`isRead` = ?,`terId` = ? WHERE `FileName` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Record value) {
        if (value.FileName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.FileName);
        }
        stmt.bindLong(2, value.RecID);
        if (value.FileDir == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.FileDir);
        }
        stmt.bindLong(4, value.FileQty);
        stmt.bindLong(5, value.FileSize);
        if (value.FinishedTime == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.FinishedTime);
        }
        stmt.bindLong(7, value.Item);
        stmt.bindLong(8, value.Status);
        if (value.Title == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.Title);
        }
        if (value.UploadTime == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.UploadTime);
        }
        if (value.content == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.content);
        }
        final int _tmp;
        _tmp = value.isRead ? 1 : 0;
        stmt.bindLong(12, _tmp);
        stmt.bindLong(13, value.terId);
        // FileName is bound again as the WHERE key, so the row is found by the same FileName it is
        // set to and an update cannot rename a row; a null FileName matches no row, since = NULL
        // is never true in SQL.
        if (value.FileName == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.FileName);
        }
      }
    };
    this.preparedStmtOfDelectAll = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "delete from tb_record";
      }
    };
  }

  /**
   * All rows go in one transaction: if any insert throws, setTransactionSuccessful is skipped and
   * endTransaction rolls back the whole batch.
   */
  @Override
  public void insertRecodes(List<Record> records) {
    db.beginTransaction();
    try {
      insertionAdapterOfRecord.insert(records);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void insertRecode(Record record) {
    db.beginTransaction();
    try {
      insertionAdapterOfRecord.insert(record);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * handleMultiple runs the FileName delete once per record; records with no matching row are
   * passed over without error.
   */
  @Override
  public void deleteRecode(List<Record> records) {
    db.beginTransaction();
    try {
      deletionAdapterOfRecord.handleMultiple(records);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public int delectAll(List<Record> kvBeans) {
    int _total = 0;
    db.beginTransaction();
    try {
      _total += deletionAdapterOfRecord.handleMultiple(kvBeans);
      db.setTransactionSuccessful();
      return _total;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * A Record whose FileName matches no row changes nothing, and the affected-row count from handle
   * is not returned.
   */
  @Override
  public void updateRecord(Record record) {
    db.beginTransaction();
    try {
      updateAdapterOfRecord.handle(record);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void delectAll() {
    // The statement is acquired before the transaction and released in finally after it ends, so
    // it goes back to the pool even if the delete throws.
    final SupportSQLiteStatement _stmt = preparedStmtOfDelectAll.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfDelectAll.release(_stmt);
    }
  }

  @Override
  public List<Record> queryRecodeList(int pageIndex, int pageSize, long terId) {
    // In SQLite, LIMIT a,b means offset a and count b. With pageIndex 3 and pageSize 20 the offset
    // is (3-1)*20 = 40, and up to 20 rows are returned. UploadTime is a text column, so the
    // ordering compares strings.
    final String _sql = "select * from tb_record where terId =? order by UploadTime desc limit (?-1)*?,?";
    // Four placeholders: terId, then pageIndex, then pageSize for the offset, then pageSize again
    // for the count.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, terId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, pageIndex);
    // pageSize is bound twice because the SQL uses it in both the offset product and the row
    // count.
    _argIndex = 3;
    _statement.bindLong(_argIndex, pageSize);
    _argIndex = 4;
    _statement.bindLong(_argIndex, pageSize);
    final Cursor _cursor = db.query(_statement);
    try {
      // Column indexes are looked up by name once, before the loop; getColumnIndexOrThrow throws
      // IllegalArgumentException if a column is missing.
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("FileName");
      final int _cursorIndexOfRecID = _cursor.getColumnIndexOrThrow("RecID");
      final int _cursorIndexOfFileDir = _cursor.getColumnIndexOrThrow("FileDir");
      final int _cursorIndexOfFileQty = _cursor.getColumnIndexOrThrow("FileQty");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("FileSize");
      final int _cursorIndexOfFinishedTime = _cursor.getColumnIndexOrThrow("FinishedTime");
      final int _cursorIndexOfItem = _cursor.getColumnIndexOrThrow("Item");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("Status");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("Title");
      final int _cursorIndexOfUploadTime = _cursor.getColumnIndexOrThrow("UploadTime");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
      final int _cursorIndexOfTerId = _cursor.getColumnIndexOrThrow("terId");
      // Presized to the cursor's row count; an empty result gives an empty list, never null.
      final List<Record> _result = new ArrayList<Record>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Record _item;
        _item = new Record();
        _item.FileName = _cursor.getString(_cursorIndexOfFileName);
        _item.RecID = _cursor.getInt(_cursorIndexOfRecID);
        _item.FileDir = _cursor.getString(_cursorIndexOfFileDir);
        _item.FileQty = _cursor.getInt(_cursorIndexOfFileQty);
        _item.FileSize = _cursor.getInt(_cursorIndexOfFileSize);
        _item.FinishedTime = _cursor.getString(_cursorIndexOfFinishedTime);
        _item.Item = _cursor.getInt(_cursorIndexOfItem);
        _item.Status = _cursor.getInt(_cursorIndexOfStatus);
        _item.Title = _cursor.getString(_cursorIndexOfTitle);
        _item.UploadTime = _cursor.getString(_cursorIndexOfUploadTime);
        _item.content = _cursor.getString(_cursorIndexOfContent);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRead);
        _item.isRead = _tmp != 0;
        _item.terId = _cursor.getLong(_cursorIndexOfTerId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Record> queryForDelete() {
    final String _sql = "select * from tb_record";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs on the calling thread; Room rejects queries on the main thread unless that is allowed,
    // so RecordDatabase calls this from its disk executor.
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("FileName");
      final int _cursorIndexOfRecID = _cursor.getColumnIndexOrThrow("RecID");
      final int _cursorIndexOfFileDir = _cursor.getColumnIndexOrThrow("FileDir");
      final int _cursorIndexOfFileQty = _cursor.getColumnIndexOrThrow("FileQty");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("FileSize");
      final int _cursorIndexOfFinishedTime = _cursor.getColumnIndexOrThrow("FinishedTime");
      final int _cursorIndexOfItem = _cursor.getColumnIndexOrThrow("Item");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("Status");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("Title");
      final int _cursorIndexOfUploadTime = _cursor.getColumnIndexOrThrow("UploadTime");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
      final int _cursorIndexOfTerId = _cursor.getColumnIndexOrThrow("terId");
      final List<Record> _result = new ArrayList<Record>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Record _item;
        _item = new Record();
        _item.FileName = _cursor.getString(_cursorIndexOfFileName);
        _item.RecID = _cursor.getInt(_cursorIndexOfRecID);
        _item.FileDir = _cursor.getString(_cursorIndexOfFileDir);
        _item.FileQty = _cursor.getInt(_cursorIndexOfFileQty);
        _item.FileSize = _cursor.getInt(_cursorIndexOfFileSize);
        _item.FinishedTime = _cursor.getString(_cursorIndexOfFinishedTime);
        _item.Item = _cursor.getInt(_cursorIndexOfItem);
        _item.Status = _cursor.getInt(_cursorIndexOfStatus);
        _item.Title = _cursor.getString(_cursorIndexOfTitle);
        _item.UploadTime = _cursor.getString(_cursorIndexOfUploadTime);
        _item.content = _cursor.getString(_cursorIndexOfContent);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRead);
        _item.isRead = _tmp != 0;
        _item.terId = _cursor.getLong(_cursorIndexOfTerId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
