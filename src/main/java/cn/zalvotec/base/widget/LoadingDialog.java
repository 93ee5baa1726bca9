/*
 * Wraps a ProgressDialog that shows the loading string and cannot be cancelled with the back key;
 * callers show it before work, dismiss it afterwards, and isShow tells whether it is on screen.
 */
package cn.zalvotec.base.widget;

import android.app.ProgressDialog;
import android.content.Context;

import cn.zalvotec.base.R;

/**
 * The loading indicator of the screens.
 */
public class LoadingDialog {
    private final ProgressDialog mDialog;

    public LoadingDialog(Context context) {
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(context.getString(R.string.loading));
        mDialog.setCancelable(false);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public boolean isShow() {
        return mDialog.isShowing();
    }
}
