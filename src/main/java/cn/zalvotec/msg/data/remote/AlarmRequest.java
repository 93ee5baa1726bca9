package cn.zalvotec.msg.data.remote;

import cn.zalvotec.base.network.BaseRequest;
import cn.zalvotec.msg.data.remote.model.AlarmModel;

/**
 * The user's alarms in a time window: UserId, StartTime, EndTime ("yyyy-MM-dd HH:mm:ss"),
 * PageIndex, PageSize and Condition (the open alarm codes, comma-separated; empty for all).
 */
public class AlarmRequest extends BaseRequest<AlarmModel> {
    @Override
    public String getUrl() {
        return "api/Alarm/GetAlarmList";
    }
}
