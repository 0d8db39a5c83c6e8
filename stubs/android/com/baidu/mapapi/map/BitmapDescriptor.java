/*
 * 百度地图 SDK 的替身（stubs/）：真正的 SDK 要渲染器、定位设备和百度的服务器，这里都没有。
 * 只有本项目代码调用的成员，数据照样保存并可读回。
 */
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptor {
    /** 图标的来源：资源 id、asset 文件名或视图，其余为 null/0 */
    final int resourceId;
    final String assetName;
    final View view;

    BitmapDescriptor(int resourceId, String assetName, View view) {
        this.resourceId = resourceId;
        this.assetName = assetName;
        this.view = view;
    }

    public int getResourceId() {
        return resourceId;
    }

    public View getView() {
        return view;
    }

    /**
     * Does nothing, because no bitmap was ever decoded.
     */
    public void recycle() {
    }
}
