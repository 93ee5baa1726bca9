package cn.zalvotec.msg.data.remote.model;

import cn.zalvotec.base.base.BaseModel;

/**
 * A saved setting; DeviceId is null when the server holds none.
 */
public class SettingModel extends BaseModel {
    public String DeviceId;
    public String SettingValue;
    public String SettingCode;
    public Integer UserId;
}
