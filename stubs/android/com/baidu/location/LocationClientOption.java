/*
 * 百度定位 SDK 的替身（stubs/）：这里没有定位设备。启动后向监听者报告一个地点，
 * 由系统属性 stub.location（"纬度,经度"，bd09ll）配置。
 */
package com.baidu.location;

public final class LocationClientOption {
    /**
     * Ignored, like every option here.
     */
    public void setOpenGps(boolean open) {
    }

    public void setCoorType(String type) {
    }

    public void setScanSpan(int ms) {
    }
}
