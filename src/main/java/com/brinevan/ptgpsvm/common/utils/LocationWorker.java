/*
 * Keeps one process-wide, reference-counted location feed. start() raises a use count and creates
 * the LocationClient on first use; release() lowers the count and stops the client once it reaches
 * zero or below. getCurrentLatLng() returns the last fix the listener stored. Scanning starts with
 * a 2000 ms span and switches to 10000 ms once an accepted fix has a radius of at most 5000. Each
 * start() should be paired with one release().
 */
package com.brinevan.ptgpsvm.common.utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.brinevan.ptframe.utils.PTLog;
import com.brinevan.ptgpsvm.PTApplication;

/**
 * 定位工具：获取当前坐标值
 */
public class LocationWorker {

    private static final int INIT_WAIT_TIME = 2000;//初始化获取定位时间
    private static final int WAIT_TIME = 10000;//周期获取定位时间
    private static final int MAX_RADIUS = 5000;//半径小于该值后，延长获取间隔
    private LocationClient mLocClient;
    private LatLng curLatLng;

    private static LocationWorker worker = null;
    private int callCount = 0;//使用计数，用计数器控制定位的启动和停止
    private boolean isRuning = false;

    private LocationWorker() {
    }

    /**
     * Creates the single instance lazily. The second null check inside the lock stops two threads
     * that both passed the first check from creating two instances.
     */
    public static LocationWorker getInstance() {
        if (worker == null) {
            synchronized (LocationWorker.class) {
                if (worker == null) {
                    worker = new LocationWorker();
                }
            }
        }
        return worker;
    }

    public void start() {
        callCount++;
        if (!isRuning) {
            startGetSelfPosition();
            isRuning = true;
        }
    }

    public void release() {
        callCount--;
        if (callCount <= 0) {
            stopGetPostion();
            isRuning = false;
        }
    }

    private void stopGetPostion() {
        if (mLocClient != null) {
            mLocClient.stop();
            mLocClient = null;
        }
    }

    /**
     * Returns null until the first accepted fix.
     */
    public LatLng getCurrentLatLng() {
        return curLatLng;
    }

    private void startGetSelfPosition() {
        MyLocationListenner myListener = new MyLocationListenner();
        mLocClient = new LocationClient(PTApplication.getAppContext());
        mLocClient.registerLocationListener(myListener);
        mLocClient.start();
        setLocationParamters(INIT_WAIT_TIME);
    }

    private void setLocationParamters(int time) {
        if (mLocClient != null) {
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);//开启GPS
            option.setCoorType("bd09ll");//设置坐标编码
            option.setScanSpan(time);
            mLocClient.setLocOption(option);
        }
    }

    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            PTLog.d("LoactionWorker onReceiveLocation");
            if (location.getLocType() == BDLocation.TypeOffLineLocationFail) {
                return;//离线定位失败，直接忽略
            }

            // Only fixes located in China update curLatLng; other fixes leave the previous value
            // in place. The stored point is converted from bd09 coordinates with
            // PositionUtils.bd09_To_Gps84.
            if (location.getLocationWhere() == BDLocation.LOCATION_WHERE_IN_CN) {//判断是否在国内
                curLatLng = PositionUtils.bd09_To_Gps84(location.getLatitude(), location.getLongitude());

                // Once the radius is at most 5000, for example 30, the scan span moves from 2000
                // to 10000 ms. A larger radius keeps the faster polling.
                if (location.getRadius() <= MAX_RADIUS) {
                    setLocationParamters(WAIT_TIME);
                }
            }
        }

        public void onReceivePoi(BDLocation location) {

        }
    }
}
