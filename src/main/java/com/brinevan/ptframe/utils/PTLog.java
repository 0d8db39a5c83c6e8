/*
 * Wraps xUtils' LogUtil with a tag prefix that is set once when the class loads. The d forms log
 * only when x.isDebug() is true. In debug, the Throwable forms of e, i, v and w hand the throwable
 * itself to LogUtil; otherwise they append REASON_TAG and the throwable's toString() to the text.
 * The lw, sw, le and se families build a labelled message from LOCAL_LOG_TAG or SERVER_LOG_TAG and
 * pass it to w or e, so they follow the same debug split. Their Throwable-only forms use the
 * throwable's message as the content.
 */
package com.brinevan.ptframe.utils;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 日志工具类。
 */
public final class PTLog {
    static {
        // Set in the static initializer, so it is in place before any method here can run.
        LogUtil.customTagPrefix = "pt_log";
    }

    /**
     * Cannot be instantiated; every member is static.
     */
    private PTLog() {
    }

    public static void d(String content) {
        if (x.isDebug()) {
            LogUtil.d(content);
        }
    }

    public static void d(String content, Throwable tr) {
        if (x.isDebug()) {
            LogUtil.d(content, tr);
        }
    }

    /**
     * Unlike d, this form has no debug check and logs in every mode.
     */
    public static void e(String content) {
        LogUtil.e(content);
    }

    public static void e(String content, Throwable tr) {
        if (x.isDebug()) {
            LogUtil.e(content, tr);
        } else {
            // Outside debug only text is logged: content "save" with an IOException whose message
            // is "full" gives "save Exception:java.io.IOException: full".
            LogUtil.e(content + REASON_TAG + tr.toString());
        }
    }

    public static void i(String content) {
        LogUtil.i(content);
    }

    public static void i(String content, Throwable tr) {
        if (x.isDebug()) {
            LogUtil.i(content, tr);
        } else {
            LogUtil.i(content + REASON_TAG + tr.toString());
        }
    }

    public static void v(String content) {
        LogUtil.v(content);
    }

    public static void v(String content, Throwable tr) {
        if (x.isDebug()) {
            LogUtil.v(content, tr);
        } else {
            LogUtil.v(content + REASON_TAG + tr.toString());
        }
    }

    public static void w(String content) {
        LogUtil.w(content);
    }

    public static void w(String content, Throwable tr) {
        if (x.isDebug()) {
            LogUtil.w(content, tr);
        } else {
            LogUtil.w(content + REASON_TAG + tr.toString());
        }
    }

    public static void w(Throwable tr) {
        if (x.isDebug()) {
            LogUtil.w(tr);
        } else {
            LogUtil.w(REASON_TAG + tr.toString());
        }
    }

    public static void wtf(String content) {
        LogUtil.wtf(content);
    }

    public static void wtf(String content, Throwable tr) {
        // The wtf forms never check x.isDebug().
        LogUtil.wtf(content, tr);
    }

    public static void wtf(Throwable tr) {
        LogUtil.wtf(tr);
    }

    public static void lw(String content) {
        // The content goes into %s after the label and is then sent through w, so w's debug rule
        // applies.
        PTLog.w(String.format(LOCAL_LOG_TAG + "警告:%s", content));
    }

    public static void lw(String content, Throwable tr) {
        PTLog.w(String.format(LOCAL_LOG_TAG + "警告:%s", content), tr);
    }

    public static void lw(Throwable tr) {
        // A throwable with no message puts the text null into the formatted string.
        PTLog.lw(tr.getMessage(), tr);
    }

    public static void sw(String content) {
        PTLog.w(String.format(SERVER_LOG_TAG + "警告:%s", content));
    }

    public static void sw(String content, Throwable tr) {
        PTLog.w(String.format(SERVER_LOG_TAG + "警告:%s", content), tr);
    }

    public static void sw(Throwable tr) {
        PTLog.sw(tr.getMessage(), tr);
    }

    public static void le(String content) {
        PTLog.e(String.format(LOCAL_LOG_TAG + "错误:%s", content));
    }

    public static void le(String content, Throwable tr) {
        PTLog.e(String.format(LOCAL_LOG_TAG + "错误:%s", content), tr);
    }

    public static void le(Throwable tr) {
        PTLog.le(tr.getMessage(), tr);
    }

    public static void se(String content) {
        PTLog.e(String.format(SERVER_LOG_TAG + "错误:%s", content));
    }

    public static void se(String content, Throwable tr) {
        PTLog.e(String.format(SERVER_LOG_TAG + "错误:%s", content), tr);
    }

    public static void se(Throwable tr) {
        PTLog.se(tr.getMessage(), tr);
    }
    
    private static final String REASON_TAG  = " Exception:";
    private static String       LOCAL_LOG_TAG = "本地处理";
    private static String       SERVER_LOG_TAG = "远程处理";
}
