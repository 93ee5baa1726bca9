/*
 * Carries the page of alarms that the alarm list request returns, inside the shared reply model.
 */
package cn.zalvotec.msg.data.remote.model;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.msg.data.local.Alarm;

import java.util.List;

public class AlarmModel extends BaseModel {
    /** Newest first. */
    public List<Alarm> Items;
}
