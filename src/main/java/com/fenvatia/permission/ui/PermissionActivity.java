package com.fenvatia.permission.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvatia.permission.PermissionCallback;
import com.fenvatia.permission.bean.PermissionBean;

import java.util.ArrayList;

/**
 * Description: 权限申请界面
 */
public class PermissionActivity extends Activity{

    private static final String PERMISSIONS_KEY = "permissions_key";

    /**
     * Static so the callback survives the hop through startActivity. Only one request can be
     * pending; a second call overwrites it. It is let go once handed to the fragment, so the
     * caller is not kept.
     */
    private static PermissionCallback sCallback;

    public static void permissionRequest(Context context, ArrayList<PermissionBean> permissions, PermissionCallback callback) {
        sCallback = callback;
        Intent intent = new Intent(context, PermissionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(PERMISSIONS_KEY, permissions);
        intent.putExtras(bundle);
        // NEW_TASK lets a non-Activity Context start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<PermissionBean> mPermissions = getIntent().getExtras().getParcelableArrayList(PERMISSIONS_KEY);
        // This activity has no layout of its own. The fragment does the requesting and finishes
        // this activity in resolveResult, or once the refusal dialog it shows here is gone.
        PermissionFragment.newInstant(mPermissions)
                .prepareRequest(this,sCallback);
        sCallback = null;
    }
}
