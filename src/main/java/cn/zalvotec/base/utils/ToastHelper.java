/*
 * Shows a short toast through the application context, so callers need no Activity.
 */
package cn.zalvotec.base.utils;

import android.widget.Toast;

import cn.zalvotec.base.BaseApplication;

public class ToastHelper {
    public static void showToast(String msg) {
        Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
