/*
 * Copies an object into a new instance of another class by serialising it to JSON with one shared
 * Gson and parsing it back.
 */
package com.brinevan.ptframe.utils;

import com.google.gson.Gson;

/**
 * 类说明：这个类是关于bean操作的帮助类
 *
 */
public class BeanUtils {
    private static Gson gson = new Gson();

    public static <T> T copyProperties(Object src, Class<T> dstClazz) {
        return src == null ? null : BeanUtils.gson
                .fromJson(BeanUtils.gson.toJson(src), dstClazz);
    }

}
