/*
 * Converts coordinates between WGS-84 and BD-09 by way of GCJ-02, always latitude first. The
 * WGS-84/GCJ-02 step adds or subtracts an offset that delta computes from polynomials and sines,
 * and skips points outside a fixed box. The GCJ-02/BD-09 step adjusts the point's polar radius and
 * angle and adds fixed offsets. bd09_To_Gps84 undoes the GCJ step with the offset taken at the GCJ
 * point, so a round trip is approximate.
 */
package com.brinevan.ptgpsvm.common.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * 坐标转换：WGS-84(GPS) 与百度 BD-09 之间经 GCJ-02 互转；参数均为(纬度, 经度)
 */
public class PositionUtils {

    private static final double PI = Math.PI;
    /**
     * Angle scale used only by the BD-09 steps for their small sine and cosine corrections.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    /** 克拉索夫斯基椭球长半轴 */
    private static final double A = 6378245.0;
    /** 克拉索夫斯基椭球偏心率平方 */
    private static final double EE = 0.00669342162296594323;

    /**
     * WGS-84 转 BD-09
     */
    public static LatLng Gps84_To_Bd09(double lat, double lng) {
        double[] gcj = gps84ToGcj02(lat, lng);
        return gcj02ToBd09(gcj[0], gcj[1]);
    }

    /**
     * BD-09 转 WGS-84
     */
    public static LatLng bd09_To_Gps84(double lat, double lng) {
        double[] gcj = bd09ToGcj02(lat, lng);
        double[] gps = gcj02ToGps84(gcj[0], gcj[1]);
        return new LatLng(gps[0], gps[1]);
    }

    /**
     * 是否在中国范围之外
     */
    public static boolean outOfChina(double lat, double lng) {
        // Rectangle test on both axes: (39.9, 116.4) is inside, while any longitude below 72.004
        // is outside.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double[] gps84ToGcj02(double lat, double lng) {
        // Points outside the box pass through unchanged here and in the reverse step.
        if (outOfChina(lat, lng)) {
            return new double[]{lat, lng};
        }
        double[] d = delta(lat, lng);
        return new double[]{lat + d[0], lng + d[1]};
    }

    private static double[] gcj02ToGps84(double lat, double lng) {
        if (outOfChina(lat, lng)) {
            return new double[]{lat, lng};
        }
        double[] d = delta(lat, lng);
        // Subtracts the offset computed at the GCJ-02 point itself rather than at the unknown
        // WGS-84 point, a one-step inverse.
        return new double[]{lat - d[0], lng - d[1]};
    }

    private static LatLng gcj02ToBd09(double lat, double lng) {
        // The radius z and angle theta each get a small correction before the fixed offsets are
        // added.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    private static double[] bd09ToGcj02(double lat, double lng) {
        // Removes the fixed offsets first, then the radius and angle corrections: gcj02ToBd09 in
        // reverse order.
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    /** WGS-84 到 GCJ-02 的偏移量(纬度, 经度) */
    private static double[] delta(double lat, double lng) {
        // Both polynomials take the point relative to longitude 105 and latitude 35.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Turns the raw values into degrees using the ellipsoid's meridian and parallel radii at
        // this latitude, derived from A and EE.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new double[]{dLat, dLng};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
