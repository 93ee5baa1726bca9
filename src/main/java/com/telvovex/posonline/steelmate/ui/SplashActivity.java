package com.telvovex.posonline.steelmate.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.SPUtil;

import com.billy.cc.core.component.CC;
import com.fenvatia.permission.DuPermission;
import com.fenvatia.permission.PermissionCallback;
import com.fenvatia.permission.bean.PermissionBean;
import com.telvovex.posonline.steelmate.R;

import java.util.List;

/**
 * Entry screen. It requests permissions, then after one second routes to the guide, the login
 * screen or MainActivity.
 */
public class SplashActivity extends BaseActivity {
    // Holds the delayed routing, dropped in onDestroy so a closed splash routes nowhere.
    private final Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher relaunch into an existing task creates a non-root instance. Finishing it
        // returns to the running screen instead of restarting the flow.
        if (!isTaskRoot()) {
            finish();
        } else {
            setContentView(R.layout.activity_splash);
            CC.obtainBuilder("component_web").setActionName("web_init_webview").build().call();
            requestPermisson();
        }
    }

    private void requestPermisson() {
        // Both permissions are marked necessary. Routing continues only from hasPermission;
        // noPermissions does nothing.
        DuPermission.with(this)
                .permissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE")
                .showDialog(true)
                .necessary(true)
                .modifyDialogMsg(String.format(getString(R.string.app_write_external_storage), getString(R.string.app_name)), String.format(getString(R.string.app_read_phone_state), getString(R.string.app_name)))
                .request(new PermissionCallback() {
                    @Override
                    public void hasPermission() {
                        // The 1000 ms delay keeps the splash visible before routing.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                boolean isFirstRun = SPUtil.getBoolean("is_first_run", true);
                                if (isFirstRun) {
                                    Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                                    startActivity(intent);
                                } else {
                                    User userInfo = CC.obtainBuilder("component_user").setActionName("user_get_user").build().call().getDataItem("user_key_user");
                                    // A missing user, a null account, or this account name
                                    // (compared ignoring case) is sent to login instead of
                                    // MainActivity.
                                    if (userInfo == null || userInfo.Account == null || "electrombiletest".equalsIgnoreCase(userInfo.Account)) {
                                        CC.obtainBuilder("component_user").setActionName("user_open_login").build().call();
                                    } else {
                                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                        startActivity(intent);
                                    }
                                }
                                // The splash finishes in every branch, so back from the next
                                // screen does not return here.
                                finish();
                            }
                        }, 1000);
                    }

                    @Override
                    public void noPermissions(List<PermissionBean> failPermissions, List<PermissionBean> permanentDeniedPermissions) {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    public void onClick(View view) {

    }
}
