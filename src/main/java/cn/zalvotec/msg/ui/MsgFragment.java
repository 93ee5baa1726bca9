/*
 * Hosts a three-tab message center whose pages are MsgListFragment instances in a ViewPager,
 * filled from a local alarm database and refreshed from the network. requestNetData asks
 * MsgViewModel for alarms from the last stored refresh time up to now. mNetObserver normalizes
 * their codes, lights the unread dots, inserts them through MsgRepository, stores the first
 * alarm's time and clears the pending count, then calls getDBData, which splits stored alarms by
 * code across the three pages. A per-user preference counter, "new_alarm_count", gates network
 * loads from onCreateView, setUserVisibleHint and MsgDC, a CC component other modules call to
 * request a refresh. subscribeUI must run before requestNetData or getDBData, because it creates
 * mMsgRepository, mMsgViewModel and mNetObserver.
 */
package cn.zalvotec.msg.ui;

import android.app.NotificationManager;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseFragment;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.base.utils.UmengStatisticUtil;
import cn.zalvotec.msg.R;
import cn.zalvotec.msg.adapter.MsgPagerAdapter;
import cn.zalvotec.msg.data.MsgRepository;
import cn.zalvotec.msg.data.local.Alarm;
import cn.zalvotec.msg.utils.TimeUtil;
import cn.zalvotec.msg.viewmodel.MsgViewModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;
import com.billy.cc.core.component.IMainThread;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 通知
 */
