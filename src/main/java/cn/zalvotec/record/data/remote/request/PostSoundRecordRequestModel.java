package cn.zalvotec.record.data.remote.request;

/**
 * The record command's body, in the form of the server's send-order bodies.
 */
public class PostSoundRecordRequestModel {
    public String account;
    /** MD5 of the password. */
    public String password;
    public long terId;
    public String orderCode;
}
