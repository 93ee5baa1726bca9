package cn.zalvotec.device.data.local;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * One row of tb_parent_data: a parent agent id.
 */
@Entity(tableName = "tb_parent_data")
public class ParentBean {
    @PrimaryKey(autoGenerate = true)
    public int _id;
    public int agentid;

    public ParentBean(int agentid) {
        this.agentid = agentid;
    }
}
