/*
 * Names the server path of a terminal's command list; the reply is typed as a list of OrderModel.
 */
package cn.zalvotec.order.data.remote;

import cn.zalvotec.base.network.BaseRequest;
import cn.zalvotec.order.data.remote.model.OrderModel;

import java.util.List;

/**
 * The commands of one terminal.
 */
public class OrderListRequest extends BaseRequest<List<OrderModel>> {
    @Override
    public String getUrl() {
        return "api/SendOrder/GetOrderList";
    }
}
