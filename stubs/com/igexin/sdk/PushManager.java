// Stand-in for the push SDK's entry point (the SDK is served by no registry). initialize starts
// the app's push service, registerPushIntentService names the service that gets what arrives,
// stopService stops it. The SDK side hands a client id or a message payload on with
// deliverClientId / deliverMessage, which start the registered intent service with it, while
// the push service runs. It talks to no server.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Class<? extends Service> mPushService;
    private Class<? extends GTIntentService> mIntentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends Service> pushService) {
        mPushService = pushService;
        context.startService(new Intent(context, pushService));
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
        mIntentService = intentService;
    }

    public void stopService(Context context) {
        if (mPushService != null) {
            context.stopService(new Intent(context, mPushService));
            mPushService = null;
        }
    }

    public boolean deliverClientId(Context context, String clientId) {
        return deliver(context, new Intent().putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
    }

    public boolean deliverMessage(Context context, byte[] payload) {
        return deliver(context, new Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, payload));
    }

    private boolean deliver(Context context, Intent intent) {
        if (mPushService == null || mIntentService == null) {
            return false;
        }
        context.startService(intent.setClass(context, mIntentService));
        return true;
    }
}
