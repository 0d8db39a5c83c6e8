/*
 * Static settings read across the framework: the upgrade asset name, request host, timeouts and
 * the sign-retry switch.
 */
package com.brinevan.ptframe;

/**
 * 项目配置
 */
public class AppConfig {
    // 数据库升级文件命名
    public static final String ASSET_SQLITE_UPDATE_FILE = "sqlites.sql";

    /**
     * 请求接口地址
     */
    public static String HOST_URL = "https://www.sample-api.example";

    /**
     * Milliseconds; BaseProcess applies it as the default connect timeout.
     */
    public static int CONNECT_TIME_OUT = 15000;

    /**
     * 事件等待最大超时时间
     */
    public static long WAIT_MAX_LIMIT = 20000L;

    /**
     * 签名错误是否需要重试
     */
    public static boolean isSignErrorNeedRetry = false;
}
