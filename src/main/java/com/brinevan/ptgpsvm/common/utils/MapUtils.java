/*
 * Gathers map and location helpers around an Activity. The dialog shortcuts act only when the
 * context is a BaseActivity. The route launchers hand a route to the Baidu map app, either through
 * the SDK's route-plan calls or through an intent URI. The GPS helpers check the provider and show
 * a prompt that leads to the system location settings. Failures to launch the map app are caught
 * and logged, so callers get no error back. The GPS prompt uses a per-activity "do not ask again"
 * flag from PTSharedPreferences, which must have been constructed first.
 */
package com.brinevan.ptgpsvm.common.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.brinevan.ptframe.utils.PTLog;
import com.brinevan.ptframe.view.BaseActivity;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.widget.CustomAlertDialog;

import java.net.URISyntaxException;

/**
 * 位置定位相关工具
 */
public class MapUtils {

    /**
     * Request code passed to startActivityForResult when the GPS prompt opens the location
     * settings screen. The calling activity's onActivityResult can match on it.
     */
    public final static int ACTION_LOCATION_SOURCE_SETTINGS_CODE = 10001;
    private static final int SUPPORT_MAP_VERSION = 905;

    /**
     * String.format fills this template with latitude, longitude and destination name, in that
     * order; the origin stays empty. Intent.parseUri reads the part after #Intent as the scheme
     * and package of the target.
     */
    private static String uriNaviStr = "intent://map/direction?origin=&destination=latlng:%s,%s|name:%s&mode=driving&src=示例科技|车辆GPS监控#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";


    /**
     * 检测百度地图版本是否满足
     *
     * @param context
     * @return true, 满足， false， 不满足
     */
    public static boolean isBaiduMapVersionOk(Context context){
        // A version equal to SUPPORT_MAP_VERSION counts as supported.
        return OpenClientUtil.getBaiduMapVersion(context) >= SUPPORT_MAP_VERSION;
    }

