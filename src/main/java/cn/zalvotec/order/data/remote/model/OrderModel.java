package cn.zalvotec.order.data.remote.model;

/**
 * One command that the server offers for a terminal.
 */
public class OrderModel {
    public String OrderCode;
    public String OrderName;
    public String OrderValue;
}
