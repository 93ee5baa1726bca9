/*
 * Runs a headless permission request for a list of PermissionBean entries and reports the outcome
 * to a PermissionCallback. newInstant picks a request code; prepareRequest stores the callback
 * under that code in the shared static sContainer and adds the fragment. onActivityCreated then
 * starts a step machine in requestPermissions: first the unknown-sources settings screen, then the
 * overlay settings screen, then a runtime request for whatever is still denied. Settings screens
 * re-enter through onActivityResult, and runtime answers arrive in onRequestPermissionsResult;
 * resolveResult then reports, optionally behind a refusal dialog, and drops the callback and the
 * fragment.
 */
package com.fenvatia.permission.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.dupermission.R;

import com.fenvatia.permission.DuPermission;
import com.fenvatia.permission.PermissionCallback;
import com.fenvatia.permission.bean.PermissionBean;
import com.fenvatia.permission.support.PermissionsPageManager;
import com.fenvatia.permission.utils.PermissionCheckUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Description: 权限申请Fragment
 * 申请权限思路:
 * 1. 如果申请权限包含安装未知应用
 *  那么先申请未知应用安装权限,再申请其他权限
 * 2.  如果申请权限包含系统悬浮窗权限
 *  那么也先申请系统悬浮窗权限，再申请其他权限
 * 3.  从以上两种权限的设置界面返回后，在onActivityResult中延迟200ms再继续检测
 */
public class PermissionFragment extends Fragment{

    private static final String PERMISSIONS_KEY = "permissions_key";
    /**
     * The code stored under this key identifies the instance. It keys sContainer and is passed to
     * both startActivityForResult and the runtime request, so every result is matched back by it.
     */
    private static final String REQUEST_CODE = "request_code";

    //保存码值对应的回调
    private static final SparseArray<PermissionCallback> sContainer = new SparseArray<>();

    //申请权限步骤
    private int requestStep = 0;

    /**
     * 生成一个对象
     * */
    public static PermissionFragment newInstant(ArrayList<PermissionBean> permissions) {
        PermissionFragment permissionFragment = new PermissionFragment();
        Bundle bundle = new Bundle();
        //生成不重复的码值，用以区分不同的调用对象
        int requestCode;
        // Draws codes in 0..65534, within 16 bits, until one has no callback currently registered
        // in sContainer.
        do {
            requestCode = new Random().nextInt(65535);
        } while (sContainer.get(requestCode) != null);
        bundle.putInt(REQUEST_CODE, requestCode);
        bundle.putParcelableArrayList(PERMISSIONS_KEY, permissions);
        permissionFragment.setArguments(bundle);
        return permissionFragment;
    }

    /**
     * 准备要申请的权限
     * */
    public void prepareRequest(Activity activity, PermissionCallback callback) {
        // The callback is registered before the add transaction, so the code in the arguments
        // already maps to it when onActivityCreated starts the request. The fragment is added
        // without a view, tagged with the activity's class name.
        sContainer.put(getArguments().getInt(REQUEST_CODE), callback);
        activity.getFragmentManager().beginTransaction().add(this, activity.getClass().getName()).commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each time the activity is created, the steps restart from the install check.
        requestStep = 0;
        requestPermissions();
    }