    public static void showUpdateBaiduMapDialog(Context mContext) {
        // Each dialog helper does nothing for a context that is not a BaseActivity, such as an
        // application context.
        if (mContext instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) mContext;
            activity.showAlertDialog(BaseActivity.AlertDialogType.Warning, R.string.baidu_map_isold, null);
        }
    }

    public static void showLocationLoadingDialog(Context mContext) {
        if (mContext instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) mContext;
            activity.showAlertDialog(BaseActivity.AlertDialogType.Wait, R.string.location_waiting, null);
        }
    }

    public static void showAlertDialog(Context mContext, BaseActivity.AlertDialogType type, int msg) {
        if (mContext instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) mContext;
            // Unlike the two helpers above, this one resolves the message id to text before
            // passing it, with true as the third argument.
            activity.showAlertDialog(type, mContext.getResources().getString(msg), true);
        }
    }

    public static void dismissAlertingDialog(Context mContext) {
        if (mContext instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) mContext;
            activity.dismissAlertDialog();
        }
    }

    /* 函数名：startNavi
     * 函数功能：启动百度地图导航功能
     * 参数：context:Context上下文
     *       sourceLatLng:起点坐标；targetLatlng:终点坐标
     *       sourceName:起点名称
     *       targetName:终点名称
     *       isWalk:true为步行路线，false为驾车路线
     * 返回值：无
     */
    public static void startNavi(Context context, LatLng sourceLatLng, String sourceName, LatLng targetLatlng, String targetName,boolean isWalk) {

        // 构建 导航参数
        RouteParaOption para = new RouteParaOption()
                .startPoint(sourceLatLng)
                .startName(sourceName)
                .endPoint(targetLatlng)
                .endName(targetName);

        // isWalk chooses a walking or a driving route. A BaiduMapAppNotSupportNaviException from
        // the map app is only logged.
        try {
            if(isWalk){
                BaiduMapRoutePlan.openBaiduMapWalkingRoute(para, context);
            }else{
                BaiduMapRoutePlan.openBaiduMapDrivingRoute(para, context);
            }
        } catch (BaiduMapAppNotSupportNaviException e) {
            PTLog.e("Call BaiduMap to Navi failed" + e.toString());
        }
    }


    /**
     * Same as the overload above except that only a start name is set, with no start point.
     */
    public static void startNavi(Context context, String sourceName, LatLng targetLatlng, String targetName,boolean isWalk) {

        // 构建 导航参数
        RouteParaOption para = new RouteParaOption()
                .startName(sourceName)
                .endPoint(targetLatlng)
                .endName(targetName);

        try {
            if(isWalk){
                BaiduMapRoutePlan.openBaiduMapWalkingRoute(para, context);
            }else{
                BaiduMapRoutePlan.openBaiduMapDrivingRoute(para, context);
            }
        } catch (BaiduMapAppNotSupportNaviException e) {
            PTLog.e("Call BaiduMap to Navi failed" + e.toString());
        }
    }

    /**
     * 函数名：startNaviByURI
     * 函数功能：启动百度地图导航功能（通过URI方式）
     * 参数：context:Context上下文
     *       targetLatlng:终点坐标
     *       targetName:终点名称
     *       sourceLatlng、sourceName:未使用
     * 返回值：无
     */
    public static void startNaviByURI(Context context, LatLng sourceLatlng, String sourceName, LatLng targetLatlng, String targetName) {
        // sourceLatlng and sourceName are ignored. Without the map app the start fails and is only
        // logged.
        Intent intent = null;

        try {
            // Example: a target at 41.75, 123.53 named Depot gives
            // destination=latlng:41.75,123.53|name:Depot. A malformed URI throws
            // URISyntaxException and a missing handling activity throws ActivityNotFoundException;
            // both are only logged.
            intent = Intent.parseUri(String.format(uriNaviStr, targetLatlng.latitude, targetLatlng.longitude, targetName), 0);
            context.startActivity(intent);
        } catch (URISyntaxException | ActivityNotFoundException e) {
            PTLog.e("Call BaiduMap to Navi failed" + e.toString());
        }
    }

    /**
     * 函数名：startNaviDriveFromMe
     * 函数功能：启动百度地图驾车导航功能，起点为我的位置
     * 参数：context:Context上下文
     * targetLatlng:终点坐标
     * targetName:终点名称
     * 返回值：无
     */
    public static void startNaviDriveFromMe(Context context, LatLng targetLatlng, String targetName) {

        // 构建 导航参数
        RouteParaOption para = new RouteParaOption()
                .startName("我的位置")
                .endPoint(targetLatlng)
                .endName(targetName);

        // Always a driving route. The start is named but has no coordinate.
        try {
            BaiduMapRoutePlan.openBaiduMapDrivingRoute(para, context);
        } catch (BaiduMapAppNotSupportNaviException e) {
            PTLog.e("Call BaiduMap to Navi failed" + e.toString());
        }
    }


    public static void baiduMapNavigationFinished(Context context){
        try {
            // Any exception from ending navigation is caught and logged, not passed to the caller.
            BaiduMapNavigation.finish(context);
        }catch (Exception e){
            PTLog.e("baiduMapNavigationFinished",e);
        }

    }

    /**
     * Reports only whether the GPS provider is enabled; network location alone gives false.
     */
    public static final boolean isGPSOpened(Context context) {
        // 获取位置管理服务
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // 检测GPS定位是否开启
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 提示用户打开GPS
     *
     * @param mContext
     * @param callBack 取消时回调
     */
    public static void showGPSOpenDialog(final Context mContext, final CancelCallBack callBack) {

        PTLog.i("gps help " + PTSharedPreferences.getGPS_DIALOG_TIP(mContext));
        // The dialog is built only while the flag stored for this context's class is true, which
        // is also its default.
        if (PTSharedPreferences.getGPS_DIALOG_TIP(mContext)) {
            CustomAlertDialog cad = new CustomAlertDialog(mContext);
            cad.setMessage(mContext.getResources().getString(R.string.alert_on_gps_prot));
            cad.setCheckBox(true);
            cad.setButtonLeft(null, new CustomAlertDialog.CustomAlertDialogClickListener() {
                @Override
                public boolean onclick(View v, boolean checkState) {
                    // A checked box stores false for this activity class, so later calls skip the
                    // prompt for that class only.
                    if (checkState) {
                        PTSharedPreferences.setGPS_DIALOG_TIP(mContext, false);
                    }
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    ((Activity) mContext).startActivityForResult(intent, MapUtils.ACTION_LOCATION_SOURCE_SETTINGS_CODE);
                    return false;
                }
            }).setButtonRight(null, new CustomAlertDialog.CustomAlertDialogClickListener() {
                @Override
                public boolean onclick(View v, boolean checkState) {
                    // callBack may be null; in that case cancelling does nothing further.
                    if (callBack != null) {
                        callBack.onCancel();
                    }
                    return false;
                }
            });
        }

    }

    @SuppressWarnings("unused")
    private static void gotoGPSSettingActivity(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the settings screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // The location settings activity may not be found.
            // In that case show the general settings.
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                // If the general settings fallback also fails, that failure is swallowed.
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    @SuppressWarnings("unused")
    private static void openGPSSetting(Context context) {
        Intent GPSIntent = new Intent();
        GPSIntent.setClassName("com.android.settings",
                "com.android.settings.widget.SettingsAppWidgetProvider");
        GPSIntent.addCategory("android.intent.category.ALTERNATIVE");
        GPSIntent.setData(Uri.parse("custom:3"));
        try {
            PendingIntent.getBroadcast(context, 0, GPSIntent, 0).send();
        } catch (PendingIntent.CanceledException e) {
            PTLog.e("Open Gps Setting Exception", e);
        }
    }

    /**
     * Called when the GPS prompt's cancel button is pressed.
     */
    public interface CancelCallBack {
        public void onCancel();
    }
}
