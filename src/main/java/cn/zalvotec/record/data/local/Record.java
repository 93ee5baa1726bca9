package cn.zalvotec.record.data.local;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * One row of the record screen: a voice record the tracker uploaded (content "recordItem") or the
 * result of a record command (content holds the result code). The capitalised fields come from the
 * server; content, isRead and terId are kept by the app.
 */
@Entity(tableName = "tb_record")
public class Record {
    @PrimaryKey
    @NonNull
    public String FileName;
    public int RecID;
    public String FileDir;
    public int FileQty;
    public int FileSize;
    public String FinishedTime;
    public int Item;
    public int Status;
    public String Title;
    public String UploadTime;
    public String content;
    public boolean isRead;
    public long terId;
}
