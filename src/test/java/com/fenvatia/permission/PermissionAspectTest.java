/*
 * Checks, under Robolectric, how an @Permission method of this class behaves when one of its two
 * permissions is already granted: calling readPhone must start PermissionActivity instead of
 * running the body, and the answer to the remaining request decides what follows. A grant must run
 * the body and then the @PermissionGranted method. A refusal must show the annotation's
 * refuseDialogMsg in a dialog and, once that dialog is cancelled, run the @PermissionDenied method
 * with one failed permission. The calls list records each step, so the assertions check both which
 * methods ran and in what order.
 */
package com.fenvatia.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.fenvatia.permission.annotation.Permission;
import com.fenvatia.permission.annotation.PermissionDenied;
import com.fenvatia.permission.annotation.PermissionGranted;
import com.fenvatia.permission.bean.PermissionBean;
import com.fenvatia.permission.ui.PermissionActivity;

import cn.zalvotec.dupermission.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** This test class is itself the caller of an @Permission method, woven by PermissionAspect. */
@RunWith(RobolectricTestRunner.class)
public class PermissionAspectTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each woven method appends a label here. JUnit makes a fresh instance for every test method,
     * so the list starts empty in each test.
     */
    private final List<String> calls = new ArrayList<>();

    @Permission(permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, refuseDialogMsg = "phone please")
    void readPhone() {
        calls.add("body");
    }

    @PermissionGranted
    void granted() {
        calls.add("granted");
    }

    @PermissionDenied
    void denied(List<PermissionBean> failed, List<PermissionBean> permanent) {
        calls.add("denied " + failed.size());
    }

    private Activity requestPage() {
        // Only WRITE_EXTERNAL_STORAGE is granted, so READ_PHONE_STATE is the one left to ask for.
        // It is also the single failed permission counted in "denied 1".
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        readPhone();
        assertEquals("the body waits for the answer", 0, calls.size());
        // The started intent is replayed into a real PermissionActivity so that the tests can feed
        // it a permission answer.
        return Robolectric.buildActivity(PermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void bodyRunsOnlyWhenGrantedThenGrantedMethods() {
        Activity page = requestPage();
        DuPermissionTest.answer(page, new String[]{Manifest.permission.READ_PHONE_STATE}, PackageManager.PERMISSION_GRANTED);
        assertEquals("[body, granted]", calls.toString());
    }

    @Test
    public void refusalOfALaterPermissionShowsTheMessageAndRunsDeniedMethods() {
        Activity page = requestPage();
        DuPermissionTest.answer(page, new String[]{Manifest.permission.READ_PHONE_STATE}, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("phone please", ((TextView) shadowOf(dialog).getView().findViewById(R.id.tv_time_select_msg)).getText().toString());
        assertFalse("the page holds the dialog", page.isFinishing());
        shadowOf(dialog).getView().findViewById(R.id.tv_cancel).performClick();
        // Idles the main looper so that work queued by the cancel click runs before the recorded
        // calls are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[denied 1]", calls.toString());
        assertTrue(page.isFinishing());
    }
}
