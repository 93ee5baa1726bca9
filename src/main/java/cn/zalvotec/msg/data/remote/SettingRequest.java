package cn.zalvotec.msg.data.remote;

import cn.zalvotec.base.network.BaseRequest;
import cn.zalvotec.msg.data.remote.model.SettingModel;

/**
 * A setting of this phone (DeviceId) for a user; each caller names its path in getUrl.
 */
public abstract class SettingRequest extends BaseRequest<SettingModel> {
}
