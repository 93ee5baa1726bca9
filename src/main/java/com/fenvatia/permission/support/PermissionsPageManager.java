/*
 * Tells whether the running Android version is at least M or at least O, and picks the SettingPage
 * whose intent opens permission settings, chosen by the device maker's name with the app details
 * page as the fallback.
 */
package com.fenvatia.permission.support;

import android.content.Context;
import android.os.Build;

import com.fenvatia.permission.support.manufacturer.AppDetail;
import com.fenvatia.permission.support.manufacturer.OPPO;
import com.fenvatia.permission.support.manufacturer.SettingPage;
import com.fenvatia.permission.support.manufacturer.Xiaomi;

/**
 * Picks the permission settings page of the phone's maker.
 */
public class PermissionsPageManager {

    public static boolean isAndroidM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAndroidO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static SettingPage getSettingPage(Context context) {
        // The maker name is lower-cased and matched by substring, so any casing or a longer name
        // containing a listed maker still matches; a null name becomes empty and falls through to
        // AppDetail.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (manufacturer.contains("xiaomi")) {
            return new Xiaomi(context);
        } else if (manufacturer.contains("oppo")) {
            return new OPPO(context);
        }
        return new AppDetail(context);
    }
}
