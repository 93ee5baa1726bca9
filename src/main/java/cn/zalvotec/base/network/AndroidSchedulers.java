package cn.zalvotec.base.network;

import io.reactivex.Scheduler;

/**
 * The main thread's scheduler for the request observables.
 */
public class AndroidSchedulers {
    public static Scheduler mainThread() {
        return io.reactivex.android.schedulers.AndroidSchedulers.mainThread();
    }
}
