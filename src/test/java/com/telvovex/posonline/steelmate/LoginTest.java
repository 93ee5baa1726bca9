/*
 * Exercises the login screen and MainActivity's silent re-login against a StubServer whose users
 * the tests add. waitFor polls a condition every 20 ms, idling the main looper between polls so
 * that posted callbacks run, and it fails once 10 seconds of uptime pass. savedUser reads the
 * stored user through the component_user CC call. The first test expects an empty password to be
 * refused at once, a wrong one to be refused after the server answers, and the right one to save
 * the user and open MainActivity, with no second login there. The second test expects a refused
 * re-login to show a dialog whose positive button leads to login.
 */
package com.telvovex.posonline.steelmate;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.user.data.UserRepository;
import cn.zalvotec.user.ui.LoginActivity;

import com.billy.cc.core.component.CC;
import com.telvovex.posonline.steelmate.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = SystemClock.uptimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", SystemClock.uptimeMillis() < end);
            Thread.sleep(20);
            // Results posted to the main looper only run when it is idled, so each pass idles it.
            // Otherwise the condition could stay false until the deadline.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void enter(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    private static User savedUser() {
        return CC.obtainBuilder("component_user").setActionName("user_get_user").build().call().getDataItem("user_key_user");
    }

    @Test
    public void loginRefusesEmptyAndWrongThenSavesAndOpensMain() throws Exception {
        rule.server.users.add("driver", "secret", "agent");
        CC.obtainBuilder("component_user").setActionName("user_open_login").build().call();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        enter(login, "driver", "");
        // The empty-password toast is checked without waiting, so this refusal must happen on the
        // click itself, before any request.
        assertEquals(app.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        enter(login, "driver", "wrong");
        // A wrong password is judged by the server, so the test polls for the failure toast.
        // startsWith allows text appended after the resource message.
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.login_failed)));
        // A failed login must leave no user saved.
        assertNull(savedUser());
        enter(login, "driver", "secret");
        waitFor(login::isFinishing);
        User user = savedUser();
        assertEquals("driver", user.Account);
        assertEquals("agent", user.Role);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // After this password change, a re-login by MainActivity with the saved credentials would
        // be refused. The check below therefore shows whether MainActivity tried one after
        // arriving from the login screen.
        rule.server.users.add("driver", "changed", "agent");
        // Taken before MainActivity starts, so that assertSame can tell whether any new dialog
        // appeared since.
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // A real sleep gives a background request time to finish before its main-thread result is
        // idled through.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame("no second login after the login screen", loading, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void mainReLoginsSilentlyAndSendsARefusedUserToLogin() throws Exception {
        String userId = rule.server.users.add("driver", "secret", "user");
        UserRepository.login("driver", "secret").blockingFirst();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("accepted: no dialog", ShadowAlertDialog.getLatestAlertDialog());

        // Adding an existing account returns the same id. The saved user therefore still matches
        // the server's record while its password no longer does.
        assertEquals("a changed password keeps the account's id", userId, rule.server.users.add("driver", "changed", "user"));
        MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Clears intents queued so far, so that the intent checked after the click comes from the
        // dialog's button.
        shadowOf(app).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(app).peekNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(refused.isFinishing());
    }
}
