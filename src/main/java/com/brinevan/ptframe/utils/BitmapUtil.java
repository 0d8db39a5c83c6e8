/*
 * Initializes the Universal Image Loader singleton with the library's default configuration, built
 * from the given context.
 */
package com.brinevan.ptframe.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片加载工具
 */
public final class BitmapUtil {

    /**
     * 初始化图片加载器
     */
    public static void init(Context context) {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }
}
