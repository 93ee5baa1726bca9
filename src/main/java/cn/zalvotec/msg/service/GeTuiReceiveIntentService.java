/*
 * Handles two push SDK callbacks, and each acts only for a user that the user component reports as
 * logged in. A new client id is saved first and then bound on the server with a blocking request.
 * A data message is parsed as an Alarm, its code is folded, and it is stored and counted; then the
 * main tab and the message list are told.
 */
package cn.zalvotec.msg.service;

import android.content.Context;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.msg.data.MsgRepository;
import cn.zalvotec.msg.data.local.Alarm;
import cn.zalvotec.msg.data.remote.BindGetuiRequest;

import com.billy.cc.core.component.CC;
import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Gets what the push SDK receives: the client id, which is kept as "clientID" and bound to the
 * user on the server, and alarms, which are stored in the user's database and counted as new.
 */
public class GeTuiReceiveIntentService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogUtil.e("个推 clientID " + clientid);
        // Saved before the user check, so the id is kept even when nobody is logged in.
        SPUtil.putString("clientID", clientid);
        User user = getLoggedInUser();
        if (user == null) {
            return;
        }
        BindGetuiRequest bindGetuiRequest = new BindGetuiRequest();
        bindGetuiRequest.addParams("UserId", user.UserId);
        bindGetuiRequest.addParams("clientID", clientid);
        bindGetuiRequest.addParams("pushToken", "open");
        bindGetuiRequest.addParams("Account", user.Account);
        bindGetuiRequest.addParams("password", Md5Util.encode(user.password));
        // blockingFirst waits on this callback's thread for the reply; any error is caught and
        // logged, so the callback still returns normally.
        try {
            LogUtil.e("个推绑定 " + bindGetuiRequest.request().blockingFirst());
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        User user = getLoggedInUser();
        if (user == null) {
            return;
        }
        // The payload bytes are decoded with the platform default charset. Folding examples below:
        // LLK12C becomes LLKC, LLK12 becomes LLK and GGG7 becomes GGG; other codes stay as sent.
        Alarm alarm = new Gson().fromJson(new String(msg.getPayload()), Alarm.class);
        // Folded as MsgFragment folds the server's alarms, so the pages sort it the same way.
        if (alarm.AlarmCode.startsWith("LLK")) {
            alarm.AlarmCode = alarm.AlarmCode.endsWith("C") ? "LLKC" : "LLK";
        } else if (alarm.AlarmCode.startsWith("GGG")) {
            alarm.AlarmCode = "GGG";
        }
        new MsgRepository(context.getApplicationContext(), user.UserId).insertAlarm(alarm);
        String countKey = user.UserId + "new_alarm_count";
        // Adds one per pushed message, whatever the earlier count was.
        SPUtil.putInt(countKey, SPUtil.getInt(countKey, 0) + 1);
        CC.obtainBuilder("component_dynamic_main_msg").setActionName("dynamic_main_msg_receive_msg_count").build().call();
        CC.obtainBuilder("component_dynamic_msg_list").setActionName("dynamic_msg_list_refresh_list").build().call();
    }

    private User getLoggedInUser() {
        return CC.obtainBuilder("component_user").setActionName("user_get_user").build().call().getDataItem("user_key_user");
    }
}