public class MsgFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Day offset added to the current time when no refresh time is stored, so that first load
     * starts one day back.
     */
    private static final int toOldDayCount = -1;  //刷新的时候，向前移动一天
    private MsgViewModel mMsgViewModel;
    /**
     * Created in subscribeUI and attached to every LiveData returned by getAlarm in
     * requestNetData.
     */
    private Observer mNetObserver;
    private TabLayout mTabLayout;
    private ViewPager mVpMsgContainer;
    private MsgPagerAdapter mMsgPagerAdapter;
    private View mVTrafficCardUnread;
    private View mVNoticeUnread;
    private MsgRepository mMsgRepository;
    /**
     * Position of the last selected tab, used when the fragment is hidden to pick the page that
     * setRead is called on.
     */
    private int mCurrentIndex = 0;
    /**
     * Mirrors the view model's loading state so setUserVisibleHint can show or hide the dialog
     * when visibility changes after loading started.
     */
    private boolean mIsLoading;  //是否显示等待框
    private boolean mIsVisibleToUser;
    /**
     * Registered with CC in onCreateView and unregistered in onDestroy, so CC routes calls to it
     * only while this fragment lives.
     */
    private MsgDC mDynamicComponent = new MsgDC();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg, container, false);
        initView(view);
        addListener(view, R.id.rl_return, R.id.iv_head_right);
        CC.registerComponent(mDynamicComponent);
        // Runs after initView because the database observer it starts writes into pager pages and
        // tab views created there.
        subscribeUI();
        // A page shown before its view existed loads now, as setUserVisibleHint could not.
        if (SPUtil.getInt(mUser.UserId + "new_alarm_count", 0) > 0) {
            requestNetData();
        }
        return view;
    }

    /**
     * Each id must exist inside v, otherwise findViewById returns null and setting the listener
     * throws.
     */
    protected void addListener(View v, @IdRes int... ids) {
        for (@IdRes int id : ids) {
            v.findViewById(id).setOnClickListener(this);
        }
    }

    private void initView(View view) {
        // Below API 19 the header height is forced to 48dp converted to pixels; the cast requires
        // the header's parent to be a LinearLayout.
        if (Build.VERSION.SDK_INT < 19) {
            RelativeLayout rl_head = view.findViewById(R.id.head);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl_head.getLayoutParams();
            lp.height = ScreenUtil.dip2px(getActivity(), 48);
            rl_head.setLayoutParams(lp);
        }

        ImageView iv_return = view.findViewById(R.id.iv_return);
        iv_return.setImageResource(R.mipmap.icon_setting);
        view.findViewById(R.id.iv_head_right).setVisibility(View.VISIBLE);
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(R.string.msg_center_text);
        mVpMsgContainer = view.findViewById(R.id.vp_msg_container);
        // With three pages, a limit of 2 keeps every page attached once created, so views of all
        // pages stay alive while getDBData updates them.
        mVpMsgContainer.setOffscreenPageLimit(2);
        mMsgPagerAdapter = new MsgPagerAdapter(getChildFragmentManager());
        mVpMsgContainer.setAdapter(mMsgPagerAdapter);

        mTabLayout = view.findViewById(R.id.tl_tab);
        // setupWithViewPager creates one tab per adapter page, which the loop below then gives a
        // custom view.
        mTabLayout.setupWithViewPager(mVpMsgContainer);

        for (int i = 0; i < mMsgPagerAdapter.getCount(); i++) {
            TabLayout.Tab itemTab = mTabLayout.getTabAt(i);
            if (itemTab != null) {
                itemTab.setCustomView(R.layout.msg_item_tab_layout_custom);
                TextView itemTv = itemTab.getCustomView().findViewById(R.id.tv_menu_item);
                View indicator =  itemTab.getCustomView().findViewById(R.id.v_indicator);
                String title = "";
                // Tab 0 is selected first, so only its indicator starts visible.
                if (i == 0) {
                    title = "告警";
                    indicator.setVisibility(View.VISIBLE);
                } else if (i == 1) {
                    title = "流量卡";
                    // Index 1 owns mVTrafficCardUnread and index 2 owns mVNoticeUnread.
                    // setNewAlarmType and onTabSelected depend on this mapping.
                    mVTrafficCardUnread = itemTab.getCustomView().findViewById(R.id.v_new_alarm);
                } else if (i == 2) {
                    title = "公告";
                    mVNoticeUnread = itemTab.getCustomView().findViewById(R.id.v_new_alarm);
                }

                itemTv.setText(title);
            }
        }

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mCurrentIndex = tab.getPosition();
                View tv_menu_item = tab.getCustomView().findViewById(R.id.tv_menu_item);
                // The indicator is sized to the title's measured width; before layout getWidth
                // returns 0.
                int width = tv_menu_item.getWidth();
                View indicator =  tab.getCustomView().findViewById(R.id.v_indicator);
                ViewGroup.LayoutParams layoutParams = indicator.getLayoutParams();
                layoutParams.width = width;
                indicator.setLayoutParams(layoutParams);
                indicator.setVisibility(View.VISIBLE);

                // Selecting a tab hides its unread dot; tab 0 has no dot, so nothing is hidden for
                // it.
                if (tab.getPosition() == 1) {
                    mVTrafficCardUnread.setVisibility(View.GONE);
                } else if (tab.getPosition() == 2) {
                    mVNoticeUnread.setVisibility(View.GONE);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getCustomView().findViewById(R.id.v_indicator).setVisibility(View.GONE);

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    private void subscribeUI() {
        // Built from the application context and mUser, so mUser must already be set when the view
        // is created.
        mMsgRepository = new MsgRepository(getContext().getApplicationContext(), mUser);
        MsgViewModel.Factory factory = new MsgViewModel.Factory(mMsgRepository);
        // ViewModelProviders scoped to this fragment returns the same MsgViewModel across
        // configuration changes; the factory supplies the repository.
        mMsgViewModel = ViewModelProviders.of(this, factory).get(MsgViewModel.class);
        mMsgViewModel.isLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isLoading) {
                mIsLoading = isLoading;
                if (getActivity() != null) {
                    // The shared dialog is shown only while loading and visible to the user, and
                    // dismissed in every other case.
                    if (mIsLoading&& mIsVisibleToUser) {
                        ((BaseActivity) getActivity()).mLoadingDialog.show();
                    } else {
                        ((BaseActivity) getActivity()).mLoadingDialog.dismiss();
                    }
                }
            }
        });
        // 访问本地数据库
        getDBData();
        mNetObserver = new Observer<List<Alarm>>() {
            @Override
            public void onChanged(@Nullable List<Alarm> alarmList) {
                // An empty result skips insertion and keeps the stored refresh time, but still
                // resets the counter and reloads below.
                if (alarmList.size() > 0) {
                    for (Alarm alarm : alarmList
                            ) {
                        //  处理特殊后缀的告警类型
                        if (alarm.AlarmCode.startsWith("LLK") && alarm.AlarmCode.endsWith("C")) {
                            alarm.AlarmCode = "LLKC";
                        } else if (alarm.AlarmCode.startsWith("LLK")) {
                            alarm.AlarmCode = "LLK";
                        } else if (alarm.AlarmCode.startsWith("GGG")) {
                            alarm.AlarmCode = "GGG";
                        }
                        // These light the unread dot on the notice tab or the traffic-card tab.
                        if ("GGG".equals(alarm.AlarmCode)) {
                            //公告
                            setNewAlarmType(MsgListFragment.GONGGAO);

                        } else if ("LLK".equals(alarm.AlarmCode) || "LLKC".equals(alarm.AlarmCode)) {
                            //流量卡
                            setNewAlarmType(MsgListFragment.LIULIANGKA);
                        }

                    }
                    //  入库
                    mMsgRepository.insertAlarms(alarmList);
                    //  记录这一页刷新的最开始的时间，记录到sp中
                    String substring = alarmList.get(0).CreateTime.replace("T", " ").substring(0, 19);
                    // CreateTime with its "T" replaced by a space and cut to 19 characters has the
                    // yyyy-MM-dd HH:mm:ss form that convertTimeToLong parses into epoch
                    // milliseconds.
                    long requestTime = convertTimeToLong(substring);
                    // requestNetData adds 1000 ms to this value, so the next query starts one
                    // second after the stored time.
                    SPUtil.putLong(mUser.UserId + "refresh_start_time", requestTime);
                    LogUtil.e(substring+" 刷新时间："+requestTime);
                }
                //  刷新完成后，需要显示一下状态
                SPUtil.putInt(mUser.UserId + "new_alarm_count", 0);
                // Reloads the pages from the database so the rows just inserted are shown.
                getDBData();
            }
        };
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone; on any failure it prints the stack
     * trace and returns 0.
     */
    public static  Long convertTimeToLong(String time){
        Long timeMillis = 0L;
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(time);
            timeMillis = date.getTime();
        }catch (Exception e){
            e.printStackTrace();
        }
        return  timeMillis;

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // rl_return carries the settings icon set in initView and opens MessageSettingActivity;
        // iv_head_right asks the visible page to clear its messages.
        if (id == R.id.rl_return) {
            Intent intent = new Intent(getContext(), MessageSettingActivity.class);
            getActivity().startActivity(intent);
        } else if (id == R.id.iv_head_right) {
            int currentItem = mVpMsgContainer.getCurrentItem();
            MsgListFragment currentFragment = mMsgPagerAdapter.getItem(currentItem);
            currentFragment.cleanMsg();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        // setUserVisibleHint can run before mUser is set, so the user is fetched synchronously
        // from the user component.
        if (mUser == null){
            mUser = CC.obtainBuilder("component_user").setActionName("user_get_user").build().call().getDataItem("user_key_user");
        }
        //  判断是否有新告警
        int newAlarmCount = SPUtil.getInt(mUser.UserId + "new_alarm_count", 0);
        // A pending new-alarm count triggers a network load once the view model exists (before
        // that, onCreateView loads). requestNetData does nothing while hidden.
        if (newAlarmCount > 0 && mMsgViewModel != null) {
            //  用户还没有马上点击消息，就去加载
            requestNetData();
        }

        //  做加载条显示处理
        if (getActivity() != null) {
            // Applies the same show-or-dismiss rule as the loading observer, because only
            // visibility changed here.
            if (mIsLoading&& mIsVisibleToUser) {
                ((BaseActivity) getActivity()).mLoadingDialog.show();
            } else {
                ((BaseActivity) getActivity()).mLoadingDialog.dismiss();
            }
        }

        //  吧当前页面设置已读
        if (mMsgPagerAdapter != null && !isVisibleToUser) {
            LogUtil.e("mCurrentIndex" + mCurrentIndex);
            // Leaving the fragment marks the last selected page read and reloads the database so
            // the pages reflect the new read state.
            mMsgPagerAdapter.getItem(mCurrentIndex).setRead();
            getDBData();
        }
    }

    //  显示新的消息类型
    public void setNewAlarmType(int type) {
        // Any type other than LIULIANGKA lights the notice dot; both dot views are null until
        // initView has run.
        if (type == MsgListFragment.LIULIANGKA) {
            mVTrafficCardUnread.setVisibility(View.VISIBLE);
        } else {
            mVNoticeUnread.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        // Page timing is reported to the statistics utility under this class's simple name.
        UmengStatisticUtil.setPageStart(getClass() != null ? getClass().getSimpleName() : "_");
        super.onResume();
    }

    @Override
    public void onPause() {
        UmengStatisticUtil.setPageEnd(getClass() != null ? getClass().getSimpleName() : "_");
        super.onPause();
    }

    /**
     * 从数据库读取当前告警信息
     */
    public void getDBData() {
        // Each call attaches another observer to the LiveData returned by queryAlarms, bound to
        // this fragment's lifecycle; every emission replaces the data of all three pages.
        mMsgRepository.queryAlarms().observe(this, new Observer<List<Alarm>>() {
            @Override
            public void onChanged(@Nullable List<Alarm> alarmList) {
                List<Alarm> llkcAlarms = new ArrayList<>();
                List<Alarm> ggAlarms = new ArrayList<>();
                List<Alarm> otherAlarms = new ArrayList<>();
                // Codes starting "LLK" go to tab 1 and exactly "GGG" goes to tab 2. Everything
                // else goes to tab 0.
                for (Alarm alarm : alarmList) {
                    // Example: "LLKC" goes to tab 1, "GGG" to tab 2, and an unnormalized "GGG5"
                    // falls through to tab 0.
                    if (alarm.AlarmCode.startsWith("LLK")) {
                        llkcAlarms.add(alarm);
                    } else if (alarm.AlarmCode.equals("GGG")) {
                        ggAlarms.add(alarm);
                    } else {
                        otherAlarms.add(alarm);
                    }
                }
                // Page indices match the tab order set in initView.
                mMsgPagerAdapter.getItem(0).setData(otherAlarms);
                mMsgPagerAdapter.getItem(1).setData(llkcAlarms);
                mMsgPagerAdapter.getItem(2).setData(ggAlarms);
            }
        });
    }

    /**
     * 访问网络数据
     */
    public void requestNetData() {
        // While hidden nothing is requested, and the pending count stays set, so a later
        // visibility change or onCreateView retries.
        if (mIsVisibleToUser) {
            if (getContext() != null) {
                LogUtil.e("移除通知");
                NotificationManager mNotificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // cancelAll removes every notification this app has posted.
                mNotificationManager.cancelAll();
            }
            // A missing stored time reads as 0, giving 1000, which the next check detects.
            // Example: stored 0 gives 1000, which is replaced by now minus one day.
            long lastCreateTime = SPUtil.getLong(mUser.UserId + "refresh_start_time", 0L) + 1000L;
            if (lastCreateTime == 1000L) {   //如果没有刷新信息，默认获取一天的数据
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_YEAR, toOldDayCount);
                lastCreateTime = c.getTimeInMillis();
            }
            String startTime = TimeUtil.getStringFromLong(lastCreateTime);

            long requestTime = System.currentTimeMillis();

            String endTime = TimeUtil.getStringFromLong(requestTime);

            // Alarm type filter stored per account in preferences; empty when never set.
            String condition = SPUtil.getString("msg_warn_type" + mUser.Account, "");
            // Each call observes a new LiveData from getAlarm with the shared mNetObserver.
            mMsgViewModel.getAlarm(startTime, endTime, 1, 500, condition).observe(this, mNetObserver);
        }
    }

    /**
     * CC dynamic component named "component_dynamic_msg_list"; its actions run on the main thread
     * because shouldActionRunOnMainThread returns true.
     */
    public class MsgDC implements IDynamicComponent, IMainThread {

        @Override
        public String getName() {
            return "component_dynamic_msg_list";
        }

        @Override
        public boolean onCall(CC cc) {
            switch (cc.getActionName()) {
                case "dynamic_msg_list_refresh_list":
                    //  刷新消息列表
                    //      当tab选择到该页面，或者创建完成时，或者点击到当前消息界面时，都要执行访问网络
                    int newAlarmCount = SPUtil.getInt(mUser.UserId + "new_alarm_count", 0);
                    LogUtil.e("新告警数量 "+newAlarmCount);
                    // Acts only when new alarms are pending. Users whose role is "agent", in any
                    // case, fetch from the network; other roles only reload the database.
                    if (newAlarmCount > 0) {
                        if ("agent".equalsIgnoreCase(mUser.Role)) {
                            requestNetData();
                        } else {
                            getDBData();
                        }
                    }
                    break;
            }

            // Every action, including unknown names, is answered with success before onCall
            // returns.
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }

        @Override
        public Boolean shouldActionRunOnMainThread(String actionName, CC cc) {
            return true;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering stops CC from routing refresh calls to this destroyed fragment.
        CC.unregisterComponent(mDynamicComponent);
        super.onDestroy();
    }

}
