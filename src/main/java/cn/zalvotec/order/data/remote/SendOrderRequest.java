package cn.zalvotec.order.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.BaseRequest;

/**
 * Sends one command; the body is the JSON of SendOrderModel.
 */
public class SendOrderRequest extends BaseRequest<BaseModel> {
    @Override
    public String getUrl() {
        return "api/SendOrder/PostOrder";
    }
}
