/*
 * Implements AgentDao against the tb_agent_data table of a RoomDatabase. The constructor prepares
 * three reusable statements (an insert-or-replace, a delete by _id, and a delete of every row),
 * and each write method runs one of them inside its own transaction, committing only when no
 * exception escapes. Reads map the _id, agentid and state columns onto AgentBean: queryList
 * returns LiveData ordered by _id that re-queries whenever the table changes, and queryForDelete
 * returns a one-off list that AgentDatabase uses for trimming.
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

public class AgentDao_Impl implements AgentDao {
  private final RoomDatabase __db;

  /**
   * Writes whole AgentBean rows through the insert statement below; used only by insertList.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAgentBean;

  /**
   * Deletes beans matched by key; used only by delectAll.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAgentBean;

  /**
   * Clears the whole table; used only by deleteTable.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteTable;

  public AgentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAgentBean = new EntityInsertionAdapter<AgentBean>(__db) {
      @Override
      public String createQuery() {
        // nullif binds an _id of 0 as NULL, so a bean whose _id was never set does not claim key
        // 0, and SQLite fills in the value for an integer primary key. OR REPLACE replaces a row
        // with a clashing key instead of failing the insert.
        return "INSERT OR REPLACE INTO `tb_agent_data`(`_id`,`agentid`,`state`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AgentBean value) {
        // Parameter positions follow the column list in createQuery: 1 is _id, 2 is agentid and 3
        // is state.
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.agentid);
        stmt.bindLong(3, value.state);
      }
    };
    this.__deletionAdapterOfAgentBean = new EntityDeletionOrUpdateAdapter<AgentBean>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `tb_agent_data` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AgentBean value) {
        // Only _id is bound, so a row is matched by key alone; the bean's agentid and state play
        // no part.
        stmt.bindLong(1, value._id);
      }
    };
    // This statement takes no parameters and is compiled once and shared, so each use must acquire
    // it and later release it.
    this.__preparedStmtOfDeleteTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from tb_agent_data";
        return _query;
      }
    };
  }

  @Override
  public void insertList(List<AgentBean> agentList) {
    // The whole list commits as one unit: if any row throws, endTransaction rolls back every row
    // already inserted by this call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAgentBean.insert(agentList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delectAll(List<AgentBean> kvBeans) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per bean and sums the affected rows. A bean whose _id
      // matches no row adds 0, so the result can be smaller than kvBeans.size(), and an empty list
      // returns 0.
      _total +=__deletionAdapterOfAgentBean.handleMultiple(kvBeans);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteTable() {
    // acquire hands out the shared compiled statement. The release in finally returns it even when
    // the delete throws, so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTable.acquire();
    __db.beginTransaction();
    try {
      // Returns the number of rows removed, which is 0 for a table that is already empty.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTable.release(_stmt);
    }
  }

  @Override
  public LiveData<List<AgentBean>> queryList() {
    final String _sql = "select * from tb_agent_data order by _id";
    // The query object is reused by every recompute of the LiveData, so it is released in finalize
    // rather than after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<AgentBean>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<AgentBean> compute() {
        // The observer is registered on the first compute only. It is held weakly, so the tracker
        // does not keep this LiveData alive. Any change to tb_agent_data calls invalidate, which
        // reruns compute and publishes a fresh list.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("tb_agent_data") {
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
          final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
          // getColumnIndexOrThrow fails if a column is missing. The list is presized to the row
          // count, and an empty table yields an empty list.
          final List<AgentBean> _result = new ArrayList<AgentBean>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AgentBean _item;
            final int _tmpAgentid;
            _tmpAgentid = _cursor.getInt(_cursorIndexOfAgentid);
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            // _id is not a constructor argument, so it is set on the bean after construction.
            _item = new AgentBean(_tmpAgentid,_tmpState);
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
  public List<AgentBean> queryForDelete() {
    // Unlike queryList, this query has no order by, so rows come back in whatever order SQLite
    // returns them. It runs synchronously on the calling thread.
    final String _sql = "select * from tb_agent_data";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfAgentid = _cursor.getColumnIndexOrThrow("agentid");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final List<AgentBean> _result = new ArrayList<AgentBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AgentBean _item;
        final int _tmpAgentid;
        _tmpAgentid = _cursor.getInt(_cursorIndexOfAgentid);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _item = new AgentBean(_tmpAgentid,_tmpState);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item._id = _tmpId;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Nothing reuses this query object after the call, so it is released here together with the
      // cursor.
      _statement.release();
    }
  }
}
