package cn.zalvotec.base.base;

/**
 * The common part of the server's replies.
 */
public class BaseModel {
    public boolean IsSuccess;
    public String Message;
}
