/*
 * Application base class that saves the application context in a static field during onCreate and
 * starts xUtils in debug mode. It also lets subclasses opt in to a handler that logs and reports
 * uncaught exceptions before passing them on.
 */
package com.brinevan.ptframe;

import android.app.Application;
import android.content.Context;

import com.brinevan.ptframe.utils.PTLog;
import com.umeng.analytics.MobclickAgent;

import org.xutils.x;

/**
 * 框架的Application基类：初始化xUtils，提供全局Context
 */
public class PTBaseApplication extends Application {

    /**
     * Null until onCreate runs, so getAppContext returns null before then.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        x.Ext.init(this);
        x.Ext.setDebug(true);
    }

    /**
     * 开启未捕获异常的上报
     *
     * @param enable 是否开启
     */
    protected void startExceptionReport(boolean enable) {
        if (!enable) {
            return;
        }
        // The handler installed earlier is kept, so the previous crash path still runs after
        // reporting. Calling this twice wraps one reporter inside another.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                PTLog.e("未捕获的异常", ex);
                MobclickAgent.reportError(appContext, ex);
                // With no earlier handler, the exception stops after logging and reporting.
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }
}
