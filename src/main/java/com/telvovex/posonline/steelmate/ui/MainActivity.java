package com.telvovex.posonline.steelmate.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.billy.cc.core.component.IDynamicComponent;
import com.billy.cc.core.component.IMainThread;
import com.telvovex.posonline.steelmate.R;
import com.telvovex.posonline.steelmate.adapter.MainPagerAdapter;

/**
 * Home screen with three tabs. It registers a dynamic CC component so other components can push
 * new-alarm counts into the messages tab badge.
 */
public class MainActivity extends BaseActivity {

    private static final boolean DEVELOPER_MODE = false;
    private TextView mTvNewMsg;
    private int selectedTabPostion = -1;
    private ImageView mIvTipsTop;
    private ImageView mIvTipsBottom;
    /**
     * Both tip images share this listener, so one counter steps the first-run overlay forward by
     * one screen per tap on either image.
     */
    private View.OnClickListener tipsClick = new View.OnClickListener() {
        int count = 0;

        @Override
        public void onClick(View v) {
            switch (count) {
                case 0:
                    mIvTipsTop.setImageResource(R.mipmap.iv_tips_for_once2);
                    mIvTipsBottom.setVisibility(View.GONE);
                    break;
                case 1:
                    mIvTipsBottom.setImageResource(R.mipmap.iv_tips_for_once3);
                    mIvTipsBottom.setBackgroundColor(Color.parseColor("#50000000"));
                    mIvTipsBottom.setVisibility(View.VISIBLE);
                    mIvTipsTop.setVisibility(View.GONE);
                    break;
                // The flag is saved only on the third tap, so showTips runs again on the next
                // launch if the overlay is left earlier.
                case 2:
                    SPUtil.putBoolean("tips_first_show", false);
                    mIvTipsBottom.setVisibility(View.GONE);
                    mIvTipsTop.setVisibility(View.GONE);
                    break;
            }
            // After the third tap the counter passes 2, and further taps match no case and change
            // nothing.
            count++;
        }
    };
    private MsgDC mDynamicComponent = new MsgDC();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        addListener();
        // The default is true, so a launch without this extra (SplashActivity sends none) logs in
        // silently.
        boolean autoLogin = getIntent().getBooleanExtra("autoLogin",true);
        if (autoLogin) {
            autoLogin();
        }

        // Registered before the calls below so MsgDC is reachable by name while this activity
        // lives; it is unregistered in onDestroy.
        CC.registerComponent(mDynamicComponent);

        //开启服务
        CC.obtainBuilder("component_msg")
                .setActionName("msg_start_msg_service")
                .setContext(this)
                .build()
                .call();

