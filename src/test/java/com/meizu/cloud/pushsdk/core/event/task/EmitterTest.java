/*
 * Drives Emitter with an executor that only queues tasks, so the test runs them by hand in order.
 * Adding one payload without sending and one with sending yields two tasks, and getSent must list
 * both payloads only after the second task runs.
 */
package com.meizu.cloud.pushsdk.core.event.task;

import com.meizu.cloud.pushsdk.core.data.Payload;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EmitterTest {

    @Test
    public void payloadIsProcessedWhenItsTaskRuns() {
        final List<Runnable> tasks = new ArrayList<Runnable>();
        Emitter emitter = new Emitter(new Executor() {
            @Override
            public void execute(Runnable command) {
                tasks.add(command);
            }
        });
        Payload stored = new Payload();
        Payload sent = new Payload();
        emitter.add(stored, false);
        emitter.add(sent, true);
        assertEquals(Emitter$2.class, tasks.get(0).getClass());
        assertTrue(emitter.getSent().isEmpty());
        tasks.get(0).run();
        // A stored payload alone must not yet be reported as sent.
        assertTrue(emitter.getSent().isEmpty());
        tasks.get(1).run();
        assertEquals(Arrays.asList(stored, sent), emitter.getSent());
    }
}
