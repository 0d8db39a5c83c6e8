/*
 * 百度地图 SDK 的替身（stubs/）：真正的 SDK 要渲染器、定位设备和百度的服务器，这里都没有。
 * 只有本项目代码调用的成员，数据照样保存并可读回。
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Holds only rotate, zoom and target. The real status also carries fields such as overlook.
 */
public final class MapStatus {
    public final float rotate;
    public final float zoom;
    public final LatLng target;

    MapStatus(float rotate, float zoom, LatLng target) {
        this.rotate = rotate;
        this.zoom = zoom;
        this.target = target;
    }

    public static final class Builder {
        private float rotate;
        private float zoom = 12f;
        private LatLng target;

        public Builder() {
        }

        public Builder(MapStatus status) {
            rotate = status.rotate;
            zoom = status.zoom;
            target = status.target;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder rotate(float rotate) {
            this.rotate = rotate;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(rotate, zoom, target);
        }
    }
}
