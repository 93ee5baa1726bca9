/*
 * Checks where SplashActivity routes after its delay, with a StubServer from ServerRule running
 * for each test. launch grants both permissions, starts the splash and advances the main looper by
 * one second. It then returns the class name of the next started activity and clears the queue, so
 * a following launch reads only its own intent. The first test expects the guide on a first run,
 * then the login screen when no user is saved or when the ElectrombileTest account is logged in,
 * and the main screen for any other logged-in user. The second test expects the guide's start
 * button to store is_first_run as false.
 */
package com.telvovex.posonline.steelmate;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.user.data.UserRepository;
import cn.zalvotec.user.ui.LoginActivity;

import com.telvovex.posonline.steelmate.ui.GuideActivity;
import com.telvovex.posonline.steelmate.ui.MainActivity;
import com.telvovex.posonline.steelmate.ui.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.ServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Launches the splash with both permissions granted and returns the screen it opens. */
    private String launch() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing may be started before the clock moves, which ties the routing to the delay
        // rather than to setup.
        assertNull("routes only after a delay", shadowOf(app).peekNextStartedActivity());
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        // Drops any other queued intents so that the next launch in the same test reads only its
        // own.
        shadowOf(app).clearNextStartedActivities();
        return next.getComponent().getClassName();
    }

    @Test
    public void splashRoutesByFirstRunAndSavedUser() {
        assertEquals(GuideActivity.class.getName(), launch());
        SPUtil.putBoolean("is_first_run", false);
        assertEquals("no saved user", LoginActivity.class.getName(), launch());
        // The account must exist on the stub server before login can succeed. The next assertion
        // still expects this account to be routed to login.
        rule.server.users.add("ElectrombileTest", "pw", "user");
        UserRepository.login("ElectrombileTest", "pw").blockingFirst();
        assertEquals("the test account goes to login", LoginActivity.class.getName(), launch());
        rule.server.users.add("driver", "secret", "user");
        UserRepository.login("driver", "secret").blockingFirst();
        assertEquals(MainActivity.class.getName(), launch());
    }

    @Test
    public void guideStoresFirstRunAndOpensLogin() {
        assertEquals(GuideActivity.class.getName(), launch());
        // The guide is built fresh here rather than from the routed intent. Its start button must
        // write the flag, open login and finish the guide.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.btn_start).performClick();
        assertFalse(SPUtil.getBoolean("is_first_run", true));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertEquals("the next launch skips the guide", LoginActivity.class.getName(), launch());
    }
}
