/*
 * Carries one vehicle lookup result; watchKind says whether wheelPressMap or carPostionInfo holds
 * the data.
 */
package com.brinevan.ptgpsvm.events;

import android.support.v4.util.ArrayMap;

import com.brinevan.ptframe.request.event.BaseEvent;
import com.brinevan.ptgpsvm.pojo.CarPostionInfo;

/**
 * Describe:车辆查询，gps或者 胎压信息
 *
 */
public class CarWatchResultEvent extends BaseEvent {
    public  interface WatchKind {
        /**
         * The values that watchKind takes.
         */
        int  WheelPress = 1;
        int  Position = 2;
    }

    public int watchKind;//1胎压，2gps
    public ArrayMap<String ,Integer> wheelPressMap;
    public CarPostionInfo carPostionInfo;
}
