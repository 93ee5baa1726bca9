/*
 * Declares the Room queries and writes on tb_record: a paged read for one terId with newest
 * UploadTime first, inserts that replace rows on conflict, deletes and an update matched by entity
 * key, and a full-table read and wipe.
 */
package cn.zalvotec.record.data.local;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface RecordDao {

    /**
     * pageIndex is 1-based: pageIndex 2 with pageSize 10 skips 10 rows and returns up to 10.
     */
    @Query("select * from tb_record where terId =:terId order by UploadTime desc limit (:pageIndex-1)*:pageSize," +
            ":pageSize")
    List<Record> queryRecodeList(int pageIndex, int pageSize, long terId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertRecodes(List<Record> records);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertRecode(Record record);

    @Delete
    void deleteRecode(List<Record> records);

    @Update
    void updateRecord(Record record);

    @Query("delete from tb_record")
    void delectAll();

    @Delete
    int delectAll(List<Record> kvBeans);

    /**
     * No WHERE and no ORDER BY, so it returns the rows of every terId in whatever order SQLite
     * yields them.
     */
    @Query("select * from tb_record")
    List<Record> queryForDelete();
}
