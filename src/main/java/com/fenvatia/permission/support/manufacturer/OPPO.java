/*
 * Builds an explicit Intent for the permission activity inside the package named by PKG. It passes
 * this app's package name under the "packageName" extra so that screen opens on this app.
 */
package com.fenvatia.permission.support.manufacturer;

import android.content.Context;
import android.content.Intent;

/**
 * OPPO 机型设置页面
 */
public class OPPO implements SettingPage {

    private Context mContext;
    private static final String PKG = "com.coloros.safecenter";
    private static final String MANAGER_OUT_CLS = "com.coloros.safecenter.permission.PermissionAppAllPermissionActivity";

    public OPPO(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public Intent getSettingIntent() {
        Intent intent = new Intent();
        intent.putExtra("packageName", mContext.getPackageName());
        intent.setClassName(PKG, MANAGER_OUT_CLS);
        return intent;
    }
}
