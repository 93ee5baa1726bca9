package com.fenvatia.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenvatia.permission.bean.PermissionBean;
import com.fenvatia.permission.support.PermissionsPageManager;
import com.fenvatia.permission.support.manufacturer.AppDetail;
import com.fenvatia.permission.ui.PermissionActivity;
import com.fenvatia.permission.ui.PermissionFragment;
import com.fenvatia.permission.utils.PermissionCheckUtil;

import java.util.ArrayList;

/**
 * Entry of the permission library: DuPermission.with(context).permissions(..).request(callback).
 * From an Activity the request runs in a fragment added to it; from any other context (or none,
 * when the application's is taken) it runs in PermissionActivity.
 */
public class DuPermission {
    private final Context mContext;
    private String[] mPermissions = new String[0];
    private String[] mRefuseMsgs = new String[0];
    private boolean mShowDialog;
    private boolean mNecessary;

    private DuPermission(Context context) {
        mContext = context != null ? context : currentApplication();
    }

    public static DuPermission with(Context context) {
        return new DuPermission(context);
    }

    public DuPermission permissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    public DuPermission showDialog(boolean showDialog) {
        mShowDialog = showDialog;
        return this;
    }

    public DuPermission necessary(boolean necessary) {
        mNecessary = necessary;
        return this;
    }

    /**
     * One refusal message per permission, in the order of the permissions; when fewer are given,
     * the last one applies to the rest.
     */
    public DuPermission modifyDialogMsg(String... refuseMsgs) {
        mRefuseMsgs = refuseMsgs;
        return this;
    }

    public void request(PermissionCallback callback) {
        callback.mIsShow = mShowDialog;
        callback.mNecessary = mNecessary;
        ArrayList<PermissionBean> beans = new ArrayList<>();
        for (int i = 0; i < mPermissions.length; i++) {
            beans.add(new PermissionBean(mPermissions[i], PermissionCheckUtil.isGranted(mContext, mPermissions[i]),
                    i < mRefuseMsgs.length ? mRefuseMsgs[i] : mRefuseMsgs.length > 0 ? mRefuseMsgs[mRefuseMsgs.length - 1] : null));
        }
        if (mContext instanceof Activity) {
            PermissionFragment.newInstant(beans).prepareRequest((Activity) mContext, callback);
        } else {
            PermissionActivity.permissionRequest(mContext, beans, callback);
        }
    }

    /**
     * Opens the phone maker's permission page, or the app's details page where that fails.
     */
    public static void startPermissionPage(Context context) {
        Intent intent = PermissionsPageManager.getSettingPage(context).getSettingIntent();
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            context.startActivity(new AppDetail(context).getSettingIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no context for the permission request", e);
        }
    }
}
