/*
 * Groups what the map shows for one vehicle: its position, a Baidu map marker and a plate-label
 * marker, a tyre-pressure state code and its latest position report.
 */
package com.brinevan.ptgpsvm.pojo;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

public class CarMapMarkRecord {
    public LatLng postionLac;
    public Marker carMarker;
    public boolean isOnSeed;
    //车牌号Marker
    public Marker carNoMarker;
    //胎压的状态
    public int pressWaringStatu = CarWheelPressStatu.UNSUPPORT;

    public interface CarWheelPressStatu{
        int UNSUPPORT = 0;//设备未支持胎压查看功能或者没有获取到胎压信息
        int WARNING = 1;//胎压状态异常
        int NOMAL = 2;//胎压状态正常
    }
    //车辆的实时位置信息
    public CarPostionInfo carPostionInfo;
}
