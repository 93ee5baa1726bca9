/*
 * Tests for the DuPermission builder: with(context), permissions, optional dialog settings, then
 * request with a callback. The callback writes "has" or "no <first failed permission>" into calls,
 * so the tests check both the order and the number of results. When given an activity, the library
 * puts a PermissionFragment tagged with the activity's class name into it, and answer delivers a
 * fake system result to that fragment. When given an application context it starts
 * PermissionActivity instead. A refusal dialog's cancel reports the refusal, and its confirm opens
 * a manufacturer-specific page or the app-details settings.
 */
package com.fenvatia.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import cn.zalvotec.dupermission.R;

import com.fenvatia.permission.bean.PermissionBean;
import com.fenvatia.permission.ui.PermissionActivity;
import com.fenvatia.permission.ui.PermissionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DuPermissionTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Package-private and instance-scoped, so each test starts with an empty record of callback
     * results.
     */
    final List<String> calls = new ArrayList<>();

    private PermissionCallback callback() {
        return new PermissionCallback() {
            @Override
            public void hasPermission() {
                calls.add("has");
            }

            @Override
            public void noPermissions(List<PermissionBean> failPermissions, List<PermissionBean> permanentDeniedPermissions) {
                // Only the first failed permission is recorded, which is enough to tell which
                // request was refused.
                calls.add("no " + failPermissions.get(0).permission);
            }
        };
    }

    /** Answers the pending system request of the library's fragment in the activity. */
    static void answer(Activity activity, String[] permissions, int... results) {
        // The fragment is found by the tag the library gives it, the activity's class name, and
        // the request code stored in its arguments makes the result match the pending request.
        PermissionFragment fragment = (PermissionFragment) activity.getFragmentManager().findFragmentByTag(activity.getClass().getName());
        fragment.onRequestPermissionsResult(fragment.getArguments().getInt("request_code"), permissions, results);
        // Idling delivers whatever the fragment posts in response, such as the dialog or the
        // callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Refuses PHONE from an Activity with the dialog on, and returns the shown dialog. */
    private AlertDialog refuseWithDialog(Activity activity) {
        // STORAGE is already granted, so PHONE is the only permission left to refuse.
        shadowOf(app).grantPermissions(STORAGE);
        // Messages are given in the same order as the permissions, so "phone please" belongs to
        // PHONE.
        DuPermission.with(activity).permissions(STORAGE, PHONE).showDialog(true).necessary(false)
                .modifyDialogMsg("storage please", "phone please").request(callback());
        shadowOf(Looper.getMainLooper()).idle();
        answer(activity, new String[]{PHONE}, PackageManager.PERMISSION_DENIED);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void grantedFromActivityAndFromApplicationContext() {
        // With both permissions granted the callback fires without any system request to answer.
        shadowOf(app).grantPermissions(STORAGE, PHONE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DuPermission.with(activity).permissions(STORAGE, PHONE).request(callback());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[has]", calls.toString());

        DuPermission.with(app).permissions(STORAGE).request(callback());
        // From an application context the library cannot add a fragment, so it starts
        // PermissionActivity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());
        // Building the page runs the request, reports the grant and then finishes the page.
        Activity page = Robolectric.buildActivity(PermissionActivity.class, started).setup().get();
        assertEquals("[has, has]", calls.toString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void refusalDialogShowsTheFirstRefusedMessageAndCancelReports() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = refuseWithDialog(activity);
        assertTrue(dialog.isShowing());
        // The dialog shows the message paired with the refused PHONE, not the granted STORAGE's
        // message.
        assertEquals("phone please", ((TextView) shadowOf(dialog).getView().findViewById(R.id.tv_time_select_msg)).getText().toString());
        shadowOf(dialog).getView().findViewById(R.id.tv_cancel).performClick();
        assertEquals("[no " + PHONE + "]", calls.toString());

        // Without the dialog the refusal is reported at once.
        DuPermission.with(activity).permissions(PHONE).showDialog(false).request(callback());
        shadowOf(Looper.getMainLooper()).idle();
        answer(activity, new String[]{PHONE}, PackageManager.PERMISSION_DENIED);
        assertEquals("[no " + PHONE + ", no " + PHONE + "]", calls.toString());
    }

    @Test
    public void confirmOpensTheMakersPermissionPage() {
        // Each entry holds a manufacturer name, the package expected to own the opened page, and
        // the extra key expected to carry the app's package name.
        String[][] makers = {
                {"Xiaomi", "com.miui.securitycenter", "extra_pkgname"},
                {"OPPO", "com.coloros.safecenter", "packageName"}};
        for (String[] maker : makers) {
            // ShadowBuild changes Build.MANUFACTURER, which decides which page confirm opens.
            ShadowBuild.setManufacturer(maker[0]);
            AlertDialog dialog = refuseWithDialog(Robolectric.buildActivity(Activity.class).setup().get());
            // Earlier intents are cleared, so the next started intent is the one opened by
            // confirm.
            shadowOf(app).clearNextStartedActivities();
            shadowOf(dialog).getView().findViewById(R.id.tv_confirm).performClick();
            Intent page = shadowOf(app).getNextStartedActivity();
            assertEquals(maker[1], page.getComponent().getPackageName());
            assertEquals(app.getPackageName(), page.getStringExtra(maker[2]));
        }
        // A manufacturer outside the table falls back to the system app-details settings for this
        // package.
        ShadowBuild.setManufacturer("Google");
        AlertDialog dialog = refuseWithDialog(Robolectric.buildActivity(Activity.class).setup().get());
        shadowOf(app).clearNextStartedActivities();
        shadowOf(dialog).getView().findViewById(R.id.tv_confirm).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        assertEquals("package:" + app.getPackageName(), page.getDataString());
        // Three refusal dialogs were confirmed, and each confirm left exactly one callback entry.
        assertEquals(3, calls.size());
    }
}
