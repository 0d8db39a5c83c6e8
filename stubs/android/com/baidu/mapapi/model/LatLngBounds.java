/*
 * 百度地图 SDK 的替身（stubs/）：真正的 SDK 要渲染器、定位设备和百度的服务器，这里都没有。
 * 只有本项目代码调用的成员，数据照样保存并可读回。
 */
package com.baidu.mapapi.model;

public class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
    }

    public static class Builder {
        private double minLat = Double.MAX_VALUE, minLng = Double.MAX_VALUE;
        private double maxLat = -Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;

        public Builder include(LatLng p) {
            minLat = Math.min(minLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLat = Math.max(maxLat, p.latitude);
            maxLng = Math.max(maxLng, p.longitude);
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));
        }
    }
}
