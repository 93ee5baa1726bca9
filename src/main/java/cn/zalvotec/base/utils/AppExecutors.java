/*
 * Supplies two executors: one process-wide single background thread, so disk work from any
 * instance runs one task at a time in submission order, and one that posts work to the main
 * thread's Handler.
 */
package cn.zalvotec.base.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One executor for disk work and one that posts to the main thread.
 */
public class AppExecutors {
    private static final Executor DISK_IO = Executors.newSingleThreadExecutor();
    private final Executor mMainThread = new Executor() {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mHandler.post(command);
        }
    };

    public Executor diskIO() {
        return DISK_IO;
    }

    public Executor mainThread() {
        return mMainThread;
    }
}
