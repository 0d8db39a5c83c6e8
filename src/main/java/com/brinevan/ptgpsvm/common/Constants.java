/*
 * Shared constants: a splash jump delay, default map positions, relative web API paths, H5 and
 * report addresses, keys for APK-update bookkeeping and one preferences key. Interface fields are
 * implicitly public static final.
 */
package com.brinevan.ptgpsvm.common;

import com.baidu.mapapi.model.LatLng;

public interface Constants {

    /**
     * 2 * 1000 gives 2000, read as milliseconds.
     */
    long JUMP_DELAY = 2 * 1000;//首页跳转延时时长
    int CIRCLR_DEG = 360;//圆周角度

    // 默认位置
    LatLng defaultLatLngGcj02 = new LatLng(41.744449, 123.528955);
    // 默认位置
    LatLng defaultLatLngBd09 = new LatLng(41.750078, 123.535550);
    LatLng defaultLatLngW84 = new LatLng(41.7422639,123.523114);

    //URI
    String HOST_APP_VERSION_URL = "/webapi/ptgps/v1.0/ver/index.ashx";//版本查询接口
    String HOST_APP_URI = "/webapi/v2.5/rest/ptgps/mobile";
    String HOST_ACCOUNT_URI = "/ptgov/api/account.ashx";

    String DEFAULTCITY = "沈阳";//默认登陆成功城市

    String H5_HOST_URI = "https://h5.gps-service.example";

    //更新APK相关
    String UPDATE_APK_NAME = "findcar";

    String DOWNLOAD_ID_KEY = "download_id_key";
    String APK_FILE_NAME_KEY = "apkfileName";
    String UN_USED_USER_ID = "unUsedUserId_aabbccddeeffgghh";//无用的用户ID，由于登出时无用户信息，使用的占位ID

    // 统计链接地址
    String STATICS_URI = "/webapi/v2.5/tomcat/h5/report/app/index.html#/app/menu?";//统计地址

    /**
     * 油量用量统计地址
     */
    String OIL_HOST_URI = "https://rental-service.example";
    /**
     * The %s is a format placeholder for the id; for example, id 12 gives
     * ...getDayReport.do?id=12.
     */
    String OIL_URI = "/webapi/oil/getDayReport.do?id=%s";

    interface SharedPreferencesKey {
        String LOGOUT_FLG = "logoutFlag";
    }
}
