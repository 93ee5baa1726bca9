package cn.zalvotec.base;

import android.app.Application;

/**
 * The application base: keeps the instance that SPUtil, ToastHelper and the requests use.
 */
public class BaseApplication extends Application {
    private static BaseApplication sInstance;

    public static BaseApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
