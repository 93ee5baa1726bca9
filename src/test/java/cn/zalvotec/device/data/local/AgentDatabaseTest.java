/*
 * Robolectric tests for AgentDatabase, which keeps one database file per account name. The first
 * test checks the file name, that asking for another account closes the previous instance, reuse
 * of an instance whatever the casing, insertion order and cleaning. The second checks trimming
 * when an account is reopened. Writes are queued on the disk executor, so drain waits for that
 * queue before reading, and value pulls the first result a LiveData delivers.
 */
package cn.zalvotec.device.data.local;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.zalvotec.base.utils.AppExecutors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgentDatabaseTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void oneFilePerAccountKeepsAndCleansLists() throws Exception {
        AgentDatabase def = AgentDatabase.getInstance(app, "");
        assertEquals("default_agent_data.db", def.getOpenHelper().getDatabaseName());
        // After queued disk work has run, the default instance is open and the next request, for
        // another account, closes it: only one instance stays open.
        drain();
        assertTrue(def.isOpen());
        AgentDatabase db = AgentDatabase.getInstance(app, "abc");
        assertFalse(def.isOpen());
        assertEquals("abc_agent_data.db", db.getOpenHelper().getDatabaseName());
        // Same instance for a different casing, so account names are matched without regard to
        // case.
        assertSame(db, AgentDatabase.getInstance(app, "ABC"));

        db.insertAgentList(Arrays.asList(new AgentBean(7, 1), new AgentBean(5, 0)));
        db.insertParentList(Arrays.asList(new ParentBean(3)));
        drain();
        List<AgentBean> agents = value(db.getAgentList());
        // Rows come back in insertion order and the first gets _id 1.
        assertEquals(1, agents.get(0)._id);
        assertEquals(7, agents.get(0).agentid);
        assertEquals(1, agents.get(0).state);
        assertEquals(5, agents.get(1).agentid);
        assertEquals(3, value(db.getParentList()).get(0).agentid);

        // cleanTable empties both tables; drain waits for the queued delete before anything is
        // read.
        db.cleanTable();
        drain();
        assertTrue(value(db.getAgentList()).isEmpty());
        assertTrue(value(db.getParentList()).isEmpty());
    }

    @Test
    public void trimsOnOpenOnlyFromThreeThousandRows() throws Exception {
        // 2999 agent rows and 3000 parent rows are stored and the account is reopened; the agents,
        // below 3000, are kept whole while the parents are cut to 1500 rows, the 1500th one listed
        // having _id 1500.
        AgentDatabase db = AgentDatabase.getInstance(app, "trim");
        List<AgentBean> agents = new ArrayList<AgentBean>();
        List<ParentBean> parents = new ArrayList<ParentBean>();
        for (int i = 0; i < 3000; i++) {
            agents.add(new AgentBean(i, 0));
            parents.add(new ParentBean(i));
        }
        db.insertAgentList(agents.subList(0, 2999));
        db.insertParentList(parents);
        drain();
        // Asking for another account closes trim, so asking for trim again opens it anew, and that
        // reopening is what triggers the trim checked below.
        AgentDatabase.getInstance(app, "other");
        db = AgentDatabase.getInstance(app, "trim");
        drain();
        assertEquals(2999, value(db.getAgentList()).size());
        List<ParentBean> left = value(db.getParentList());
        assertEquals(1500, left.size());
        assertEquals(1500, left.get(1499)._id);
    }

    /**
     * Waits up to 10 seconds until an empty task posted to the disk executor has run, failing the
     * test otherwise; tests call it after queued writes and before reading back.
     */
    private static void drain() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        new AppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * Adds an empty observer so the LiveData becomes active and starts loading, then idles the
     * main looper every 10 ms until a value appears or 1000 rounds (about 10 seconds) pass; it
     * unsubscribes and returns whatever is held, which may still be null.
     */
    private static <T> T value(LiveData<T> data) throws InterruptedException {
        Observer<T> observer = new Observer<T>() {
            @Override
            public void onChanged(T t) {
            }
        };
        data.observeForever(observer);
        for (int i = 0; i < 1000 && data.getValue() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        data.removeObserver(observer);
        return data.getValue();
    }
}