    //申请权限
    private void requestPermissions() {
        ArrayList<PermissionBean> permissions = getArguments().getParcelableArrayList(PERMISSIONS_KEY);
        int code = getArguments().getInt(REQUEST_CODE);
        // requestStep is incremented before each special branch, so a later re-entry from
        // onActivityResult moves on to the next step instead of reopening the same screen. When a
        // special permission is not requested or is already on, the method recurses straight into
        // the next step.
        switch (requestStep) {
            case 0: //先判断是否需要申请安装未知应用权限
                requestStep++;
                //判断是否有开启未知应用来源限制
                if (PermissionCheckUtil.containsPermission(permissions, Manifest.permission.REQUEST_INSTALL_PACKAGES) && !PermissionCheckUtil.isHasInstallPermission(getActivity())) {//权限没有开启
                    //打开未知应用来源设置界面
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getActivity().getPackageName()));
                    // The flow pauses here and resumes in onActivityResult under the same code.
                    startActivityForResult(intent, code);
                } else {
                    requestPermissions();
                }
                break;
            case 1: //再检测系统弹窗权限是否开启，如果没有开启，先申请此权限
                requestStep++;
                //判断是否具有浮窗权限,这个特殊处理
                if (PermissionCheckUtil.containsPermission(permissions, Manifest.permission.SYSTEM_ALERT_WINDOW) && !PermissionCheckUtil.isHasOverlaysPermission(getActivity())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                    // As in step 0, the flow continues through onActivityResult once the settings
                    // screen returns.
                    startActivityForResult(intent, code);
                } else {
                    requestPermissions();
                }
                break;
            default: //最后申请正常的其他权限
                if (PermissionsPageManager.isAndroidM()) {
                    //过滤只允许申请危险权限并且没有授权的权限
                    List<PermissionBean> deniedPermissions = PermissionCheckUtil.getDeniedPermissions(permissions, true);
                    if (!deniedPermissions.isEmpty()) {
                        // The beans still lacking permission are flattened into the String array
                        // the platform request takes; the answer comes back in
                        // onRequestPermissionsResult under code.
                        String[] strings = new String[deniedPermissions.size()];
                        for (int i = 0; i < deniedPermissions.size(); i++) {
                            strings[i] = deniedPermissions.get(i).permission;
                        }
                        requestPermissions(strings, code);
                    } else {
                        // With nothing left to ask, the result is resolved straight from the
                        // current beans, without a platform round trip.
                        PermissionCallback call = sContainer.get(code);
                        if (call != null) {
                            //所有权限都已经允许了
                            resolveResult(permissions, call, code);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for this fragment's own code continue the steps. The re-check is posted on
        // the main looper 200 ms later rather than run at once.
        if (requestCode == getArguments().getInt(REQUEST_CODE)) {
            //延迟200ms后再继续检测
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    //递归继续检测
                    requestPermissions();
                }
            }, 200);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A code with no registered callback is ignored, for example one already resolved or one
        // belonging to another fragment.
        PermissionCallback call = sContainer.get(requestCode);
        if (call != null) {
            //特殊权限适配
            for (int i = 0; i < permissions.length; i++) {
                // For the two settings-managed permissions, the platform's result is replaced by a
                // live check. For the two phone permissions, the result is forced to granted below
                // Android O.
                if (Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permissions[i])) {
                    grantResults[i] = PermissionCheckUtil.isHasInstallPermission(getActivity()) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                } else if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permissions[i])) {
                    grantResults[i] = PermissionCheckUtil.isHasOverlaysPermission(getActivity()) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                } else if (Manifest.permission.ANSWER_PHONE_CALLS.equals(permissions[i]) || Manifest.permission.READ_PHONE_NUMBERS.equals(permissions[i])) {
                    //这两个权限在8.0以下直接视为已授权
                    grantResults[i] = PermissionsPageManager.isAndroidO() ? grantResults[i] : PackageManager.PERMISSION_GRANTED;
                }
            }
            List<String> permissionList = Arrays.asList(permissions);
            ArrayList<PermissionBean> permissionBeans = getArguments().getParcelableArrayList(PERMISSIONS_KEY);
            //刷新是否有权限
            for (PermissionBean permission : permissionBeans) {
                // Each bean that took part in this request gets hasPermission from the matching
                // grantResults slot, and beans not in the request keep their earlier value.
                // Example: asking for [CAMERA, RECORD_AUDIO] with results [0, -1] sets CAMERA true
                // and RECORD_AUDIO false, since PERMISSION_GRANTED is 0.
                if (permissionList.contains(permission.permission)) {
                    int i = permissionList.indexOf(permission.permission);
                    permission.hasPermission = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
            resolveResult(permissionBeans, call, requestCode);
        }
    }

    //处理申请权限结果
    private void resolveResult(final ArrayList<PermissionBean> permissions, final PermissionCallback callback, int requestCode) {
        // Recomputes the still-denied beans from the updated flags; an empty list leads to
        // hasPermission.
        List<PermissionBean> deniedPermissions = PermissionCheckUtil.getDeniedPermissions(permissions, false);

        if (deniedPermissions.isEmpty()) {
            callback.hasPermission();
        } else {
            final List<PermissionBean> permanentDeniedPermissions = new ArrayList<>();
            // Collects the entries whose denial PermissionCheckUtil reports as permanent. Both
            // lists go to noPermissions, with the second one a subset of the first.
            for (PermissionBean permission : deniedPermissions) {
                boolean permanentDenied = PermissionCheckUtil.checkPermissionPermanentDenied(getActivity(), permission);
                if (permanentDenied) {
                    permanentDeniedPermissions.add(permission);
                }
            }

            // When mIsShow is false, no dialog appears and noPermissions is called at once.
            if (callback.mIsShow) {//显示缺少权限的弹窗
                final AlertDialog mTimeSelectDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialog).create();
                View view = View.inflate(getActivity(), R.layout.dialog_open_permission_setting, null);
                TextView tv_time_select_msg = view.findViewById(R.id.tv_time_select_msg);
                // Only the first denied bean's refuseMsg is shown; when it is empty, the layout's
                // own text stays.
                if (!TextUtils.isEmpty(deniedPermissions.get(0).refuseMsg)) {
                    tv_time_select_msg.setText(deniedPermissions.get(0).refuseMsg);
                }
                view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTimeSelectDialog.dismiss();
                        //是否必须同意所有权限
                        if (callback.mNecessary) {
                            // With mNecessary set, declining ends the whole process, so
                            // noPermissions is never reached.
                            System.exit(0);
                        }
                        callback.noPermissions(deniedPermissions, permanentDeniedPermissions);
                    }
                });
                view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = v.getContext();
                        // Opens the settings page first, then applies the same exit-or-report rule
                        // as the cancel button.
                        DuPermission.startPermissionPage(context);
                        mTimeSelectDialog.dismiss();

                        if (callback.mNecessary) {
                            System.exit(0);
                        }

                        callback.noPermissions(deniedPermissions, permanentDeniedPermissions);
                    }
                });
                // Touches outside the dialog do not close it.
                mTimeSelectDialog.setCanceledOnTouchOutside(false);
                mTimeSelectDialog.setView(view);
                // The standalone PermissionActivity holds the dialog, so it is finished only once
                // the dialog is gone.
                final Activity host = getActivity();
                mTimeSelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (host instanceof PermissionActivity) {
                            host.finish();
                        }
                    }
                });
                mTimeSelectDialog.show();
            } else {
                callback.noPermissions(deniedPermissions, permanentDeniedPermissions);
            }
        }
        // Cleanup happens right away, even while a dialog is still showing. The button handlers
        // hold the callback through the final parameter, so removing its entry here does not cut
        // them off, and a later result for this code finds no callback and is ignored.
        sContainer.remove(requestCode);
        getFragmentManager().beginTransaction().remove(this).commit();
        // Only the standalone PermissionActivity is finished, here when no dialog is shown in it;
        // a caller's own host activity is left open.
        if (getActivity() instanceof PermissionActivity && (deniedPermissions.isEmpty() || !callback.mIsShow)) {
            getActivity().finish();
        }
    }
}
