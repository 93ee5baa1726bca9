package com.fenvatia.permission.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.content.pm.PackageManager;

import com.fenvatia.permission.bean.PermissionBean;
import com.fenvatia.permission.support.PermissionsPageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks on the requested permissions.
 */
public class PermissionCheckUtil {

    public static boolean containsPermission(List<PermissionBean> permissions, String permission) {
        for (PermissionBean bean : permissions) {
            if (permission.equals(bean.permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHasInstallPermission(Context context) {
        return !PermissionsPageManager.isAndroidO() || context.getPackageManager().canRequestPackageInstalls();
    }

    public static boolean isHasOverlaysPermission(Context context) {
        return !PermissionsPageManager.isAndroidM() || Settings.canDrawOverlays(context);
    }

    /** Whether the permission is granted now; the two special ones are read from their settings. */
    public static boolean isGranted(Context context, String permission) {
        if (Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission)) {
            return isHasInstallPermission(context);
        } else if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            return isHasOverlaysPermission(context);
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The refused permissions; with onlyDangerousUnrequested, without the two special ones that
     * are asked on their own settings pages.
     */
    public static List<PermissionBean> getDeniedPermissions(List<PermissionBean> permissions, boolean onlyDangerousUnrequested) {
        List<PermissionBean> denied = new ArrayList<>();
        for (PermissionBean bean : permissions) {
            boolean special = Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(bean.permission)
                    || Manifest.permission.SYSTEM_ALERT_WINDOW.equals(bean.permission);
            if (!bean.hasPermission && !(onlyDangerousUnrequested && special)) {
                denied.add(bean);
            }
        }
        return denied;
    }

    /** A refusal the system no longer asks about: refused, and no rationale is to be shown. */
    public static boolean checkPermissionPermanentDenied(Activity activity, PermissionBean permission) {
        return !permission.hasPermission && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.permission);
    }
}
