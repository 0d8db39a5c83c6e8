package com.brinevan.ptgpsvm.common.utils;

import com.brinevan.ptgpsvm.widget.CustomMapView;

/**
 * 地图处理接口
 */
public interface MapViewProcessorInterface {

    /**
     * 地图数据结束加载回调
     *
     * @param mapView
     */
    void onInited(CustomMapView mapView);

    /**
     * 地图加载完毕调用
     */
    void drawMap();

    /**
     * 释放地图
     */
    void release();
}
