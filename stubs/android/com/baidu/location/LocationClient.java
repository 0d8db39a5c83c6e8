/*
 * 百度定位 SDK 的替身（stubs/）：这里没有定位设备。启动后向监听者报告一个地点，
 * 由系统属性 stub.location（"纬度,经度"，bd09ll）配置。
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * Options are ignored. start() reports one fixed point once instead of repeating at a scan
     * interval.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        String[] spot = System.getProperty("stub.location", "30.6598,104.0657").split(",");
        final BDLocation location = new BDLocation(Double.parseDouble(spot[0].trim()), Double.parseDouble(spot[1].trim()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                        l.onReceiveLocation(location);
                    }
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
