/*
 * 友盟统计 SDK 的替身（stubs/）：这里没有统计服务，什么也不做。
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    /**
     * Empty here, whereas Umeng's SDK records the session start.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void reportError(Context context, Throwable error) {
    }
}
