package cn.zalvotec.msg.data.remote;

import cn.zalvotec.base.network.BaseRequest;
import cn.zalvotec.msg.data.remote.model.MsgSetModel;

import java.util.List;

/**
 * The alarm types an account can be told about, each with its on/off state.
 */
public class MsgSetRequest extends BaseRequest<List<MsgSetModel>> {
    @Override
    public String getUrl() {
        return "api/UserDeviceSetting/GetWarnTypeList";
    }
}
