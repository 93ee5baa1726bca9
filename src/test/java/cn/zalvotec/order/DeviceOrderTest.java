/*
 * Robolectric tests that drive the device-order screen end to end against the stub server held by
 * ServerRule. setUp creates a user, logs in and seeds three commands: two for terminal 7 and one
 * for terminal 8. Each test opens the screen for terminal 7 through a CC component call and
 * expects exactly those two entries. Loading, sending and toasts finish asynchronously, so the
 * helpers sleep and idle the main looper in 20 ms steps for up to 10 seconds, then assert. The
 * tests cover the list, a sent command as the server recorded it, and a refused login on both
 * sending and loading.
 */
package cn.zalvotec.order;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.order.data.remote.model.SendOrderModel;
import cn.zalvotec.order.ui.DeviceOrderActivity;
import cn.zalvotec.user.data.UserRepository;

import com.billy.cc.core.component.CC;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceOrderTest {
    /**
     * JUnit builds a new test instance, and so a new rule and server, for every test method, so
     * seeded users and orders never carry over.
     */
    @Rule
    public ServerRule rule = new ServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        rule.server.users.add("tom", "secret", "user");
        // blockingFirst waits for the login to finish, so the session exists before any screen
        // asks the server for data.
        UserRepository.login("tom", "secret").blockingFirst();
        // The first command is the only one with the value "1"; the tap test later checks that
        // this value reaches the server.
        rule.server.orders.addOrder(7, "DY", "Cut oil", "1");
        rule.server.orders.addOrder(7, "GPS", "Locate", "");
        // This terminal-8 command must not show up: a list count of 2 for terminal 7 proves the
        // screen filters by terminal.
        rule.server.orders.addOrder(8, "SOS", "Other terminal", "");
    }

    /** Opens the order screen through component_order, from the given context (null: none set). */
    private DeviceOrderActivity open(Activity from) {
        Device device = new Device();
        // TerId 7 matches the two seeded commands that the tests expect to see.
        device.TerId = 7;
        device.Name = "Car 7";
        CC.Builder builder = CC.obtainBuilder("component_order").setActionName("order_open_order")
                .addParam("map_key_selected_device", device);
        // With an activity the call starts the screen from it; with null the component has only
        // the application to start from.
        if (from != null) {
            builder.setContext(from);
        }
        assertTrue(builder.build().call().isSuccess());
        // The started intent is recorded on the shadow of whichever context started it, so the
        // lookup must match the branch above.
        Intent intent = (from != null ? shadowOf(from) : shadowOf(app)).getNextStartedActivity();
        // FLAG_ACTIVITY_NEW_TASK must be set exactly when no activity was given, because Android
        // requires a new task to start an activity from an application context.
        assertEquals(from == null, (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // setup runs create, start and resume, so the screen's load request has already gone out
        // when this returns.
        return Robolectric.buildActivity(DeviceOrderActivity.class, intent).setup().get();
    }

    private static void waitFor(ListView list, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // At most about 500 rounds of 20 ms; the loop ends early once the adapter holds exactly
        // count items.
        while (list.getAdapter().getCount() != count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Results from background work are posted to the main looper, and the adapter only
            // updates once those callbacks run, so each round must idle it.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On a timeout the assertion reports the actual count instead of hanging.
        assertEquals(count, list.getAdapter().getCount());
    }

    private static void waitForToasts(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // This uses less-than rather than not-equal, so an extra toast ends the wait and then
        // fails the assertion below.
        while (ShadowToast.shownToastCount() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, ShadowToast.shownToastCount());
    }

    @Test
    public void listsTheTerminalsCommands() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceOrderActivity activity = open(from);
        // The progress dialog is already up right after opening, before the list has arrived.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ListView list = activity.findViewById(R.id.lv_order);
        waitFor(list, 2);
        assertEquals("Cut oil", list.getAdapter().getItem(0));
        assertEquals("Locate", list.getAdapter().getItem(1));
        // Once the two entries are shown, the screen's own loading dialog must report that it is
        // hidden.
        assertFalse(activity.mLoadingDialog.isShow());
    }

    @Test
    public void tapSendsTheCommandAndShowsTheReply() throws Exception {
        // Null covers the application-context path, including the new-task flag check inside open.
        DeviceOrderActivity activity = open(null);
        ListView list = activity.findViewById(R.id.lv_order);
        waitFor(list, 2);
        // Position 0 is "Cut oil", the DY command with value "1" for terminal 7.
        list.performItemClick(null, 0, 0);
        waitForToasts(1);
        assertEquals(app.getString(R.string.order_send_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rule.server.orders.sent.size());
        // The server keeps each sent body as JSON text, which is parsed back into the request
        // model to check each field.
        SendOrderModel sent = new Gson().fromJson(rule.server.orders.sent.get(0), SendOrderModel.class);
        assertEquals("tom", sent.account);
        assertEquals("5eb65d433a752f20d1da4eb86c784c8a", sent.password);
        assertEquals(7, sent.terId);
        assertEquals("DY", sent.orderCode);
        assertEquals("1", sent.orderValue);

        // The password changes on the server: the next command is refused, and only that reply shows.
        rule.server.users.add("tom", "changed", "user");
        list.performItemClick(null, 1, 1);
        waitForToasts(2);
        // The failure toast puts the server's message into the order_send_failed format.
        assertEquals(app.getString(R.string.order_send_failed, "wrong account or password"), ShadowToast.getTextOfLatestToast());
        // The count stays at 1 because a refused request is not recorded as sent.
        assertEquals(1, rule.server.orders.sent.size());
    }

    @Test
    public void refusedListEndsTheLoading() throws Exception {
        // The password is changed before opening, so the list request itself is refused.
        rule.server.users.add("tom", "changed", "user");
        DeviceOrderActivity activity = open(null);
        long end = System.currentTimeMillis() + 10000;
        // This loop polls the loading dialog instead of using waitFor, because the list count
        // stays 0 and cannot signal the end.
        while (activity.mLoadingDialog.isShow() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(activity.mLoadingDialog.isShow());
        // A refused load must leave the list empty while still closing the dialog.
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_order)).getAdapter().getCount());
    }
}
