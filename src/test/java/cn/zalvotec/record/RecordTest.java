/*
 * Robolectric tests for the record screen: its local store, refresh from the server, record
 * commands, playback, delete mode, import from the old SQLite database, trimming and time labels.
 * Shared state is reset before each test: newStart drops the RecordDatabase singleton by
 * reflection, and the static RecordAdapter.isPlayingFileName is cleared. Database work runs on
 * AppExecutors.diskIO, and onDisk and flush queue a task there and wait for it, relying on the
 * executor running earlier tasks first. open starts the screen through CC, then polls the disk
 * queue and main looper until the private mRefreshed flag is set and the swipe spinner has
 * stopped.
 */
package cn.zalvotec.record;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.AppExecutors;
import cn.zalvotec.record.adapter.RecordAdapter;
import cn.zalvotec.record.data.local.Record;
import cn.zalvotec.record.data.local.RecordDatabase;
import cn.zalvotec.record.data.local.olddb.RecordDao;
import cn.zalvotec.record.ui.RecordActivity;
import cn.zalvotec.record.utils.TimeUtil;
import cn.zalvotec.user.data.UserRepository;

import com.billy.cc.core.component.CC;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import stubserver.ServerRule;

import static cn.zalvotec.record.R.string.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    @Rule
    public ServerRule rule = new ServerRule();
    /**
     * TER is the logged-in account number as a long; the account string in setUp is the same
     * digits, so stored records and commands match the user.
     */
    private static final long TER = 13800000001L;
    /**
     * DIR is the file location prefix for every record and also the key under which fake media is
     * registered; V is the content value that marks a voice record.
     */
    private static final String DIR = "http://127.0.0.1/rec/", V = "recordItem";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Dropping any singleton left by an earlier test makes each test open the database fresh.
        newStart();
        // The playing file name is static and would otherwise leak from one test into the next.
        RecordAdapter.isPlayingFileName = "";
        rule.server.users.add("13800000001", "pw", "user");
        UserRepository.login("13800000001", "pw").blockingFirst();
    }

    @Test
    public void screenShowsStoredRecords() throws Exception {
        // t5 is the expected text when a title "T" is set on codes "0" or "11": two hint strings
        // joined around the title.
        String t5 = s(record_hint_5) + "T" + s(record_hint_51);
        // Each entry holds a content code, a title or null, and the row text the screen must show;
        // "99" is expected to show the same text as "22".
        String[][] codes = {{"0", null, s(record_hint_0)}, {"0", "T", t5}, {"10", null, s(record_hint_10)},
                {"10", "T", s(record_hint_52) + "T" + s(record_hint_53)}, {"11", null, s(record_hint_11)},
                {"11", "T", t5}, {"21", null, s(record_hint_21)}, {"22", null, s(record_hint_22)},
                {"31", null, s(record_hint_31)}, {"32", null, s(record_hint_32)}, {"12", null, s(record_hint_12)},
                {"254", null, "开启持续录音成功"}, {"255", null, "关闭持续录音成功"}, {"-1", null, s(record_hint_00)},
                {"-2", null, s(record_hint_000)}, {"-3", null, s(record_hint_0000)}, {"99", null, s(record_hint_22)}};
        // One character per codes entry; '1' means the send-fail icon must be visible. For
        // example, index 6 is code "21" and is '1', so that row shows the icon.
        String fails = "00000011111001111";
        List<Record> list = new ArrayList<>();
        list.add(rec("v1.amr", "2026-03-02 10:00:00", V, false, TER));
        list.add(rec("v2.amr", "2026-03-01 09:00:00", V, true, TER));
        // x.amr belongs to terminal 5 and must be left out of TER's list.
        list.add(rec("x.amr", "2026-03-03 09:00:00", V, false, 5));
        for (int i = 0; i < codes.length; i++) {
            // The minute field drops from 59 by one per entry, so each code row is older than the
            // one before it and newest-first order keeps the table order.
            list.add(rec("c" + i, "2026-03-01 08:" + (59 - i) + ":00", codes[i][0], true, TER));
            // The three voice records come first in the list, so entry i sits at index i + 3.
            list.get(i + 3).Title = codes[i][1];
        }
        store(list);
        RecordActivity a = open(Robolectric.buildActivity(Activity.class).setup().get(), device(TER, false));
        // 19 is the 2 voice rows plus 17 code rows, with x.amr excluded.
        assertEquals(19, adapter(a).getCount());
        View v1 = row(a, 0), v2 = row(a, 1);
        assertEquals("2026-03-02", text(v1, R.id.tv_time_date));
        // The unread marker shows for the unread v1 and is hidden for the read v2.
        assertEquals(View.VISIBLE, v1.findViewById(R.id.tv_is_read).getVisibility());
        assertEquals("2026-03-01", text(v2, R.id.tv_time_date));
        assertEquals(View.GONE, v2.findViewById(R.id.tv_is_read).getVisibility());
        for (int i = 0; i < codes.length; i++) {
            // Rows 0 and 1 are the voice records, which are newer than all the code rows, so entry
            // i appears at row i + 2.
            View r = row(a, i + 2);
            assertEquals(View.GONE, r.findViewById(R.id.record_top_top).getVisibility());
            assertEquals(codes[i][2], text(r, R.id.tv_text));
            // The code is passed as the assertion message, so a failure names the row.
            assertEquals(codes[i][0], fails.charAt(i) == '1' ? View.VISIBLE : View.GONE,
                    r.findViewById(R.id.iv_send_fail).getVisibility());
        }
        // another device, from the application context
        assertEquals(0, adapter(open(app, device(6, false))).getCount());
    }

    @Test
    public void refreshFromServer() throws Exception {
        store(Arrays.asList(rec("b.amr", "2026-03-01 10:00:00", V, true, TER)));
        rule.server.records.addRecord(TER, "old.amr", DIR, "2026-03-01 09:00:00");
        // The server's b.amr has a later time than the stored copy, so the refresh must update
        // that row rather than add a second one.
        rule.server.records.addRecord(TER, "b.amr", DIR, "2026-03-01 10:30:00");
        rule.server.records.addRecord(TER, "c.amr", DIR, "2026-03-01 11:00:00");
        rule.server.records.addRecord(5, "y.amr", DIR, "2026-03-01 12:00:00");
        RecordActivity a = open(app, device(TER, false));
        // Only c.amr and b.amr are shown: old.amr, which is older than the stored row, is not
        // added, and y.amr belongs to terminal 5.
        assertEquals(2, adapter(a).getCount());
        assertEquals("c.amr", adapter(a).mRecordList.get(0).FileName);
        // b.amr now carries the server's later upload time.
        assertEquals("2026-03-01 10:30:00", adapter(a).mRecordList.get(1).UploadTime);
        List<Record> stored = stored();
        assertEquals(2, stored.size());
        // Rows taken from the server are stored with the voice content marker and TER's id.
        assertEquals(V, stored.get(0).content);
        assertEquals(TER, stored.get(0).terId);
        // With the server down, reopening must still stop the spinner and show the two stored
        // rows.
        rule.server.stop();
        RecordActivity b = open(app, device(TER, false));
        assertFalse(((SwipeRefreshLayout) b.findViewById(R.id.srl_record)).isRefreshing());
        assertEquals(2, adapter(b).getCount());
    }

    @Test
    public void recordCommandIsSent() throws Exception {
        RecordActivity a = open(app, device(TER, false));
        a.findViewById(R.id.btn_record).performClick();
        waitFor(() -> adapter(a).getCount() == 1);
        // The first press adds a row with record_hint_0's text.
        assertEquals(s(record_hint_0), text(row(a, 0), R.id.tv_text));
        a.findViewById(R.id.btn_record).performClick();
        waitFor(() -> adapter(a).getCount() == 2);
        // The second press puts a new row on top with record_hint_10's text.
        assertEquals(s(record_hint_10), text(row(a, 0), R.id.tv_text));
        // Each command the server receives is kept as a map holding the request path and body
        // fields.
        Map<String, Object> sent = rule.server.records.commands.get(0);
        assertEquals("api/SendOrder/PostSoundRecord", sent.get("path"));
        assertEquals("13800000001", sent.get("account"));
        assertEquals(TER, ((Number) sent.get("terId")).longValue());
        // A device with wuyu set makes the record button use a different endpoint; its command is
        // the third one received, at index 2.
        RecordActivity w = open(app, device(7, true));
        w.findViewById(R.id.btn_record).performClick();
        waitFor(() -> adapter(w).getCount() == 1);
        assertEquals("api/sendorder/post", rule.server.records.commands.get(2).get("path"));
        // Three rows are stored: two from TER's presses and one from terminal 7.
        assertEquals(3, stored().size());
    }

    @Test
    public void tapPlaysAnimatesAndMarksRead() throws Exception {
        store(Arrays.asList(rec("p.amr", "2026-03-01 10:00:00", V, false, TER)));
        // A 900 ms fake clip lets playback finish inside the 2 s idle below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DIR + "p.amr"), new ShadowMediaPlayer.MediaInfo(900, 0));
        RecordActivity a = open(app, device(TER, false));
        // A tap on the left area of the row starts playback of that file.
        row(a, 0).findViewById(R.id.record_left_rl).performClick();
        assertEquals("p.amr", RecordAdapter.isPlayingFileName);
        View r = row(a, 0);
        assertTrue(((ImageView) r.findViewById(R.id.iv_voice)).getDrawable() instanceof AnimationDrawable);
        assertEquals(View.GONE, r.findViewById(R.id.tv_is_read).getVisibility());
        assertTrue(stored().get(0).isRead);
        // Moving the looper clock 2 s past the 900 ms length fires completion, which clears the
        // playing name and the animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", RecordAdapter.isPlayingFileName);
        assertFalse(((ImageView) row(a, 0).findViewById(R.id.iv_voice)).getDrawable() instanceof AnimationDrawable);
    }

    @Test
    public void deleteModeKeepsChoicesAndDeletesThem() throws Exception {
        // Two voice rows and one command row, newest first: d1, d2, k.
        store(Arrays.asList(rec("d1.amr", "2026-03-01 10:00:00", V, true, TER),
                rec("d2.amr", "2026-03-01 09:00:00", V, true, TER),
                rec("k", "2026-03-01 08:00:00", "0", true, TER)));
        RecordActivity a = open(app, device(TER, false));
        // tv_edit turns on delete mode, where each row's check box is shown.
        a.findViewById(R.id.tv_edit).performClick();
        View voice = row(a, 0), result = row(a, 2);
        CheckBox cb = voice.findViewById(R.id.cb_item);
        assertEquals(View.VISIBLE, cb.getVisibility());
        // In delete mode a tap on the voice area ticks the box instead of playing.
        voice.findViewById(R.id.record_left_rl).performClick();
        assertTrue(cb.isChecked());
        assertEquals("", RecordAdapter.isPlayingFileName);
        result.findViewById(R.id.cb_item).performClick();
        // Scrolling rebinds the views: the choices stay.
        ListView lv = a.findViewById(R.id.lv_record);
        // Rebinding the same view to row 1 must show it unchecked, and binding it back to row 0
        // must show it checked, so choices belong to positions, not views.
        adapter(a).getView(1, voice, lv);
        assertFalse(cb.isChecked());
        adapter(a).getView(0, voice, lv);
        assertTrue(cb.isChecked());
        adapter(a).getView(2, result, lv);
        assertTrue(((CheckBox) result.findViewById(R.id.cb_item)).isChecked());
        // Deleting removes the checked d1 and k, leaves d2, and turns delete mode off again.
        a.findViewById(R.id.btn_delete).performClick();
        assertEquals(1, adapter(a).getCount());
        assertEquals("d2.amr", stored().get(0).FileName);
        assertEquals(1, stored().size());
        assertFalse(RecordActivity.isDeleteClick);
    }

    @Test
    public void storeImportsOldRowsPagesAndTrims() throws Exception {
        // Querying through RecordDao first sets up record.db, which the raw inserts below write
        // into.
        new RecordDao(app).getAllRecordMsgByAccount("");
        SQLiteDatabase old = app.openOrCreateDatabase("record.db", 0, null);
        // Each row holds a file name, a digit and an account; o3.txt is not an .amr file and z.amr
        // belongs to another account.
        String[][] rows = {{"o1.amr", "1", "13800000001"}, {"o2.amr", "0", "13800000001"},
                {"o3.txt", "0", "13800000001"}, {"z.amr", "0", "999"}};
        for (String[] r : rows) {
            // The digit is used twice: as the last seconds digit and as isRead. For example, "1"
            // gives a time ending in 01 and a read row.
            old.execSQL("insert into record(FileName,UpLoadTime,content,isRead,terId) values(?,?,?,?,?)",
                    new Object[]{r[0], "2026-03-01 10:00:0" + r[1], "x", r[1], r[2]});
        }
        old.close();
        RecordActivity a = open(app, device(TER, false));
        // The 2 rows are o1 and o2: o3.txt is not imported and z.amr belongs to another account.
        assertEquals(2, adapter(a).getCount());
        // o1 comes first because its time ends in 01, later than o2's 00.
        Record o1 = adapter(a).mRecordList.get(0);
        assertEquals("o1.amr", o1.FileName);
        // Imported rows get the voice content marker in place of the old "x".
        assertEquals(V, o1.content);
        assertTrue(o1.isRead);
        assertFalse(adapter(a).mRecordList.get(1).isRead);
        RecordDao oldDao = new RecordDao(app);
        // Imported rows are removed from the old database, and the other account's row stays.
        assertTrue(oldDao.getAllRecordMsgByAccount("13800000001").isEmpty());
        assertEquals(1, oldDao.getAllRecordMsgByAccount("999").size());
        // The old rows stay until the import has written them.
        CountDownLatch hold = new CountDownLatch(1);
        // This task holds the disk executor until the latch opens, so nothing queued behind it can
        // run.
        new AppExecutors().diskIO().execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        // While the executor is held, the old row must still exist: deleting it waits until the
        // import has written the copy.
        RecordDatabase.getInstance(app, 0, null).copyOldDB(app, "999");
        assertEquals(1, oldDao.getAllRecordMsgByAccount("999").size());
        hold.countDown();
        flush();
        // After the latch opens and the queue drains, the other account's old row is gone too.
        assertTrue(oldDao.getAllRecordMsgByAccount("999").isEmpty());

        List<Record> many = new ArrayList<>();
        for (int i = 0; i < 3000; i++) {
            // Times rise with i, so m0 is the oldest; the first 25 rows belong to terminal 8 and
            // the rest to terminal 9.
            many.add(rec("m" + i, String.format("2026-01-01 00:%04d", i), "0", true, i < 25 ? 8 : 9));
        }
        store(many);
        RecordDatabase db = RecordDatabase.getInstance(app, 0, null);
        // Terminal 8's 25 rows in pages of 20, newest first: page 1 holds m24 down to m5 and page
        // 2 holds the remaining five, starting at m4.
        List<Record> page2 = onDisk(() -> db.recodeDao().queryRecodeList(2, 20, 8));
        assertEquals(5, page2.size());
        assertEquals("m4", page2.get(0).FileName);
        assertEquals(20, (int) onDisk(() -> db.recodeDao().queryRecodeList(1, 20, 8).size()));
        // A first open (the app's next start) with 3000 or more rows keeps 1500.
        newStart();
        RecordDatabase.getInstance(app, 0, null);
        assertEquals(1500, stored().size());
    }

    @Test
    public void timeLabels() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        // Both times are taken from the present clock, so the labels hit the today and yesterday
        // cases.
        String today = f.format(now), yesterday = f.format(new Date(now.getTime() - 86400000L));
        // For today only the time part, from index 11 on, is shown.
        assertEquals(today.substring(11), TimeUtil.getShowTimeRecord(today, app));
        assertEquals(s(record_yesterday) + " " + yesterday.substring(11), TimeUtil.getShowTimeRecord(yesterday, app));
        // A time with a 'T' separator comes back with a space, text that cannot be parsed comes
        // back unchanged, and getTransferTime turns null into an empty string.
        assertEquals("2020-05-06 07:08:09", TimeUtil.getShowTimeRecord("2020-05-06T07:08:09", app));
        assertEquals("2020-05-06", TimeUtil.getTransferTime("2020-05-06T07:08:09"));
        assertEquals("abc", TimeUtil.getShowTimeRecord("abc", app));
        assertEquals("", TimeUtil.getTransferTime(null));
    }

    @Test
    public void secondTapStopsAndFailedFileClears() throws Exception {
        store(Arrays.asList(rec("p.amr", "2026-03-01 10:00:00", V, false, TER),
                rec("bad.amr", "2026-03-01 09:00:00", V, false, TER)));
        // A 60 s clip is still playing after 1 s of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DIR + "p.amr"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Setting bad.amr as the data source throws, so its playback fails at once.
        ShadowMediaPlayer.addException(DataSource.toDataSource(DIR + "bad.amr"), new IOException("no file"));
        RecordActivity a = open(app, device(TER, false));
        row(a, 0).findViewById(R.id.record_left_rl).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("p.amr", RecordAdapter.isPlayingFileName);
        // A second tap on the playing row stops playback and clears the name.
        row(a, 0).findViewById(R.id.record_left_rl).performClick();
        assertEquals("", RecordAdapter.isPlayingFileName);
        row(a, 1).findViewById(R.id.record_left_rl).performClick();
        assertEquals("", RecordAdapter.isPlayingFileName);
        // Sorted by name, index 0 is bad.amr, so the row is marked read even though its playback
        // failed.
        assertTrue(stored().get(0).isRead);
    }

    /** Forgets the store singleton, as a new start of the app would. */
    private static void newStart() throws Exception {
        // sInstance is the private static field that holds the singleton.
        Field f = RecordDatabase.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        // Pending disk tasks must finish before the database is closed under them.
        flush();
        if (f.get(null) != null) {
            ((RecordDatabase) f.get(null)).close();
        }
        // With the field cleared, the next getInstance builds a new instance and runs its
        // first-open work, such as trimming.
        f.set(null, null);
    }

    private String s(int id) {
        return app.getString(id);
    }

    private static Record rec(String name, String time, String content, boolean read, long terId) {
        Record r = new Record();
        r.FileName = name;
        r.FileDir = DIR;
        r.UploadTime = time;
        r.content = content;
        r.isRead = read;
        r.terId = terId;
        return r;
    }

    private static Device device(long terId, boolean wuyu) {
        Device d = new Device();
        d.TerId = terId;
        d.wuyu = wuyu;
        return d;
    }

    private void store(List<Record> records) throws Exception {
        // The insert may be queued on the disk executor, so flush waits before anything reads the
        // rows back.
        RecordDatabase.getInstance(app, 0, null).insertRecords(records);
        flush();
    }

    private List<Record> stored() throws Exception {
        // queryForDelete returns every stored row; sorting by file name gives the tests stable
        // indexes.
        List<Record> all = onDisk(() -> RecordDatabase.getInstance(app, 0, null).recodeDao().queryForDelete());
        all.sort((x, y) -> x.FileName.compareTo(y.FileName));
        return all;
    }

    private static <T> T onDisk(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<>(c);
        // Reads run on the disk executor as the app's own do, and the test thread waits up to 20 s
        // for the result.
        new AppExecutors().diskIO().execute(task);
        return task.get(20, TimeUnit.SECONDS);
    }

    private static void flush() throws Exception {
        // A no-op task finishes only after the tasks queued before it, so it serves as a barrier.
        onDisk(() -> 0);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round drains the disk queue and then the main looper, so results the disk work
            // posts to the UI are delivered before the check.
            flush();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Once 10 s have passed without the condition holding, the test fails with "timed out"
            // instead of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Opens the screen as the app does; waits for its refresh. */
    private RecordActivity open(Context from, Device d) throws Exception {
        CC.obtainBuilder("component_record").setActionName("recode_open_recode").setContext(from)
                .addParam("map_key_selected_device", d).build().call();
        // The started intent is read from the application's shadow for both activity and
        // application callers.
        RecordActivity a = Robolectric.buildActivity(RecordActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // mRefreshed is private, so it is read by reflection; the wait ends only when the refresh
        // has finished and the spinner has stopped.
        Field refreshed = RecordActivity.class.getDeclaredField("mRefreshed");
        refreshed.setAccessible(true);
        SwipeRefreshLayout srl = a.findViewById(R.id.srl_record);
        waitFor(() -> refreshed.getBoolean(a) && !srl.isRefreshing());
        // A last drain delivers any adapter update posted at the very end of the refresh.
        flush();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static RecordAdapter adapter(RecordActivity a) {
        return (RecordAdapter) ((ListView) a.findViewById(R.id.lv_record)).getAdapter();
    }

    private static View row(RecordActivity a, int i) {
        ListView lv = a.findViewById(R.id.lv_record);
        // Passing null as the convert view builds a fresh row view on every call.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
