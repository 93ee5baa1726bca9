/*
 * Builds the Intent for an app permission editor from three parts: the custom action, an explicit
 * component inside PKG, and this app's package name under "extra_pkgname" so the editor shows this
 * app.
 */
package com.fenvatia.permission.support.manufacturer;

import android.content.Context;
import android.content.Intent;

/**
 * Description: 小米机型设置界面
 */
public class Xiaomi implements SettingPage {

    private Context mContext;

    public Xiaomi(Context mContext) {
        this.mContext = mContext;
    }

    private final String PKG = "com.miui.securitycenter";
    private final String MIUI10_MANAGER_OUT_CLS = "com.miui.permcenter.permissions.PermissionsEditorActivity";

    @Override
    public Intent getSettingIntent() {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", mContext.getPackageName());
        intent.setClassName(PKG, MIUI10_MANAGER_OUT_CLS);
        return intent;
    }
}
