package cn.zalvotec.base.bean;

import java.io.Serializable;

/**
 * The selected tracker, handed to the component screens as "map_key_selected_device".
 */
public class Device implements Serializable {
    public long TerId;
    public String Name;
    /** Whether the tracker takes the record command through the general send-order path. */
    public boolean wuyu;
}
