/*
 * 百度地图 SDK 的替身（stubs/）：真正的 SDK 要渲染器、定位设备和百度的服务器，这里都没有。
 * 只有本项目代码调用的成员，数据照样保存并可读回。
 */
package com.baidu.mapapi.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class OpenClientUtil {
    /** 百度地图应用的包名 */
    public static final String MAP_PACKAGE = "com.baidu.BaiduMap";

    /** 本机百度地图应用的版本号，没有安装时为 0 */
    public static int getBaiduMapVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(MAP_PACKAGE, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
