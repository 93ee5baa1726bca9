/*
 * Room access to tb_parent_data, shaped like AgentDao: replacing inserts, deletes by entity or of
 * the whole table, a LiveData list ordered by _id and a plain list.
 */
package cn.zalvotec.device.data.local;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface ParentDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertList(List<ParentBean> agentList);

    /**
     * Deletes the rows whose _id matches the given beans and returns how many went.
     */
    @Delete
    int delectAll(List<ParentBean> kvBeans);

    @Query("delete from tb_parent_data")
    int deleteTable();

    @Query("select * from tb_parent_data order by _id")
    LiveData<List<ParentBean>> queryList();

    @Query("select * from tb_parent_data")
    List<ParentBean> queryForDelete();
}
