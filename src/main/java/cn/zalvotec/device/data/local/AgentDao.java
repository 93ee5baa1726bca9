/*
 * Room access to tb_agent_data: replacing inserts, deletes by entity or of the whole table, a
 * LiveData list ordered by _id and a plain list.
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
public interface AgentDao {

    /**
     * REPLACE overwrites a row whose _id already exists; beans built with _id 0 get a new
     * generated id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertList(List<AgentBean> agentList);

    @Delete
    int delectAll(List<AgentBean> kvBeans);

    @Query("delete from tb_agent_data")
    int deleteTable();

    @Query("select * from tb_agent_data order by _id")
    LiveData<List<AgentBean>> queryList();

    @Query("select * from tb_agent_data")
    List<AgentBean> queryForDelete();
}
