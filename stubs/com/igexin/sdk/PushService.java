// Stand-in for the push SDK's service, which the app's push service extends (the SDK is served by
// no registry). It only runs while the push is on; delivery goes through PushManager.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
