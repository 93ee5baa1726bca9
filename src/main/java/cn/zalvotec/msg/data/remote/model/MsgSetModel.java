package cn.zalvotec.msg.data.remote.model;

/**
 * One alarm type of the notification settings.
 */
public class MsgSetModel {
    /** The alarm code the setting is saved under. */
    public String Code;
    public String Text;
    /** 1 on, 0 off. */
    public int IsOpen;
}
