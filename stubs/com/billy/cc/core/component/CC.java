// Stand-in for the CC component-call library (not served by any registry). Components are
// registered by name in this process; a call runs the component's onCall and waits for the result
// it sends with sendCCResult. A call to a name that nothing registered answers an error result.
package com.billy.cc.core.component;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CC {
    private static final Map<String, IComponent> COMPONENTS = new ConcurrentHashMap<>();
    private static final Map<String, CC> PENDING = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    /** How long a call waits for a component that answers later or on the main thread. */
    private static final long TIMEOUT_SECONDS = 10;

    private static Application sApplication;

    private final String mName;
    private String mActionName;
    private Context mContext;
    private Fragment mCancelWith;
    private final Map<String, Object> mParams = new HashMap<>();
    private final String mCallId = "cc" + NEXT_ID.incrementAndGet();
    private final CountDownLatch mDone = new CountDownLatch(1);
    private volatile CCResult mResult;

    private CC(String name) {
        mName = name;
    }

    public static Builder obtainBuilder(String componentName) {
        return new Builder(componentName);
    }

    public static void registerComponent(IComponent component) {
        COMPONENTS.put(component.getName(), component);
    }

    public static void unregisterComponent(IComponent component) {
        COMPONENTS.remove(component.getName(), component);
    }

    public static void sendCCResult(String callId, CCResult result) {
        CC cc = PENDING.remove(callId);
        if (cc != null) {
            cc.mResult = result;
            cc.mDone.countDown();
        }
    }

    /** Keeps the application context, which calls that set no context get. */
    public static void init(Application application) {
        sApplication = application;
    }

    public Context getContext() {
        return mContext != null ? mContext : sApplication;
    }

    public String getActionName() {
        return mActionName;
    }

    public String getCallId() {
        return mCallId;
    }

    @SuppressWarnings("unchecked")
    public <T> T getParamItem(String key) {
        return (T) mParams.get(key);
    }

    public CCResult call() {
        final IComponent component = COMPONENTS.get(mName);
        if (component == null) {
            return CCResult.error("no component named " + mName);
        }
        PENDING.put(mCallId, this);
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        boolean wantsMain = component instanceof IMainThread
                && Boolean.TRUE.equals(((IMainThread) component).shouldActionRunOnMainThread(mActionName, this));
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    component.onCall(CC.this);
                } catch (RuntimeException e) {
                    sendCCResult(mCallId, CCResult.error(String.valueOf(e)));
                    // The stub rethrows here, so a component that throws makes call() throw on the
                    // calling thread, or on the main thread when the call was posted there; the CC
                    // library instead catches it and returns an error CCResult.
                    throw e;
                }
            }
        };
        if (wantsMain && !onMain) {
            new Handler(Looper.getMainLooper()).post(run);
        } else {
            run.run();
        }
        if (mResult == null) {
            awaitResult();
        }
        if (mResult == null) {
            PENDING.remove(mCallId);
            return CCResult.error("no result from " + mName);
        }
        return mResult;
    }

    private void awaitResult() {
        try {
            mDone.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs the call on a worker thread and hands the result to the callback on the main thread,
     * unless the fragment given to cancelOnDestroyWith is gone by then.
     */
    public void callAsyncCallbackOnMainThread(final IComponentCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CCResult result = call();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCancelWith == null || mCancelWith.isAdded()) {
                            callback.onResult(CC.this, result);
                        }
                    }
                });
            }
        }, "cc-" + mName).start();
    }

    public static class Builder {
        private final CC mCC;

        private Builder(String name) {
            mCC = new CC(name);
        }

        public Builder setActionName(String actionName) {
            mCC.mActionName = actionName;
            return this;
        }

        public Builder setContext(Context context) {
            mCC.mContext = context;
            return this;
        }

        public Builder addParam(String key, Object value) {
            mCC.mParams.put(key, value);
            return this;
        }

        public Builder cancelOnDestroyWith(Fragment fragment) {
            mCC.mCancelWith = fragment;
            return this;
        }

        public CC build() {
            return mCC;
        }
    }
}
