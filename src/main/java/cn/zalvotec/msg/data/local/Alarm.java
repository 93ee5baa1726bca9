package cn.zalvotec.msg.data.local;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;

import java.io.Serializable;

/**
 * One alarm, notice or traffic-card message, as the server sends it; kept in the user's
 * MsgDatabase and handed to MessageInfoActivity.
 */
@Entity(tableName = "tb_alarm")
public class Alarm implements Serializable {
    /** The server's id of the alarm. */
    @PrimaryKey
    public long Id;
    public long TerId;
    public String AlarmCode;
    public String Content;
    /** "yyyy-MM-ddTHH:mm:ss". */
    public String CreateTime;
    public boolean IsRead;
    /** The date shown above the list while it scrolls; set by AlarmListAdapter. */
    @Ignore
    public String showTime;
}
