package cn.zalvotec.record.data.remote;

import cn.zalvotec.base.network.BaseRequest;
import cn.zalvotec.record.data.remote.model.RecordListModel;

/**
 * Asks the server for the voice records a tracker uploaded (form params Account, password,
 * TerId and StartTime: only records uploaded after it; empty for all).
 */
public class GetSoundRecordQueryRequest extends BaseRequest<RecordListModel> {
    @Override
    public String getUrl() {
        return "api/SoundRecord/GetSoundRecordQuery";
    }
}
