/*
 * 百度地图 SDK 的替身（stubs/）：真正的 SDK 要渲染器、定位设备和百度的服务器，这里都没有。
 * 只有本项目代码调用的成员，数据照样保存并可读回。
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    final View view;
    final BitmapDescriptor bitmap;
    final LatLng position;
    final OnInfoWindowClickListener listener;

    public InfoWindow(View view, LatLng position, int yOffset) {
        this(view, null, position, null);
    }

    /**
     * Takes the descriptor's view, which is null unless it came from fromView. yOffset is ignored
     * by both constructors.
     */
    public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
        this(bitmap.view, bitmap, position, listener);
    }

    private InfoWindow(View view, BitmapDescriptor bitmap, LatLng position, OnInfoWindowClickListener listener) {
        this.view = view;
        this.bitmap = bitmap;
        this.position = position;
        this.listener = listener;
    }

    public View getView() {
        return view;
    }

    public LatLng getPosition() {
        return position;
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }
}
