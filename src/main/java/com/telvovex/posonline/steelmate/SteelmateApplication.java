package com.telvovex.posonline.steelmate;

import cn.zalvotec.base.BaseApplication;
import cn.zalvotec.msg.ComponentMsg;
import cn.zalvotec.order.ComponentOrder;
import cn.zalvotec.record.ComponentRecord;
import cn.zalvotec.user.ComponentUser;

import com.billy.cc.core.component.CC;

/**
 * The application: sets the base library and CC going, and registers this program's components
 * the way CC's build plugin would.
 */
public class SteelmateApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        CC.init(this);
        CC.registerComponent(new ComponentUser());
        CC.registerComponent(new ComponentOrder());
        CC.registerComponent(new ComponentRecord());
        CC.registerComponent(new ComponentMsg());
    }
}
