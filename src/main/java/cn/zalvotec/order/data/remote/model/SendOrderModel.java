package cn.zalvotec.order.data.remote.model;

/**
 * The JSON body of a sent command.
 */
public class SendOrderModel {
    public String account;
    public String password;
    public long terId;
    public String orderCode;
    public String orderValue;
}
