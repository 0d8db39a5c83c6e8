/*
 * 百度定位 SDK 的替身（stubs/）：这里没有定位设备。启动后向监听者报告一个地点，
 * 由系统属性 stub.location（"纬度,经度"，bd09ll）配置。
 */
package com.baidu.location;

public final class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeOffLineLocationFail = 67;
    public static final int LOCATION_WHERE_IN_CN = 1;

    private final double latitude;
    private final double longitude;

    BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Always GPS here, whatever the configured point. The real SDK reports the actual fix type.
     */
    public int getLocType() {
        return TypeGpsLocation;
    }

    public int getLocationWhere() {
        return LOCATION_WHERE_IN_CN;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return 10f;
    }
}
