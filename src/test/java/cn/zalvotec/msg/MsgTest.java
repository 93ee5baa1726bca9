/*
 * Robolectric end-to-end tests of the message component running inside MainActivity, against a
 * stub server supplied by ServerRule. Each test logs a user in on the stub, seeds alarms or
 * settings there, then drives the UI, CC actions or push deliveries and checks shared preferences,
 * the message database, the stub's records and started or stopped services. Background work
 * finishes off the main thread, so waitFor polls a condition while idling the main looper. setUp
 * clears the static database instance and the push service, which would otherwise carry over from
 * one test to the next.
 */
package cn.zalvotec.msg;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.msg.adapter.AlarmListAdapter;
import cn.zalvotec.msg.adapter.MsgPagerAdapter;
import cn.zalvotec.msg.data.MsgRepository;
import cn.zalvotec.msg.data.local.MsgDatabase;
import cn.zalvotec.msg.data.remote.model.SettingModel;
import cn.zalvotec.msg.service.AlarmPollingService;
import cn.zalvotec.msg.service.GeTuiPushService;
import cn.zalvotec.msg.service.GeTuiReceiveIntentService;
import cn.zalvotec.msg.ui.MessageInfoActivity;
import cn.zalvotec.msg.ui.MessageSettingActivity;
import cn.zalvotec.msg.ui.MsgFragment;
import cn.zalvotec.msg.ui.MsgListFragment;
import cn.zalvotec.msg.utils.Tools;
import cn.zalvotec.user.data.UserRepository;

