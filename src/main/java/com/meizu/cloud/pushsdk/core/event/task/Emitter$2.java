/*
 * Bundles an Emitter, a Payload and a boolean into a Runnable so that running it later calls
 * Emitter.access$2800 with them.
 */
package com.meizu.cloud.pushsdk.core.event.task;

import com.meizu.cloud.pushsdk.core.data.Payload;

class Emitter$2 implements Runnable {
    final /* synthetic */ Emitter emitter;
    final /* synthetic */ Payload payload;
    final /* synthetic */ boolean flag;

    Emitter$2(Emitter emitter, Payload payload, boolean flag) {
        this.emitter = emitter;
        this.payload = payload;
        this.flag = flag;
    }

    @Override
    public void run() {
        // All three captured values are passed unchanged, and this class does nothing else.
        Emitter.access$2800(this.emitter, this.payload, this.flag);
    }
}
