package cn.zalvotec.base.base;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.widget.LoadingDialog;

import com.billy.cc.core.component.CC;

/**
 * Base of the components' screens: the logged-in user, a loading dialog and click wiring.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected User mUser;
    public LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser = CC.obtainBuilder("component_user").setActionName("user_get_user").build().call().getDataItem("user_key_user");
        mLoadingDialog = new LoadingDialog(this);
    }

    /**
     * Whether the screen may be closed by sliding; the main and splash screens say no.
     */
    protected boolean enableSliding() {
        return true;
    }

    protected void addListener(@IdRes int... ids) {
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }
}
