package cn.zalvotec.record.data.remote.model;

import cn.zalvotec.base.base.BaseModel;

/**
 * The server's answer to the record command: the result code (shown by RecordAdapter's
 * command-result rows) and the title some codes show.
 */
public class PostRecordModel extends BaseModel {
    public int Result;
    public String Title;
}