        //自动检测更新
        CC.obtainBuilder("component_update")
                .setActionName("update_check_and_update")
                .addParam("update_key_auto_check",true)
                .setContext(this)
                .build()
                .call();
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }

    /**
     * The callback runs on the main thread, so it can show a dialog and touch views. On failure,
     * any dismissal of the dialog (button or back) opens the login screen and finishes this
     * activity. On success the map loop is restarted.
     */
    private void autoLogin() {
        CC.obtainBuilder("component_user")
                .setActionName("user_login_without_interface")
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        if (!result.isSuccess()) {
                            new AlertDialog.Builder(MainActivity.this).setTitle(R.string.dialog_tips).setMessage(R.string.user_check_error).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    CC.obtainBuilder("component_user").setActionName("user_open_login").build().call();
                                    finish();
                                }
                            }).setPositiveButton(R.string.playback_confirm, null).show();
                        } else {
                            CC.obtainBuilder("component_dynamic_main_map")
                                    .setActionName("dynamic_main_map_restart_loop")
                                    .build()
                                    .call();
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {

    }

    private void initView() {
        ViewPager vp_content = findViewById(R.id.vp_content);
        // With three pages, a limit of 2 keeps every tab's fragment created while switching.
        vp_content.setOffscreenPageLimit(2);
        final TabLayout tl_tab = findViewById(R.id.tl_tab);
        tl_tab.setupWithViewPager(vp_content);
        mIvTipsTop = findViewById(R.id.iv_tips_top);
        mIvTipsBottom = findViewById(R.id.iv_tips_bottom);
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        vp_content.setAdapter(pagerAdapter);
        // Tab index follows the adapter's page order: 0 location, 1 messages, 2 mine.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabLayout.Tab itemTab = tl_tab.getTabAt(i);
            if (itemTab != null) {
                itemTab.setCustomView(R.layout.item_tab_layout_custom);
                TextView itemTv = itemTab.getCustomView().findViewById(R.id.tv_menu_item);
                ImageView iv_icon = itemTab.getCustomView().findViewById(R.id.iv_icon);
                String title = "";
                switch (i) {
                    case 0:
                        title = getResources().getString(R.string.title_location);
                        iv_icon.setImageResource(R.drawable.selector_menu_location);
                        break;
                    case 1:
                        title = getResources().getString(R.string.title_msg);
                        // The badge view exists only in the messages tab's layout. It is looked up
                        // here and used by the tab listener, the badge code below and MsgDC.
                        mTvNewMsg = itemTab.getCustomView().findViewById(R.id.tv_new_msg);
                        iv_icon.setImageResource(R.drawable.selector_menu_msg);
                        break;
                    case 2:
                        title = getResources().getString(R.string.title_mine);
                        iv_icon.setImageResource(R.drawable.selector_menu_me);
                        break;
                }
                itemTv.setText(title);
            }
        }









        tl_tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The position is remembered so MsgDC does not show the badge while the messages
                // tab is open. Opening that tab hides the badge.
                selectedTabPostion = tab.getPosition();
                if (tab.getPosition() == 1) {
                    mTvNewMsg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        /**
         * 首次显示位置提示语
         */
        boolean tipsFirstShow = SPUtil.getBoolean("tips_first_show", true);
        if (tipsFirstShow) {
            showTips();
        }
        // Counts are stored per user by prefixing the key with UserId. Above 99 the badge shows "
        // 99+ ", for example 150 gives " 99+ " and 7 gives " 7 ".
        int newAlarmCount = SPUtil.getInt(mUser.UserId + "new_alarm_count", 0);
        if (newAlarmCount > 0) {
            mTvNewMsg.setVisibility(View.VISIBLE);
            mTvNewMsg.setText(" " + (newAlarmCount > 99 ? "99+" : newAlarmCount) + " ");
        }
    }

    private void showTips() {
        mIvTipsTop.setImageResource(R.mipmap.iv_tips_for_once1_1);
        mIvTipsBottom.setImageResource(R.mipmap.iv_tips_for_once1_2);
        mIvTipsTop.setVisibility(View.VISIBLE);
        mIvTipsBottom.setVisibility(View.VISIBLE);
        mIvTipsBottom.setBackgroundColor(Color.parseColor("#01000000"));
        mIvTipsTop.setOnClickListener(tipsClick);
        mIvTipsBottom.setOnClickListener(tipsClick);
    }

    private long mExitTime = 0;
    private boolean exit = false;

    @Override
    public void onBackPressed() {
        _exit();
    }

    /**
     * Leaving takes two back presses within 2000 ms. mExitTime starts at 0, so the first press
     * always only shows the toast and records the time.
     */
    private void _exit() {
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ToastHelper.showToast(getResources().getString(R.string.toast_press_again_will_quit));
            mExitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
            // This flag marks the destroy as a deliberate double-back exit for onDestroy.
            exit = true;
        }
    }

    @Override
    protected void onDestroy() {
        CC.unregisterComponent(mDynamicComponent);
        super.onDestroy();
        // Only a double-back exit kills the process. Destroys caused by finish(), for example
        // after a failed login, leave it running.
        if (exit) {
            exit = false;
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Registered under "component_dynamic_main_msg". Returning true from
     * shouldActionRunOnMainThread keeps onCall on the main thread, so the badge can be updated
     * directly.
     */
    public class MsgDC implements IDynamicComponent, IMainThread {

        @Override
        public String getName() {
            return "component_dynamic_main_msg";
        }

        @Override
        public boolean onCall(CC cc) {
            String actionName = cc.getActionName();
            switch (actionName) {
                case "dynamic_main_msg_receive_msg_count":
                    //接收到新消息个数
                    int newAlarmCount = SPUtil.getInt(mUser.UserId + "new_alarm_count", 0);
                    LogUtil.e("新告警数量 " + newAlarmCount);
                    // The badge is skipped while the messages tab is selected. Here a count of 0
                    // leaves an already visible badge as it is.
                    if (newAlarmCount > 0 && selectedTabPostion != 1) {
                        mTvNewMsg.setVisibility(View.VISIBLE);
                        mTvNewMsg.setText(" " + (newAlarmCount > 99 ? "99+" : newAlarmCount) + " ");
                    }
                    break;
            }
            // Every action, including unknown ones, gets a success result sent here synchronously,
            // so onCall returns false to signal that no result is pending.
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }

        @Override
        public Boolean shouldActionRunOnMainThread(String actionName, CC cc) {
            return true;
        }
    }
}
