/*
 * Initializes app-wide services as the app starts: JPush push messaging in debug mode, the Baidu
 * map SDK, exception reporting, the server address and sign-retry setting, shared preferences,
 * bitmap utilities and the retry executor. It also holds one static LRU cache that any code can
 * reach through getLruCache.
 */
package com.brinevan.ptgpsvm;

import android.util.LruCache;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.brinevan.ptframe.AppConfig;
import com.brinevan.ptframe.PTBaseApplication;
import com.brinevan.ptframe.utils.BitmapUtil;
import com.brinevan.ptgpsvm.common.utils.PTSharedPreferences;
import com.brinevan.ptgpsvm.service.RetryExecutorService;

/**
 * 自定义Application,用于初始化应用
 */
@SuppressWarnings("unchecked")
public class PTApplication  extends PTBaseApplication {

    /**
     * The capacity of 50 counts entries, because sizeOf is not overridden.
     */
    private static final LruCache<String, Object> LRU_CACHE = new LruCache(50);

    @Override
    public void onCreate() {
        super.onCreate();
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        SDKInitializer.initialize(getApplicationContext());
        startExceptionReport(true);
        // 系统属性 ptgps.host.url 可改指服务器地址
        AppConfig.HOST_URL = System.getProperty("ptgps.host.url", "https://api.gps.example");
        AppConfig.isSignErrorNeedRetry = true;
        new PTSharedPreferences(this);
        BitmapUtil.init(this);
        RetryExecutorService.getInstance().init();
    }



    public static LruCache<String, Object> getLruCache() {
        return LRU_CACHE;
    }

}