import com.billy.cc.core.component.CC;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.telvovex.posonline.steelmate.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.ServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MsgTest {
    @Rule
    public ServerRule rule = new ServerRule();
    private Application app;
    private ActivityController<MainActivity> main;
    private User user;
    /**
     * Current time rounded down to a whole second, e.g. 12345 ms becomes 12000; alarm times are
     * offsets from it, and some assertions compare stored times with it exactly.
     */
    private final long now = System.currentTimeMillis() / 1000 * 1000;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Statics outlive a test: forget the last test's database (closing it could meet its
        // LiveData still opening it) and push state.
        java.lang.reflect.Field db = MsgDatabase.class.getDeclaredField("sInstance");
        db.setAccessible(true);
        db.set(null, null);
        // Stopping push here records a stopped service; taking it off the queue means later
        // getNextStoppedService calls see only this test's stops.
        PushManager.getInstance().stopService(app);
        shadowOf(app).getNextStoppedService();
    }

    @After
    public void tearDown() {
        if (main != null) {
            // Runs the activity down through its lifecycle so it does not outlive the test.
            main.pause().stop().destroy();
        }
    }

    /**
     * Registers ann with the given role on the stub and logs in through UserRepository, blocking
     * on the first emitted user; UserId and Account then key the preferences and the database
     * file.
     */
    private void login(String role) {
        rule.server.users.add("ann", "secret", role);
        user = UserRepository.login("ann", "secret").blockingFirst();
    }

    /**
     * Idles the main looper before each check so posted results reach views and LiveData, checks
     * every 20 ms, and fails with "timed out" once 10 seconds have passed.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * setup takes the activity through create, start and resume; after idling, the ViewPager's
     * default of one offscreen page means the message page at position 1 is attached while page 0
     * shows, so it can be found among the fragments.
     */
    private MsgFragment startMain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MsgFragment) {
                return (MsgFragment) f;
            }
        }
        throw new AssertionError("no message page");
    }

    /**
     * Selecting position 1 makes the message page the current item, which FragmentPagerAdapter
     * marks as user-visible.
     */
    private void openMessagesTab() {
        ((ViewPager) main.get().findViewById(com.telvovex.posonline.steelmate.R.id.vp_content)).setCurrentItem(1);
    }

    private static ViewPager pager(MsgFragment f) {
        return f.getView().findViewById(R.id.vp_msg_container);
    }

    /**
     * Pages 0, 1 and 2 are the alarm lists that the tests expect to hold SOS, LLK and GGG items
     * respectively.
     */
    private static AlarmListAdapter list(MsgFragment f, int page) {
        MsgListFragment list = ((MsgPagerAdapter) pager(f).getAdapter()).getItem(page);
        return (AlarmListAdapter) ((ListView) list.getView().findViewById(R.id.lv_details)).getAdapter();
    }

    /**
     * The new-alarm dot inside a tab's custom view in the message page's own TabLayout.
     */
    private static View tabDot(MsgFragment f, int tab) {
        return ((TabLayout) f.getView().findViewById(R.id.tl_tab)).getTabAt(tab).getCustomView().findViewById(R.id.v_new_alarm);
    }

    /**
     * Returns null when the badge is hidden, so a hidden badge differs from any text; shown text
     * carries spaces, e.g. " 1 ".
     */
    private String badge() {
        TabLayout tabs = main.get().findViewById(com.telvovex.posonline.steelmate.R.id.tl_tab);
        TextView badge = tabs.getTabAt(1).getCustomView().findViewById(R.id.tv_new_msg);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    /** IsRead of the stored alarm with this code, -1 if none is stored. */
    private int storedRead(String code) {
        // Reads the logged-in user's database file directly rather than through LiveData, and
        // closes the cursor even if reading throws.
        Cursor c = MsgDatabase.getInstance(app, user.UserId).getOpenHelper().getReadableDatabase()
                .query("select IsRead from tb_alarm where AlarmCode = ?", new Object[]{code});
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    /**
     * Robolectric does not run started services, so this takes the next started intent, checks
     * that it targets the receive service, and runs handleIntent on a fresh instance
     * synchronously.
     */
    private void runNextIntentService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(GeTuiReceiveIntentService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildIntentService(GeTuiReceiveIntentService.class, intent).create().handleIntent();
    }

    /**
     * Calls an action on the message component with no parameters and ignores the result.
     */
    private void call(String action) {
        CC.obtainBuilder("component_msg").setActionName(action).build().call();
    }

    // The messages tab, the start (permission dialog, warn setting, push) and the stop.
    @Test
    public void componentStartsPushForUserAndStopsIt() throws Exception {
        // User role: starting the main screen should start push rather than polling.
        login("user");
        // Seeds the warn setting for this user and this phone's id; once started, the component
        // copies it into preferences under msg_warn_type plus the account, as awaited below.
        rule.server.msg.putSetting(user.UserId, Tools.getMyUUID(app), "WarnSetting", "SOS,LLK");
        // With notifications switched off, starting the main screen should show the notification
        // permission dialog, recognised by its title.
        shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        startMain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.notify_permission), ((TextView) dialog.findViewById(R.id.tv_time_select_title)).getText().toString());
        assertEquals(GeTuiPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        waitFor(() -> "SOS,LLK".equals(SPUtil.getString("msg_warn_type" + user.Account, "")));

        // Delivers a client id as if the push library had registered; the receive service stores
        // it and binds it to the user on the stub.
        assertTrue(PushManager.getInstance().deliverClientId(app, "cid-1"));
        runNextIntentService();
        assertEquals("cid-1", SPUtil.getString("clientID", ""));
        assertEquals("cid-1", rule.server.msg.boundClient(user.UserId));

        call("msg_stop_msg_service");
        // The default "x" means the wait ends only once the key holds an empty value, not while
        // the old id is still there.
        waitFor(() -> SPUtil.getString("clientID", "x").isEmpty());
        assertNull(rule.server.msg.boundClient(user.UserId));
        assertEquals(GeTuiPushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // After stop, a further delivery is no longer accepted.
        assertTrue(!PushManager.getInstance().deliverClientId(app, "cid-2"));
    }

    // A pushed alarm is stored, counted, badged and listed from the database.
    @Test
    public void pushedAlarmIsStoredCountedAndListed() throws Exception {
        login("user");
        MsgFragment msg = startMain();
        // Clears services started by setup, so the next started service is the one this delivery
        // causes.
        shadowOf(app).clearStartedServices();
        // Arguments are user, device 7, alarm code, content and time; the returned alarm,
        // serialised with Gson, is the push payload.
        Object alarm = rule.server.msg.raiseAlarm(user.UserId, 7, "LLK80C", "card", now);
        assertTrue(PushManager.getInstance().deliverMessage(app, new Gson().toJson(alarm).getBytes()));
        runNextIntentService();
        assertEquals(1, SPUtil.getInt(user.UserId + "new_alarm_count", 0));
        // One delivery raises the stored count to 1, and the badge shows it padded with spaces.
        assertEquals(" 1 ", badge());
        waitFor(() -> list(msg, 1).getCount() == 1);
        assertEquals("card", list(msg, 1).getData().get(0).Content);
        // Stored unread under LLKC, the code the assertions expect for a raised LLK80C.
        assertEquals(0, storedRead("LLKC"));
    }

    // For an agent: polling counts only alarms after the last refresh; stop ends it.
    @Test
    public void agentPollingCountsAlarmsAfterLastRefresh() throws Exception {
        login("agent");
        // Last refresh a minute ago: of the three alarms only the one at now - 10000 is counted;
        // the one at exactly now - 60000 is not, so only alarms strictly after the refresh time
        // count.
        SPUtil.putLong(user.UserId + "refresh_start_time", now - 60000);
        rule.server.msg.raiseAlarm(user.UserId, 7, "SOS", "before", now - 120000);
        rule.server.msg.raiseAlarm(user.UserId, 7, "SOS", "stored last time", now - 60000);
        rule.server.msg.raiseAlarm(user.UserId, 7, "LOW", "new", now - 10000);
        startMain();
        // For an agent the first started service is polling rather than push; the test runs one
        // start command itself.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(AlarmPollingService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(AlarmPollingService.class, intent).create().startCommand(0, 1);
        waitFor(() -> " 1 ".equals(badge()));
        assertEquals(1, SPUtil.getInt(user.UserId + "new_alarm_count", 0));

        call("msg_stop_msg_service");
        // Stopping the message service also stops the polling service.
        assertEquals(AlarmPollingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    // Refresh, folding, dots, pages, read on leaving, clear, settings button.
    @Test
    public void messageCentreRefreshesSortsReadsAndClears() throws Exception {
        login("user");
        // Of five alarms, each list ends with exactly one item: the two-day-old SOS and the LOW
        // alarm appear in none of the three lists.
        rule.server.msg.raiseAlarm(user.UserId, 7, "SOS", "too old", now - 2 * 86400000L);
        rule.server.msg.raiseAlarm(user.UserId, 7, "SOS", "sos", now - 30000);
        rule.server.msg.raiseAlarm(user.UserId, 7, "LLK80C", "card", now - 20000);
        rule.server.msg.raiseAlarm(user.UserId, 0, "GGG01", "notice", now - 10000);
        rule.server.msg.raiseAlarm(user.UserId, 7, "LOW", "switched off", now - 5000);
        rule.server.msg.putSetting(user.UserId, Tools.getMyUUID(app), "WarnSetting", "SOS,LLK,GGG");
        // A nonzero count before refresh; afterwards it is 0 and refresh_start_time becomes the
        // notice's time, now - 10000, not that of the later LOW alarm.
        SPUtil.putInt(user.UserId + "new_alarm_count", 1);
        MsgFragment msg = startMain();
        // The warn setting reaches preferences before the tab opens, so it is in place when the
        // lists load.
        waitFor(() -> !SPUtil.getString("msg_warn_type" + user.Account, "").isEmpty());
        openMessagesTab();
        waitFor(() -> list(msg, 0).getCount() == 1 && list(msg, 1).getCount() == 1 && list(msg, 2).getCount() == 1);
        assertEquals("sos", list(msg, 0).getData().get(0).Content);
        assertEquals("LLKC", list(msg, 1).getData().get(0).AlarmCode);
        assertEquals("GGG", list(msg, 2).getData().get(0).AlarmCode);
        assertEquals(View.VISIBLE, tabDot(msg, 1).getVisibility());
        assertEquals(View.VISIBLE, tabDot(msg, 2).getVisibility());
        assertEquals(0, SPUtil.getInt(user.UserId + "new_alarm_count", -1));
        assertEquals(now - 10000, SPUtil.getLong(user.UserId + "refresh_start_time", 0));

        // Moving from page 0 to page 1 hides page 1's dot and marks the SOS item on the page left
        // behind read (IsRead 1), while the LLKC item now on screen stays unread.
        pager(msg).setCurrentItem(1);
        assertEquals(View.GONE, tabDot(msg, 1).getVisibility());
        waitFor(() -> storedRead("SOS") == 1);
        assertEquals(0, storedRead("LLKC"));

        // Confirming the clear dialog removes only the current page's items (LLKC) from the
        // database and the list, while GGG on another page stays; a second press with nothing left
        // only shows a toast.
        msg.getView().findViewById(R.id.iv_head_right).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msg_clearmessage2), ((TextView) dialog.findViewById(R.id.tv_time_select_title)).getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> storedRead("LLKC") == -1 && list(msg, 1).getCount() == 0);
        assertEquals(0, storedRead("GGG"));
        msg.getView().findViewById(R.id.iv_head_right).performClick();
        assertEquals(app.getString(R.string.msg_message_null2), ShadowToast.getTextOfLatestToast());

        msg.getView().findViewById(R.id.rl_return).performClick();
        assertEquals(MessageSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // A page shown before its view exists loads once the view is made.
    @Test
    public void pageShownBeforeItsViewLoadsWhenMade() throws Exception {
        // Never opened through the tab: the load must come from the view being made after the
        // visible hint was set.
        login("user");
        rule.server.msg.raiseAlarm(user.UserId, 7, "SOS", "sos", now - 30000);
        SPUtil.putInt(user.UserId + "new_alarm_count", 1);
        // Taken straight from the component and marked visible before it has a view; the load then
        // shows as SOS stored unread and the count reset to 0.
        MsgFragment msg = CC.obtainBuilder("component_msg").setActionName("get_message_fragment").build().call().getDataItem("msg_key_msg_fragment");
        msg.setUserVisibleHint(true);
        startMain();
        // commitNow runs the transaction synchronously, so the fragment's view exists when waiting
        // starts.
        main.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, msg).commitNow();
        waitFor(() -> storedRead("SOS") == 0);
        assertEquals(0, SPUtil.getInt(user.UserId + "new_alarm_count", -1));
    }

    // Taps on an alarm, on a notice, on a traffic-card item and on a plain LLK item.
    @Test
    public void listTapsOpenInfoOrAskForIccid() throws Exception {
        login("user");
        rule.server.msg.raiseAlarm(user.UserId, 7, "SOS", "sos", now - 30000);
        rule.server.msg.raiseAlarm(user.UserId, 7, "LLK80C", "card", now - 20000);
        rule.server.msg.raiseAlarm(user.UserId, 7, "LLK81", "plain", now - 10000);
        rule.server.msg.raiseAlarm(user.UserId, 0, "GGG01", "notice", now - 5000);
        SPUtil.putInt(user.UserId + "new_alarm_count", 1);
        MsgFragment msg = startMain();
        openMessagesTab();
        waitFor(() -> list(msg, 0).getCount() == 1 && list(msg, 1).getCount() == 2 && list(msg, 2).getCount() == 1);
        // Drops activities started so far, so the next started activity is the one a tap opened.
        shadowOf(app).clearNextStartedActivities();
        ListView lv = msg.getView().findViewById(R.id.lv_details);

        // getView with no recycled view builds a fresh row for the item; the ListView serves only
        // as parent.
        list(msg, 0).getView(0, null, lv).performClick();
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageInfoActivity.class.getName(), info.getComponent().getClassName());
        // A tap on an alarm marks it read and opens MessageInfoActivity, whose intent is used to
        // build that screen and check its content and device 7.
        waitFor(() -> storedRead("SOS") == 1);
        MessageInfoActivity infoActivity = Robolectric.buildActivity(MessageInfoActivity.class, info).setup().get();
        assertEquals("sos", ((TextView) infoActivity.findViewById(R.id.tv_info_content)).getText().toString());
        assertEquals(app.getString(R.string.msg_device, 7L), ((TextView) infoActivity.findViewById(R.id.tv_info_device)).getText().toString());
        // The notice was raised with device 0 and shows the notice label in the device line.
        list(msg, 2).getView(0, null, lv).performClick();
        infoActivity = Robolectric.buildActivity(MessageInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.msg_notice), ((TextView) infoActivity.findViewById(R.id.tv_info_device)).getText().toString());

        AlarmListAdapter cards = list(msg, 1);
        // This test does not fix the order of the LLK page, so it finds the plain item (stored as
        // LLK for LLK81) and takes 1 - plain for the other one.
        int plain = "LLK".equals(cards.getData().get(0).AlarmCode) ? 0 : 1;
        // A plain LLK tap marks the item read but opens nothing.
        cards.getView(plain, null, lv).performClick();
        waitFor(() -> storedRead("LLK") == 1);
        assertNull(shadowOf(app).getNextStartedActivity());

        // The card item only shows the toast_iccid_is_null text and opens nothing.
        cards.getView(1 - plain, null, lv).performClick();
        waitFor(() -> app.getString(R.string.toast_iccid_is_null).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // Settings list, switching, refusing to switch off the last one, saving on leaving.
    @Test
    public void settingsSwitchAndSaveOnLeaving() throws Exception {
        login("user");
        // Two warn types on the stub give two rows, both checked at first.
        rule.server.msg.addWarnType("SOS", "SOS button");
        rule.server.msg.addWarnType("LLK", "Traffic card");
        MessageSettingActivity activity = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv_msg_set);
        waitFor(() -> rv.getAdapter() != null && rv.getChildCount() == 2);
        CheckBox sos = rv.getChildAt(0).findViewById(R.id.cb_onoff);
        CheckBox card = rv.getChildAt(1).findViewById(R.id.cb_onoff);
        assertTrue(sos.isChecked() && card.isChecked());
        // Each box is pressed before its click, as a touch would leave it; SOS switches off, but
        // switching off the last enabled type, LLK, is refused with close_error and the box stays
        // checked.
        sos.setPressed(true);
        sos.performClick();
        card.setPressed(true);
        card.performClick();
        assertTrue(!sos.isChecked() && card.isChecked());
        assertEquals(app.getString(R.string.close_error), ShadowToast.getTextOfLatestToast());

        // Leaving finishes the activity and writes the enabled codes to preferences at once and to
        // the server in the background, which the wait below covers.
        activity.findViewById(R.id.rl_return).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("LLK", SPUtil.getString("msg_warn_type" + user.Account, ""));
        waitFor(() -> "LLK".equals(rule.server.msg.setting(user.UserId, Tools.getMyUUID(app), "WarnSetting")));
    }

    // The repository's settings, saved or defaulted.
    @Test
    public void repositorySettingsAnswerSavedOrDefaults() throws Exception {
        login("user");
        String phone = Tools.getMyUUID(app);
        // WarnStyle is not saved, so the repository answers a default for this user and phone:
        // value 1,1 under code WarnStyle.
        rule.server.msg.putSetting(user.UserId, phone, "WarnSetting", "SOS");
        rule.server.msg.putSetting(user.UserId, phone, "DoNotDisturb", "22:00-07:00,01");
        MsgRepository repository = new MsgRepository(app, user);
        // All three LiveData are requested before the wait, which ends only when each holds a
        // value.
        List<android.arch.lifecycle.LiveData<SettingModel>> replies = java.util.Arrays.asList(
                repository.getWarnSetting(), repository.getDontDisturb(), repository.getWarnStyle());
        waitFor(() -> replies.get(0).getValue() != null && replies.get(1).getValue() != null && replies.get(2).getValue() != null);
        assertEquals("SOS", replies.get(0).getValue().SettingValue);
        assertEquals("22:00-07:00,01", replies.get(1).getValue().SettingValue);
        SettingModel style = replies.get(2).getValue();
        assertEquals(phone, style.DeviceId);
        assertEquals("1,1", style.SettingValue);
        assertEquals("WarnStyle", style.SettingCode);
        assertEquals(Integer.valueOf(user.UserId), style.UserId);
    }

    // Unbinding: nothing to unbind asks nothing; a refused unbind is asked once more and kept.
    @Test
    public void refusedUnbindIsRetriedOnceAndKept() throws Exception {
        login("user");
        // With no stored client id, stop sends no unbind request at all.
        call("msg_stop_msg_service");
        assertEquals(0, rule.server.msg.bindRequests.size());
        // An id the stub never bound is refused; the component asks once more, two requests in all
        // with the second carrying pushToken close, and keeps the id.
        SPUtil.putString("clientID", "never-bound");
        call("msg_stop_msg_service");
        waitFor(() -> rule.server.msg.bindRequests.size() == 2);
        // The pause gives a third request time to arrive, so a count still at two shows the retry
        // happens only once.
        Thread.sleep(300);
        assertEquals(2, rule.server.msg.bindRequests.size());
        assertEquals("close", rule.server.msg.bindRequests.get(1).get("pushToken"));
        assertEquals("never-bound", SPUtil.getString("clientID", ""));
    }
}
