// Stand-in server part: the alarms the trackers raise for each user, the notification settings
// (alarm types, warn setting and other per-phone settings) and the push client binds.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MsgApi {
    private static final String[] PATHS = {"api/Alarm/GetAlarmList", "api/UserDeviceSetting/GetWarnTypeList",
            "api/UserDeviceSetting/getWarnSetting", "api/UserDeviceSetting/getDoNotDisturb",
            "api/UserDeviceSetting/getWarnStyleSetting", "api/UserDeviceSetting/setWarnSetting", "api/User/BindPushClient"};
    private final Map<String, List<Map<String, Object>>> mAlarms = new HashMap<>();
    private final List<String[]> mWarnTypes = new ArrayList<>();
    /** Account -> the open alarm codes, comma-separated, as last saved. */
    private final Map<String, String> mConditions = new HashMap<>();
    /** UserId|DeviceId|SettingCode -> SettingValue. */
    private final Map<String, String> mSettings = new HashMap<>();
    /** UserId -> bound push client id. */
    private final Map<String, String> mBinds = new HashMap<>();
    /** Every bind or unbind asked for, in order. */
    public final List<Map<String, String>> bindRequests = new CopyOnWriteArrayList<>();
    private long mNextId = 1;

    MsgApi(StubServer server) {
        for (final String path : PATHS) {
            server.on(path, new StubServer.Api() {
                @Override
                public Object handle(Map<String, String> params, String body) throws Exception {
                    return MsgApi.this.handle(path, params);
                }
            });
        }
    }

    private synchronized Object handle(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "api/Alarm/GetAlarmList":
                return alarms(p);
            case "api/UserDeviceSetting/GetWarnTypeList":
                List<Map<String, Object>> types = new ArrayList<>();
                String condition = mConditions.get(p.get("Account"));
                for (String[] type : mWarnTypes) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("Code", type[0]);
                    item.put("Text", type[1]);
                    item.put("IsOpen", condition == null || Arrays.asList(condition.split(",")).contains(type[0]) ? 1 : 0);
                    types.add(item);
                }
                return types;
            case "api/UserDeviceSetting/getWarnSetting":
                return setting(p, "WarnSetting");
            case "api/UserDeviceSetting/getDoNotDisturb":
                return setting(p, "DoNotDisturb");
            case "api/UserDeviceSetting/getWarnStyleSetting":
                return setting(p, "WarnStyle");
            case "api/UserDeviceSetting/setWarnSetting":
                putSetting(p.get("UserId"), p.get("DeviceId"), "WarnSetting", p.get("SettingValue"));
                mConditions.put(p.get("Account"), p.get("SettingValue"));
                return StubServer.reply(true, "");
            default:
                return bind(p);
        }
    }

    private Object alarms(Map<String, String> p) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String start = format.format(format.parse(p.get("StartTime"))).replace(' ', 'T');
        String end = format.format(format.parse(p.get("EndTime"))).replace(' ', 'T');
        List<String> codes = new ArrayList<>();
        for (String code : String.valueOf(p.get("Condition")).split(",")) {
            if (!code.isEmpty() && !code.equals("null")) {
                codes.add(code);
            }
        }
        List<Map<String, Object>> found = new ArrayList<>();
        List<Map<String, Object>> alarms = mAlarms.get(p.get("UserId"));
        for (Map<String, Object> alarm : alarms == null ? new ArrayList<Map<String, Object>>() : alarms) {
            String time = (String) alarm.get("CreateTime");
            if (time.compareTo(start) >= 0 && time.compareTo(end) <= 0 && (codes.isEmpty() || startsWithAny((String) alarm.get("AlarmCode"), codes))) {
                found.add(alarm);
            }
        }
        Collections.sort(found, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return ((String) b.get("CreateTime")).compareTo((String) a.get("CreateTime"));
            }
        });
        int size = Integer.parseInt(p.get("PageSize"));
        int from = Math.min(found.size(), (Integer.parseInt(p.get("PageIndex")) - 1) * size);
        Map<String, Object> reply = StubServer.reply(true, "");
        reply.put("Items", found.subList(from, Math.min(found.size(), from + size)));
        return reply;
    }

    private static boolean startsWithAny(String code, List<String> prefixes) {
        for (String prefix : prefixes) {
            if (code.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private Object setting(Map<String, String> p, String code) {
        String value = setting(p.get("UserId"), p.get("DeviceId"), code);
        if (value == null) {
            return StubServer.reply(true, "no setting");
        }
        Map<String, Object> reply = StubServer.reply(true, "");
        reply.put("DeviceId", p.get("DeviceId"));
        reply.put("UserId", Integer.valueOf(p.get("UserId")));
        reply.put("SettingCode", code);
        reply.put("SettingValue", value);
        return reply;
    }

    private Object bind(Map<String, String> p) {
        bindRequests.add(p);
        String userId = p.get("UserId");
        if (!"close".equals(p.get("pushToken"))) {
            mBinds.put(userId, p.get("clientID"));
        } else if (p.get("clientID").equals(mBinds.get(userId))) {
            mBinds.remove(userId);
        } else {
            return StubServer.reply(false, "client id not bound");
        }
        return StubServer.reply(true, "");
    }

    /** A tracker of the user raised an alarm at the given time; answers it as the server sends it. */
    public synchronized Map<String, Object> raiseAlarm(String userId, long terId, String code, String content, long time) {
        Map<String, Object> alarm = new HashMap<>();
        alarm.put("Id", mNextId++);
        alarm.put("TerId", terId);
        alarm.put("AlarmCode", code);
        alarm.put("Content", content);
        alarm.put("CreateTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(time)));
        alarm.put("IsRead", false);
        List<Map<String, Object>> alarms = mAlarms.get(userId);
        if (alarms == null) {
            mAlarms.put(userId, alarms = new ArrayList<>());
        }
        alarms.add(alarm);
        return alarm;
    }

    /** An alarm type that users can switch on and off. */
    public synchronized void addWarnType(String code, String text) {
        mWarnTypes.add(new String[]{code, text});
    }

    /** A setting of a user on a phone (the settings screens of the other settings are elsewhere). */
    public synchronized void putSetting(String userId, String deviceId, String code, String value) {
        mSettings.put(userId + "|" + deviceId + "|" + code, value);
    }

    public synchronized String setting(String userId, String deviceId, String code) {
        return mSettings.get(userId + "|" + deviceId + "|" + code);
    }

    public synchronized String boundClient(String userId) {
        return mBinds.get(userId);
    }
}
