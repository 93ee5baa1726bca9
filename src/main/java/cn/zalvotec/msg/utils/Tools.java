package cn.zalvotec.msg.utils;

import android.content.Context;

import cn.zalvotec.base.utils.SPUtil;

import java.util.UUID;

public class Tools {
    /** One id for this install (made on first use and kept); the server keeps settings under it. */
    public static String getMyUUID(Context context) {
        String uuid = SPUtil.getString("my_uuid", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            SPUtil.putString("my_uuid", uuid);
        }
        return uuid;
    }
}
