/*
 * Implements ParentDao against the tb_parent_data table of a RoomDatabase, mapping its _id and
 * agentid columns onto ParentBean. The constructor prepares an insert-or-replace, a delete by _id,
 * and a delete of every row. insertList, delectAll and deleteTable each wrap one of these in a
 * transaction that commits only when no exception escapes. queryList gives LiveData ordered by _id
 * that recomputes whenever the table changes, and queryForDelete returns an unordered one-off list
 * that AgentDatabase trims from.
 */
package cn.zalvotec.device.data.local;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ParentDao_Impl implements ParentDao {
  private final RoomDatabase __db;

  /**
   * Feeds each ParentBean's fields into the insert statement defined below; insertList is its only
   * user.
   */
  private final EntityInsertionAdapter __insertionAdapterOfParentBean;

  /**
   * Runs the keyed delete once per bean; delectAll is its only user.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfParentBean;

  /**
   * Shared statement that empties the table; deleteTable is its only user.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteTable;

  public ParentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfParentBean = new EntityInsertionAdapter<ParentBean>(__db) {
      @Override
      public String createQuery() {
        // nullif stores an _id of 0 as NULL, so an unsaved bean does not take key 0, and SQLite
        // supplies the value for an integer primary key. OR REPLACE overwrites a row whose key
        // clashes instead of aborting the insert.
        return "INSERT OR REPLACE INTO `tb_parent_data`(`_id`,`agentid`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ParentBean value) {
        // Position 1 is _id and position 2 is agentid, matching the column order in the query.
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.agentid);
      }
    };
    this.__deletionAdapterOfParentBean = new EntityDeletionOrUpdateAdapter<ParentBean>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `tb_parent_data` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ParentBean value) {
        // Rows are matched on _id only; agentid is ignored for deletion.
        stmt.bindLong(1, value._id);
      }
    };
    // This statement has no parameters and is compiled once, so every use pairs acquire with
    // release.
    this.__preparedStmtOfDeleteTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from tb_parent_data";
        return _query;
      }
    };
  }

  @Override
  public void insertList(List<ParentBean> agentList) {
    // One transaction covers the whole list, so an exception on any bean undoes all rows inserted
    // by this call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfParentBean.insert(agentList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delectAll(List<ParentBean> kvBeans) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // The result is the total number of rows deleted across all beans. Beans whose _id is absent
      // count 0, and an empty list gives 0.
      _total +=__deletionAdapterOfParentBean.handleMultiple(kvBeans);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteTable() {
    // The shared statement is released in finally, even if the delete throws, so it stays
    // available to later calls.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTable.acquire();
    __db.beginTransaction();
    try {
      // Yields the count of rows removed, or 0 when the table was already empty.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTable.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ParentBean>> queryList() {
    final String _sql = "select * from tb_parent_data order by _id";
    // Every recompute reuses this query object, so it is freed only when the LiveData is
    // finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<ParentBean>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<ParentBean> compute() {
        // The observer is created and added to the tracker on the first compute only, and is held
        // weakly there. A change to tb_parent_data triggers invalidate, which reruns compute and
        // publishes the new list.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("tb_parent_data") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfAgentid = _cursor.getColumnIndexOrThrow("agentid");
          // A missing column makes getColumnIndexOrThrow fail. The list starts at the row count,
          // and no rows yields an empty list.
          final List<ParentBean> _result = new ArrayList<ParentBean>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ParentBean _item;
            final int _tmpAgentid;
            _tmpAgentid = _cursor.getInt(_cursorIndexOfAgentid);
            // The constructor takes only agentid, so _id is assigned afterwards.
            _item = new ParentBean(_tmpAgentid);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item._id = _tmpId;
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

  @Override
  public List<ParentBean> queryForDelete() {
    // There is no order by here, unlike queryList, so the list order is whatever SQLite returns.
    // The query runs synchronously on the caller's thread.
    final String _sql = "select * from tb_parent_data";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfAgentid = _cursor.getColumnIndexOrThrow("agentid");
      final List<ParentBean> _result = new ArrayList<ParentBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ParentBean _item;
        final int _tmpAgentid;
        _tmpAgentid = _cursor.getInt(_cursorIndexOfAgentid);
        _item = new ParentBean(_tmpAgentid);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item._id = _tmpId;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released together with the cursor because this query object serves only this one call.
      _statement.release();
    }
  }
}
