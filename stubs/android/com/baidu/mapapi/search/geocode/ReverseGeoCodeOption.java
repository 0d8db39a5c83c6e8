/*
 * 百度地图 SDK 的替身（stubs/）：真正的 SDK 要渲染器、定位设备和百度的服务器，这里都没有。
 * 只有本项目代码调用的成员，数据照样保存并可读回。
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public final class ReverseGeoCodeOption {
    LatLng location;

    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }
}
