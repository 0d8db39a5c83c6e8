/*
 * 百度地图 SDK 的替身（stubs/）：真正的 SDK 要渲染器、定位设备和百度的服务器，这里都没有。
 * 只有本项目代码调用的成员，数据照样保存并可读回。
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class DotOptions extends OverlayOptions {
    private LatLng center;

    /**
     * Radius and color are dropped. The overlay made below keeps no centre either.
     */
    public DotOptions radius(int radius) {
        return this;
    }

    public DotOptions color(int color) {
        return this;
    }

    public DotOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    @Override
    Overlay createOverlay() {
        return new Overlay();
    }
}
