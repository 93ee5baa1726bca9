package com.fenvatia.permission;

import com.fenvatia.permission.bean.PermissionBean;

import java.util.List;

/**
 * The answer of a permission request. mIsShow and mNecessary are set by DuPermission.request.
 */
public abstract class PermissionCallback {
    public boolean mIsShow;
    public boolean mNecessary;

    public abstract void hasPermission();

    public abstract void noPermissions(List<PermissionBean> failPermissions, List<PermissionBean> permanentDeniedPermissions);
}
