/*
 * 百度地图 SDK 的替身（stubs/）：真正的 SDK 要渲染器、定位设备和百度的服务器，这里都没有。
 * 只有本项目代码调用的成员，数据照样保存并可读回。
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.widget.FrameLayout;

/** 一个普通的 ViewGroup：不画地图，信息窗口的视图加在它上面 */
public final class MapView extends FrameLayout {
    private final BaiduMap map;

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        map = new BaiduMap(this, options == null ? null : options.mapStatus);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
    }

    /**
     * Lifecycle calls do nothing here.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
