package cn.zalvotec.record.data.remote.model;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.record.data.local.Record;

import java.util.List;

/**
 * The server's answer to GetSoundRecordQueryRequest: the tracker's voice records.
 */
public class RecordListModel extends BaseModel {
    public List<Record> Items;
}
