// Stand-in for the push SDK's Emitter (the SDK is served by no registry). A payload handed to add
// is processed only when its Emitter$2 task runs on the emitter's executor. It declares no inner
// or anonymous class: javac would name one Emitter$2 as well.
package com.meizu.cloud.pushsdk.core.event.task;

import com.meizu.cloud.pushsdk.core.data.Payload;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class Emitter {
    private final Executor mExecutor;
    private final List<Payload> mStored = new ArrayList<Payload>();
    private final List<Payload> mSent = new ArrayList<Payload>();

    public Emitter(Executor executor) {
        mExecutor = executor;
    }

    /**
     * @param sendNow true sends this payload with all stored ones; false stores it for the next send
     */
    public void add(Payload payload, boolean sendNow) {
        mExecutor.execute(new Emitter$2(this, payload, sendNow));
    }

    static void access$2800(Emitter emitter, Payload payload, boolean sendNow) {
        synchronized (emitter) {
            emitter.mStored.add(payload);
            if (sendNow) {
                emitter.mSent.addAll(emitter.mStored);
                emitter.mStored.clear();
            }
        }
    }

    public synchronized List<Payload> getSent() {
        return new ArrayList<Payload>(mSent);
    }
}
