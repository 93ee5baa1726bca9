package cn.zalvotec.msg.data.remote;

import cn.zalvotec.base.network.BaseRequest;

/**
 * Binds the push client id to the user (pushToken "close" unbinds it); the reply is the raw JSON.
 */
public class BindGetuiRequest extends BaseRequest<String> {
    @Override
    public String getUrl() {
        return "api/User/BindPushClient";
    }
}
