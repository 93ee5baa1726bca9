package cn.zalvotec.base.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.zalvotec.base.bean.User;

import com.billy.cc.core.component.CC;

/**
 * Base of the components' fragments: the logged-in user, fetched before the view is made.
 */
public abstract class BaseFragment extends Fragment {
    protected User mUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser = CC.obtainBuilder("component_user").setActionName("user_get_user").build().call().getDataItem("user_key_user");
    }
}
