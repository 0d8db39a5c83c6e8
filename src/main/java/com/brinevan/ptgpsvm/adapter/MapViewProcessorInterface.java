/*
 * Contract for a map-view helper: onInited receives the ready CustomMapView, drawMap renders,
 * release frees resources.
 */
package com.brinevan.ptgpsvm.adapter;

import com.brinevan.ptgpsvm.widget.CustomMapView;

public interface MapViewProcessorInterface{
    /**
     * 在CustomMapView初始化后的回调，
     * 需要在这个方法里得到BaiduMap
     */
    void onInited(CustomMapView mapView);

        /**
     * 画地图或其他地图需要实现的功能
     */
    void drawMap();

    /**
     * 释放资源
     */
    void release();
}
