/*
 * Process-wide key-value store held in a static HashMap. Every access is synchronized on the
 * class, and values stay until clear runs or the process ends.
 */
package com.brinevan.ptframe.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 进程内的会话数据
 */
public final class Session {

    private static final Map<String, Object> DATA = new HashMap<String, Object>();

    public static synchronized void put(String key, Object value) {
        DATA.put(key, value);
    }

    public static synchronized Object get(String key) {
        return DATA.get(key);
    }

    public static synchronized void clear() {
        DATA.clear();
    }
}
