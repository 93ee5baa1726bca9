/*
 * Runs a repeating poll on the main thread. mPoll calls poll and then posts itself again. poll
 * asks MsgRepository for the alarms in the current window and observes the returned LiveData
 * forever, and mAlarmObserver raises the stored count when a reply is larger. onStartCommand needs
 * a logged-in user before the loop starts, and onDestroy stops the loop and detaches the observer.
 */
package cn.zalvotec.msg.service;

import android.app.Service;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.msg.data.MsgRepository;
import cn.zalvotec.msg.data.local.Alarm;
import cn.zalvotec.msg.utils.TimeUtil;

import com.billy.cc.core.component.CC;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * For agents (no push): asks the server every POLL_INTERVAL for the alarms since the message
 * centre's last refresh; when there are more than counted, the count goes to UserId +
 * "new_alarm_count" and the main tab and the message list are told.
 */
public class AlarmPollingService extends Service {
    private static final long POLL_INTERVAL = 30 * 1000L;
    /**
     * Uses the main looper, so poll runs where observeForever is allowed and the observer's
     * callbacks arrive on that same thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private User mUser;
    private MsgRepository mMsgRepository;
    private LiveData<List<Alarm>> mAlarmLiveData;

    /**
     * Posted again after each poll, so the next call starts POLL_INTERVAL after the previous one
     * ran, not on a fixed clock.
     */
    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            poll();
            mHandler.postDelayed(this, POLL_INTERVAL);
        }
    };

    private final Observer<List<Alarm>> mAlarmObserver = new Observer<List<Alarm>>() {
        @Override
        public void onChanged(@Nullable List<Alarm> alarms) {
            String countKey = mUser.UserId + "new_alarm_count";
            LogUtil.e("轮询到告警 " + alarms.size());
            // The count only rises. With 3 stored, a reply of 5 stores 5 and notifies both pages;
            // a second reply of 5, or a reply of 2, does nothing.
            if (alarms.size() > SPUtil.getInt(countKey, 0)) {
                SPUtil.putInt(countKey, alarms.size());
                CC.obtainBuilder("component_dynamic_main_msg").setActionName("dynamic_main_msg_receive_msg_count").build().call();
                CC.obtainBuilder("component_dynamic_msg_list").setActionName("dynamic_msg_list_refresh_list").build().call();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mUser = CC.obtainBuilder("component_user").setActionName("user_get_user").build().call().getDataItem("user_key_user");
        if (mUser == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Built only on the first start, for that start's user; later starts reuse it.
        if (mMsgRepository == null) {
            mMsgRepository = new MsgRepository(getApplicationContext(), mUser);
        }
        // Removing the callback first means a repeated start restarts the loop instead of running
        // a second one beside it.
        mHandler.removeCallbacks(mPoll);
        mHandler.post(mPoll);
        return START_STICKY;
    }

    private void poll() {
        // The same window as MsgFragment.requestNetData: from a second after the last refresh, or
        // one day back.
        long startTime = SPUtil.getLong(mUser.UserId + "refresh_start_time", 0L) + 1000L;
        // A stored start of 0 (never refreshed) gives exactly 1000 here, which falls back to one
        // day before now.
        if (startTime == 1000L) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_YEAR, -1);
            startTime = c.getTimeInMillis();
        }
        Map<String, String> params = new HashMap<>();
        params.put("StartTime", TimeUtil.getStringFromLong(startTime));
        params.put("EndTime", TimeUtil.getStringFromLong(System.currentTimeMillis()));
        params.put("PageIndex", "1");
        // One page of up to 500 alarms; the observer compares the size of this page with the
        // stored count.
        params.put("PageSize", "500");
        params.put("Condition", SPUtil.getString("msg_warn_type" + mUser.Account, ""));
        mAlarmLiveData = mMsgRepository.getAlarm(params);
        mAlarmLiveData.observeForever(mAlarmObserver);
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mPoll);
        // Null when the service is destroyed before any poll ran.
        if (mAlarmLiveData != null) {
            mAlarmLiveData.removeObserver(mAlarmObserver);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
