/*
 * First-run guide screen whose start button clears the first-run flag, asks the user component
 * through CC to open login with this activity as context, and then finishes itself.
 */
package com.telvovex.posonline.steelmate.ui;

import android.os.Bundle;
import android.view.View;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.utils.SPUtil;

import com.billy.cc.core.component.CC;
import com.telvovex.posonline.steelmate.R;

/**
 * Shown on the first run; going on stores is_first_run=false and opens login.
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        addListener(R.id.btn_start);
    }

    @Override
    public void onClick(View view) {
        // Written before login is opened, so the flag is already cleared even if the user backs
        // out of login.
        SPUtil.putBoolean("is_first_run", false);
        CC.obtainBuilder("component_user").setActionName("user_open_login").setContext(this).build().call();
        finish();
    }
}
