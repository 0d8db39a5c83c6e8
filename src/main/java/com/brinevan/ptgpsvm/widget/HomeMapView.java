/*
 * Hosts a Baidu map inside a RelativeLayout and draws each vehicle as two overlays at the same
 * point: a rotated car icon and a plate label, both kept in one CarMapMarkRecord. addCarList
 * converts GPS positions to BD-09 through PositionUtils, starts reverse geocoding, adds the
 * markers and fits the camera around all cars, while removeMarked takes cars off again. Tapping a
 * marker while no window is open shows an info window whose buttons open route, detail,
 * navigation, oil and tyre-pressure screens or toggle live watching of one car through
 * CarWatchExecutorService. Watch updates come back through updateCarInfo and updateCarWheelPress.
 * Until the first car list arrives, the device location recentres the map. The host must forward
 * onResume, onPause and onDestroy, and the watch service exists only while the view is attached to
 * a window.
 */
package com.brinevan.ptgpsvm.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.brinevan.ptframe.utils.CommonUtil;
import com.brinevan.ptframe.utils.ParseUtils;
import com.brinevan.ptframe.view.BaseActivity;
import com.brinevan.ptframe.view.RecursiveWebActivity;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.common.Constants;
import com.brinevan.ptgpsvm.common.utils.GeoCodeReverseWorker;
import com.brinevan.ptgpsvm.common.utils.MapUtils;
import com.brinevan.ptgpsvm.common.utils.PositionUtils;
import com.brinevan.ptgpsvm.pojo.CarMapMarkRecord;
import com.brinevan.ptgpsvm.pojo.CarPostionInfo;
import com.brinevan.ptgpsvm.pojo.SimpleCarRecord;
import com.brinevan.ptgpsvm.service.CarWatchExecutorService;
import com.brinevan.ptgpsvm.view.CarDetailInfoActivity;
import com.brinevan.ptgpsvm.view.CarRouteQueryActivity;
import com.brinevan.ptgpsvm.view.TPMSActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class HomeMapView extends RelativeLayout {
    /**
     * Duration in milliseconds for the animateMapStatus calls that centre on a chosen car or on
     * the device location.
     */
    private static final int MOVE_DELAY = 300;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Read only when init builds the MapView, so changing it later has no effect on the map.
     */
    private float currentZoom = 15;
    private LatLng defaultMapLocation = Constants.defaultLatLngBd09;
    /**
     * One record per marked vehicle, in the order they were added; addSingleCarMark checks
     * isCarHasMarked first, so a vehicleId appears at most once.
     */
    private List<CarMapMarkRecord> carMarkRecords = new ArrayList<>();
    /**
     * Car whose info window is open, or null when no window is shown; while set, that car's plate
     * marker is hidden so it does not overlap the window.
     */
    private CarMapMarkRecord currentShowDetailCar = null;
    /**
     * The single car being watched live; its isOnSeed flag is true and every other record's flag
     * is false.
     */
    private CarMapMarkRecord currentWatchCar = null;
    private LocationClient mLocClient;
    private MyLocationListenner myListener;
    private InfoWindow mInfoWindow = null;
    /**
     * Location line of the most recently built info window; each createCarInfoWindow call
     * overwrites it.
     */
    private TextView mCurrentLocation = null;
    private Context mContext;
    /**
     * Created in onAttachedToWindow and disposed in onDetachedFromWindow, so the methods that call
     * it expect the view to be attached.
     */
    private CarWatchExecutorService carWatchservice;
    /**
     * Set by the first addCarList call, even with a null list; after that, device location fixes
     * no longer move the camera.
     */
    private boolean hasAddCar ;

    public HomeMapView(Context context) {
        super(context);
        init(context);
    }

    public HomeMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by every car marker instead of one bitmap per car; onDestroy recycles both, so no
     * markers may be added after it.
     */
    BitmapDescriptor carOnLineIcon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_red);
    BitmapDescriptor carOffLineIcon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_silver);

    /**
     * The listener fields used below are declared as initializers, and Java runs those right after
     * super(...), so they are already set when init registers them.
     */
    private void init(Context context) {
        mContext = context;
        //初始化地图控件
        mMapView = new MapView(mContext, new BaiduMapOptions().mapStatus(new MapStatus.Builder().target(defaultMapLocation).zoom(currentZoom).build()).scaleControlEnabled(false).zoomControlsEnabled(false));
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(mMapView, rlp);
        //初始化百度地图
        mBaiduMap = mMapView.getMap();
        //普通地图 ,切换地图模式
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        //覆盖物单击监听
        mBaiduMap.setOnMarkerClickListener(markerClickListener);
        //地图点击事件处理
        mBaiduMap.setOnMapClickListener(onMapClickListener);
        //初始化定位百度
        if (mLocClient == null) {
            // 定位初始化
            myListener = new MyLocationListenner();
            // The client is started before its options are applied; the listener it feeds only
            // recentres the map.
            mLocClient = new LocationClient(mContext);
            mLocClient.registerLocationListener(myListener);
            mLocClient.start();
            LocationClientOption option = new LocationClientOption();
            // 打开gps
            option.setOpenGps(true);
            // Requests BD-09 coordinates, so device fixes can be used directly as map targets,
            // unlike car positions, which need conversion.
            option.setCoorType("bd09ll"); // 设置坐标类型
            mLocClient.setLocOption(option);
        }
    }

    /**
     * Restarts the location client that onPause stopped, so fixes only arrive while the host is in
     * the foreground.
     */
    public void onResume() {
        mMapView.onResume();
        if (mLocClient != null && !mLocClient.isStarted()) {
            mLocClient.start();
        }
    }

    public void onPause() {
        mMapView.onPause();
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.stop();
        }
    }

    /**
     * Nulling mMapView makes MyLocationListenner ignore any fix that arrives late; the view cannot
     * be used again after this call.
     */
    public void onDestroy() {
        mMapView.onDestroy();
        mMapView = null;
        // 释放图标资源
        if (!CommonUtil.isEmpty(carMarkRecords)) {
            for (CarMapMarkRecord record : carMarkRecords) {
                // Each plate icon is a separate bitmap built from a view, so each record's icon is
                // recycled; the two shared car icons are recycled once below.
                record.carNoMarker.getIcon().recycle();
            }
        }
        carOnLineIcon.recycle();
        carOffLineIcon.recycle();
        MapUtils.baiduMapNavigationFinished(mContext);
        carWatchservice.stopCarPositionInfoWatching();
    }

    /**
     * 新增车辆列表
     *
     * @param carsList
     */
    public void addCarList(List<CarPostionInfo> carsList) {
        // Set before the null check, so even an empty or null list stops the device location from
        // driving the camera.
        hasAddCar = true;
        if (carsList != null) {
            for (CarPostionInfo carItem : carsList) {
                // Cars already on the map and cars whose position cannot be placed are skipped
                // inside addSingleCarMark.
                addSingleCarMark(carItem);
            }
            List<String> carIdList = parseCarIdList();
            // Sends the full list of marked ids, not only the new ones, so the service's
            // tyre-pressure list matches the map.
            carWatchservice.updateWheelPressList(carIdList);
            updateMapScale();
        }
    }

    /**
     * Fits the camera to a bounds box around every marked car; with no cars it falls back to the
     * default point, so the builder always has at least one point.
     */
    private void updateMapScale() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (carMarkRecords.size() > 0) {
            for (CarMapMarkRecord record : carMarkRecords) {
                builder.include(record.postionLac);
            }
        } else {
            //原点
            builder.include(Constants.defaultLatLngBd09);
        }
        //包含marker的bounds
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }


    /**
     * Builds a new list on each call, one entry per marked car in insertion order, with every
     * entry marked selected.
     */
    public ArrayList<SimpleCarRecord> getMarketCarIdList() {
        ArrayList<SimpleCarRecord> carIdList = new ArrayList<>();
        for (CarMapMarkRecord item : carMarkRecords) {
            SimpleCarRecord record = new SimpleCarRecord();
            record.vehicleId = item.carPostionInfo.vehicleId;
            record.vehicleNo = item.carPostionInfo.vehicleNo;
            record.isSelected = true;
            carIdList.add(record);
        }
        return carIdList;
    }

    /**
     * Does nothing for a vehicleId already in carMarkRecords or when calCarPosition returns null,
     * so a car with an unusable position gets no marker and no record.
     */
    private void addSingleCarMark(CarPostionInfo carItem) {
        if (!isCarHasMarked(carItem.vehicleId)) {
            LatLng targetPosition = calCarPosition(carItem.lat, carItem.lng);
            if (targetPosition != null) {
                //进行地理转码
                startGeoCodeReverse(targetPosition, carItem);
                float direction = calCarDirction(carItem.direct);
                BitmapDescriptor icon;
                if (carItem.isOnline()) {
                    icon = carOnLineIcon;
                } else {
                    icon = carOffLineIcon;
                }
                //车辆
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(targetPosition).icon(icon)
                        .rotate(direction).title(carItem.vehicleNo)
                        .zIndex(9).draggable(false)
                        .anchor(0.5f, 0.5f);
                // Both markers take vehicleNo as their title, which is how onMarkerClick finds the
                // record whichever marker is tapped.
                Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);
                //车牌
                View layout = createCarNoMarkView(carItem.vehicleNo, carItem.getStatu());
                // fromView captures the layout as a bitmap, so a later status change needs a new
                // descriptor, as updateCarInfo builds.
                BitmapDescriptor carNoMark = BitmapDescriptorFactory.fromView(layout);
                // Anchoring at (0.5, 1) places the bottom centre of the plate on the position, so
                // the label sits above the point.
                MarkerOptions noMarkerOptions = new MarkerOptions().position(targetPosition).icon(carNoMark)
                        .title(carItem.vehicleNo).zIndex(9).draggable(false).anchor(0.5f, 1f);
                Marker noMarker = (Marker) mBaiduMap.addOverlay(noMarkerOptions);
                CarMapMarkRecord record = new CarMapMarkRecord();
                record.carPostionInfo = carItem;
                record.carMarker = marker;
                record.carNoMarker = noMarker;
                record.postionLac = targetPosition;
                carMarkRecords.add(record);
            }
        }
    }


    /**
     * A positive heading d becomes CIRCLR_DEG − d; for example, "90" gives CIRCLR_DEG − 90. Zero
     * or a negative value becomes 0.
     */
    private float calCarDirction(String direct) {
        float directf = ParseUtils.parseStringtoFloat(direct);
        if(directf > 0){
            directf = -directf + Constants.CIRCLR_DEG;
        }else{
            directf = 0;
        }
        return directf;
    }

    /**
     * Returns null unless both parsed values are zero or more; callers treat null as "cannot place
     * this car".
     */
    private LatLng calCarPosition(String lat, String lng) {
        double latd = ParseUtils.parseStringtoDouble(lat);
        double lngd = ParseUtils.parseStringtoDouble(lng);
        LatLng targetPosition = null;
        if (latd >= 0d && lngd >= 0d) {
            targetPosition = PositionUtils.Gps84_To_Bd09(latd, lngd);
        }
        return targetPosition;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asks the parent on every touch not to intercept, so an enclosing scroll container does
        // not take pan and zoom gestures from the map.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Linear scan on vehicleId; each stored record must have a non-null id because equals is
     * called on it.
     */
    public boolean isCarHasMarked(String vehicleId) {
        for (CarMapMarkRecord record : carMarkRecords) {
            if (record.carPostionInfo.vehicleId.equals(vehicleId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 地图注册点击事件（实现方法）
     */
    BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
        /**
         * 地图 Marker 覆盖物点击事件监听函数
         *
         * @param marker 被点击的 marker
         */
        @Override
        public boolean onMarkerClick(Marker marker) {
            // The first record whose vehicleNo matches the title wins, so two cars with the same
            // plate text resolve to the earlier one.
            String title = marker.getTitle();
            CarMapMarkRecord targetRecord = null;
            for (CarMapMarkRecord record : carMarkRecords) {
                if (record.carPostionInfo.vehicleNo.equals(title)) {
                    targetRecord = record;
                    break;
                }
            }
            if (targetRecord != null) {
                // With a window already open, any marker tap only closes it, even on a different
                // car; a second tap is then needed to open the new one.
                if (currentShowDetailCar != null) {
                    //有弹窗
                    currentShowDetailCar.carNoMarker.setVisible(true);
                    closeInfoWindow();
                } else {
                    currentShowDetailCar = targetRecord;
                    currentShowDetailCar.carNoMarker.setVisible(false);
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(currentShowDetailCar.postionLac);
                    // A duration of 1 ms makes the recentre close to an instant jump before the
                    // window appears.
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                            .newMapStatus(builder.build()), 1);
                    //弹出窗口
                    showCarDetailInfoWindow();
                }
            }
            return false;
        }
    };

    BaiduMap.OnMapClickListener onMapClickListener = new BaiduMap.OnMapClickListener() {
        /**
         * 地图单击事件回调函数
         * @param point 点击的地理坐标
         */
        @Override
        public void onMapClick(LatLng point) {
            // Any tap on the map background closes the open window and shows the plate marker
            // again.
            closeInfoWindow();
        }

        /**
         * 地图内 Poi 单击事件回调函数
         * @param poi 点击的 poi 信息
         */
        @Override
        public boolean onMapPoiClick(MapPoi poi) {
            return false;
        }
    };

    /**
     * Must only run with currentShowDetailCar set; the negative offset of half the icon height
     * lifts the window above the car icon.
     */
    private void showCarDetailInfoWindow() {
        View infoWindowView = createCarInfoWindow(currentShowDetailCar.carPostionInfo, currentShowDetailCar.isOnSeed, currentShowDetailCar.pressWaringStatu, true);
        int hight = (int) mContext.getResources().getDimension(R.dimen.car_icon_half_height);
        //创建InfoWindow
        mInfoWindow = new InfoWindow(infoWindowView, currentShowDetailCar.postionLac, -hight);
        //显示InfoWindow
        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    /**
     * Shared by every clickable part of the info window, dispatched by view id. Each branch reads
     * currentShowDetailCar, which is set while a window is visible. The map_root view is
     * registered too but has no case, so its clicks are taken without any action.
     */
    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.car_info_window_hiden_iv:
                    closeInfoWindow();
                    break;
                case R.id.car_info_window_route_rly: {
                    Intent routeIntent = new Intent(mContext, CarRouteQueryActivity.class);
                    routeIntent.putExtra(CarRouteQueryActivity.CAR_ROUTE_QUERY_VID, currentShowDetailCar.carPostionInfo.vehicleId);
                    routeIntent.putExtra(CarRouteQueryActivity.CAR_ROUTE_QUERY_NUM, currentShowDetailCar.carPostionInfo.vehicleNo);
                    mContext.startActivity(routeIntent);
                }
                break;
                case R.id.car_info_window_infos_rly:
                    showCarDetailInfos();
                    break;
                case R.id.car_info_window_navi_rly:
                    // A car reported as RUNNING needs confirmation before navigation starts; other
                    // states start it straight away.
                    if (currentShowDetailCar.carPostionInfo.getStatu() == CarPostionInfo.CarStatu.RUNNING) {
                        showCarNaviWarning();
                    } else {
                        startNavi();
                    }
                    break;
                case R.id.car_info_window_oil_rly: {
                    // Appends OIL_URI, formatted with the vehicle id, to a fixed base address and
                    // opens it in RecursiveWebActivity.
                    String url = "https://rental.example" + String.format(Constants.OIL_URI, currentShowDetailCar.carPostionInfo.vehicleId);
                    Intent intentUrl = new Intent(getContext(), RecursiveWebActivity.class);
                    intentUrl.putExtra(RecursiveWebActivity.URL_KEY, url);
                    getContext().startActivity(intentUrl);
                }
                break;
                case R.id.car_info_window_onsee_rly:
                    // Only starting to watch an ACC_OFF car asks first; stopping a watch and
                    // watching a car in any other state act at once.
                    if (currentShowDetailCar.carPostionInfo.getStatu() == CarPostionInfo.CarStatu.ACC_OFF && !currentShowDetailCar.isOnSeed) {
                        showCarWatchWarning();
                    } else {
                        startWatchAction();
                    }
                    break;
                case R.id.car_info_window_press_rly: {
                    Intent intent = new Intent(getContext(), TPMSActivity.class);
                    intent.putExtra(TPMSActivity.TPMS_TYPE, "1");
                    intent.putExtra(TPMSActivity.TPMS_VID, currentShowDetailCar.carPostionInfo.vehicleId);
                    getContext().startActivity(intent);
                }
                break;
            }
        }
    };

    /**
     * Toggles the watch state, then rebuilds the window, if one is still open, so the watch button
     * shows the new label and icon.
     */
    private void startWatchAction() {
        updateWatchCar();
        if (currentShowDetailCar != null) {
            updateWatchInfoWindow(true);
        }
    }

    private void showCarNaviWarning() {
        // LinkedHashMap keeps confirm before cancel in iteration order when the map reaches the
        // dialog.
        HashMap<String, View.OnClickListener> map = new LinkedHashMap<>();
        map.put(mContext.getString(R.string.common_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAlerDialog();
                startNavi();
            }
        });
        map.put(mContext.getString(R.string.common_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAlerDialog();
            }
        });
        showAlertDialog(BaseActivity.AlertDialogType.Normal, R.string.navi_warning_title, map);
    }

    private void showCarWatchWarning() {
        HashMap<String, View.OnClickListener> map = new LinkedHashMap<>();
        map.put(mContext.getString(R.string.common_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAlerDialog();
                startWatchAction();
            }
        });
        map.put(mContext.getString(R.string.common_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAlerDialog();
            }
        });
        showAlertDialog(BaseActivity.AlertDialogType.Normal, R.string.watch_warning_title, map);
    }

    /**
     * Does nothing unless the context is a BaseActivity, so in any other host the dialog never
     * appears and the confirmed action never runs.
     */
    private void showAlertDialog(BaseActivity.AlertDialogType success, int remindStr, HashMap<String, View.OnClickListener> map) {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showAlertDialog(success, remindStr, map);
        }
    }

    private void dismissAlerDialog() {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).dismissAlertDialog();
        }
    }


    /**
     * Replaces the shown window with a freshly inflated one at the car's current position. Callers
     * pass false from the geocode callback so a rebuild does not start another lookup.
     */
    private void updateWatchInfoWindow(boolean needGeoReserve) {
        View infoWindowView = createCarInfoWindow(currentShowDetailCar.carPostionInfo, currentShowDetailCar.isOnSeed, currentShowDetailCar.pressWaringStatu, needGeoReserve);
        int hight = (int) mContext.getResources().getDimension(R.dimen.car_icon_half_height);
        //创建InfoWindow
        mInfoWindow = new InfoWindow(infoWindowView, currentShowDetailCar.postionLac, -hight);
        //显示InfoWindow
        mBaiduMap.showInfoWindow(mInfoWindow);
        //隐藏车牌
        currentShowDetailCar.carNoMarker.setVisible(false);
    }

    /**
     * Works as a toggle. If the shown car is watched, the service stops and nobody is watched.
     * Otherwise the previously watched car is cleared and the service restarts for this car.
     * Example: with A watched and B's window open, tapping watch sets A false and B true, and the
     * position task moves to B's vehicleId.
     */
    private void updateWatchCar() {
        if (currentShowDetailCar.isOnSeed) {
            if (carWatchservice.isPositionWatchRuning()) {
                carWatchservice.stopCarPositionInfoWatching();
            }
            currentShowDetailCar.isOnSeed = false;
            currentWatchCar = null;
        } else {
            if (currentWatchCar != null) {
                //更新列表
                currentWatchCar.isOnSeed = false;
            }
            //更新显示状态
            currentWatchCar = currentShowDetailCar;
            currentWatchCar.isOnSeed = true;
            //启动定时器
            if (carWatchservice.isPositionWatchRuning()) {
                carWatchservice.stopCarPositionInfoWatching();
            }
            carWatchservice.setPositionTask(currentShowDetailCar.carPostionInfo.vehicleId);
            carWatchservice.startCarPositionInfoWatching();
        }
    }


    private void showCarDetailInfos() {
        Intent intent = new Intent(mContext, CarDetailInfoActivity.class);
        intent.putExtra(CarDetailInfoActivity.CAR_ID_TAG, currentShowDetailCar.carPostionInfo.vehicleId);
        mContext.startActivity(intent);
    }

    /**
     * Routes from the user's place to the car's converted position when the installed Baidu Map
     * version check passes; otherwise it shows the update dialog.
     */
    private void startNavi() {
        if (MapUtils.isBaiduMapVersionOk(mContext)) {
            MapUtils.startNavi(mContext, mContext.getString(R.string.my_place_desc), currentShowDetailCar.postionLac, mContext.getString(R.string.car_place_desc, currentShowDetailCar.carPostionInfo.vehicleNo), false);
        } else {
            MapUtils.showUpdateBaiduMapDialog(mContext);
        }
    }

    /**
     * Does nothing when no window is open, so it is safe to call on every background tap.
     */
    private void closeInfoWindow() {
        if (currentShowDetailCar != null) {
            mBaiduMap.hideInfoWindow();
            mInfoWindow = null;
            currentShowDetailCar.carNoMarker.setVisible(true);
            currentShowDetailCar = null;
        }
    }

    /**
     * Inflates a new view on each call and fills it from carPositionInfo. The watch flag picks the
     * start or stop label, pressStatu picks the tyre icon, and needGeoReserve allows a lookup when
     * no address is known yet.
     */
    private View createCarInfoWindow(CarPostionInfo carPositionInfo, boolean isWatched, int pressStatu, boolean needGeoReserve) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View infoWindow = inflater.inflate(R.layout.car_detail_info_window_layout, null);
        //车辆编号
        TextView carNoTv = (TextView) infoWindow.findViewById(R.id.car_info_window_no_tv);
        carNoTv.setText(mContext.getString(R.string.car_no_preffix, carPositionInfo.vehicleNo));
        //司机
        TextView carDriverTv = (TextView) infoWindow.findViewById(R.id.car_info_window_driver_tv);
        // An empty driver name hides the line instead of showing the bare prefix.
        if (TextUtils.isEmpty(carPositionInfo.driveName)) {
            carDriverTv.setVisibility(GONE);
        } else {
            carDriverTv.setText(mContext.getString(R.string.car_driver_preffix, carPositionInfo.driveName));
        }
        //时间
        TextView carTimeTv = (TextView) infoWindow.findViewById(R.id.car_info_window_time_tv);
        carTimeTv.setText(mContext.getString(R.string.car_time_preffix, carPositionInfo.time));
        //速度
        TextView carSpeedTv = (TextView) infoWindow.findViewById(R.id.car_info_window_speed_tv);
        carSpeedTv.setText(mContext.getString(R.string.car_speed_preffix, carPositionInfo.speed));
        //油箱容量
        TextView carOilTv = (TextView) infoWindow.findViewById(R.id.car_info_window_oil_tv);
        carOilTv.setText(mContext.getString(R.string.car_oil_preffix, carPositionInfo.oilbox));
        //车辆状态

        TextView carStatuTv = (TextView) infoWindow.findViewById(R.id.car_info_window_statu_value_tv);
        carStatuTv.setText(carPositionInfo.state);
        // Only RUNNING, WARNING and ACC_OFF get a colour; any other status keeps the layout's
        // default text colour.
        switch (carPositionInfo.getStatu()) {
            case CarPostionInfo.CarStatu.RUNNING:
                carStatuTv.setTextColor(getResources().getColor(R.color.map_window_green));
                break;
            case CarPostionInfo.CarStatu.WARNING:
                carStatuTv.setTextColor(getResources().getColor(R.color.map_window_red));
                break;
            case CarPostionInfo.CarStatu.ACC_OFF:
                carStatuTv.setTextColor(getResources().getColor(R.color.map_window_yellow));
                break;
        }
        //地理位置
        mCurrentLocation = (TextView) infoWindow.findViewById(R.id.car_info_window_location_tv);
        // While no address is stored, the window shows a waiting text and, if allowed, looks up
        // the position of the car whose window is open.
        if (TextUtils.isEmpty(carPositionInfo.locationInfo)) {
            mCurrentLocation.setText(mContext.getString(R.string.car_location_preffix,
                    mContext.getString(R.string.parse_waiting)));
            if (needGeoReserve) {
                //进行地理转码
                new GeoCodeReverseWorker(currentShowDetailCar.postionLac, new GeoCodeReverseWorker.GeoCodeReverseListener() {
                    @Override
                    public void finishedReverse(String addr) {
                        // An empty result is stored as the unknown-location text, so later window
                        // builds show it instead of requesting again.
                        carPositionInfo.locationInfo = TextUtils.isEmpty(addr) ? mContext.getString(R.string.unknown_location) : addr;
                        // Refreshes only if the same car's window is still open when the lookup
                        // returns; a window closed or switched in the meantime is left alone.
                        if (currentShowDetailCar != null && carPositionInfo.vehicleId.equals(currentShowDetailCar.carPostionInfo.vehicleId)) {
                            //每次坐标解析完成以后都要去更新当前弹窗
                            updateWatchInfoWindow(false);
                        }
                    }
                }).startWork();
            }
        } else {
            mCurrentLocation.setText(mContext.getString(R.string.car_location_preffix,
                    carPositionInfo.locationInfo));
        }

        TextView onSeeTv = (TextView) infoWindow.findViewById(R.id.car_info_window_onsee_tv);
        ImageView onseeIcIv = (ImageView) infoWindow.findViewById(R.id.car_info_window_onsee_im);
        if (isWatched) {
            onSeeTv.setText(R.string.car_info_window_stop_onsee);
            onseeIcIv.setImageResource(R.mipmap.ic_stop_watch);
        } else {
            onSeeTv.setText(R.string.car_info_window_onsee);
            onseeIcIv.setImageResource(R.mipmap.ic_window_watch);
        }
        RelativeLayout pressRl = (RelativeLayout) infoWindow.findViewById(R.id.car_info_window_press_rly);
        ImageView img = (ImageView) infoWindow.findViewById(R.id.car_info_window_press_im);
        // WARNING and NOMAL enable the tyre-pressure button; UNSUPPORT and any unknown value
        // disable it, so TPMSActivity can only be opened for supported cars.
        switch (pressStatu) {
            case CarMapMarkRecord.CarWheelPressStatu.WARNING:
                img.setImageResource(R.mipmap.ic_wheel_press_warning);
                pressRl.setEnabled(true);
                break;
            case CarMapMarkRecord.CarWheelPressStatu.NOMAL:
                img.setImageResource(R.mipmap.ic_wheel_press_nomal);
                pressRl.setEnabled(true);
                break;
            case CarMapMarkRecord.CarWheelPressStatu.UNSUPPORT:
            default:
                img.setImageResource(R.mipmap.ic_wheel_press_disable);
                pressRl.setEnabled(false);
                break;
        }
        //cancel
        ImageView closeIv = (ImageView) infoWindow.findViewById(R.id.car_info_window_hiden_iv);
        //routequery
        RelativeLayout routeRl = (RelativeLayout) infoWindow.findViewById(R.id.car_info_window_route_rly);
        RelativeLayout infoRl = (RelativeLayout) infoWindow.findViewById(R.id.car_info_window_infos_rly);
        //onsee
        RelativeLayout onseeRl = (RelativeLayout) infoWindow.findViewById(R.id.car_info_window_onsee_rly);
        //navigation
        RelativeLayout naviRl = (RelativeLayout) infoWindow.findViewById(R.id.car_info_window_navi_rly);
        RelativeLayout oilRl = (RelativeLayout) infoWindow.findViewById(R.id.car_info_window_oil_rly);
        RelativeLayout root = (RelativeLayout) infoWindow.findViewById(R.id.map_root);
        //listeners
        root.setOnClickListener(onClickListener);
        closeIv.setOnClickListener(onClickListener);
        routeRl.setOnClickListener(onClickListener);
        infoRl.setOnClickListener(onClickListener);
        oilRl.setOnClickListener(onClickListener);
        onseeRl.setOnClickListener(onClickListener);
        naviRl.setOnClickListener(onClickListener);
        pressRl.setOnClickListener(onClickListener);
        return infoWindow;
    }


    /**
     * Stores the address, which may be empty, without refreshing any window; an empty value later
     * shows as waiting in the info window and triggers a new lookup there.
     */
    private void startGeoCodeReverse(LatLng latlng, final CarPostionInfo carPositionInfo) {
        GeoCodeReverseWorker worker = new GeoCodeReverseWorker(latlng, new GeoCodeReverseWorker.GeoCodeReverseListener() {
            @Override
            public void finishedReverse(String addr) {
                carPositionInfo.locationInfo = addr;
            }
        });
        worker.startWork();
    }

    /**
     * Builds the plate label: white text sized in dip from an integer resource, on a green
     * background for RUNNING, red for WARNING and yellow for every other status.
     */
    private LinearLayout createCarNoMarkView(String content, int stateKind) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView markTitleTv = new TextView(mContext);
        markTitleTv.setTextColor(getResources().getColor(R.color.common_white));
        markTitleTv.setText(content);
        markTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.map_window_mark_title));
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(markTitleTv, lllp);
        if (stateKind == CarPostionInfo.CarStatu.RUNNING) {
            layout.setBackgroundResource(R.mipmap.car_no_green);
        } else if (stateKind == CarPostionInfo.CarStatu.WARNING) {
            layout.setBackgroundResource(R.mipmap.car_no_red);
        } else {
            layout.setBackgroundResource(R.mipmap.car_no_yellow);
        }
        return layout;
    }

    /**
     * 更新当前关注车辆的位置和信息窗口
     *
     * @param carPostionInfo
     */
    public void updateCarInfo(CarPostionInfo carPostionInfo) {
        // Must only be called while a car is watched, because currentWatchCar is dereferenced
        // first; updates for any other vehicleId are ignored.
        if (currentWatchCar.carPostionInfo.vehicleId.equals(carPostionInfo.vehicleId)) {
            float direction = calCarDirction(carPostionInfo.direct);
            //直接更新数据
            currentWatchCar.carPostionInfo = carPostionInfo;
            currentWatchCar.postionLac = calCarPosition(carPostionInfo.lat, carPostionInfo.lng);
            //更新位置
            currentWatchCar.carNoMarker.setPosition(currentWatchCar.postionLac);
            currentWatchCar.carMarker.setPosition(currentWatchCar.postionLac);
            //更新角度
            currentWatchCar.carMarker.setRotate(direction);
            //更新当前图标
            BitmapDescriptor icon;
            if (carPostionInfo.isOnline()) {
                icon = carOnLineIcon;
            } else {
                icon = carOffLineIcon;
            }
            currentWatchCar.carMarker.setIcon(icon);
            View layout = createCarNoMarkView(carPostionInfo.vehicleNo, carPostionInfo.getStatu());
            //更新图标
            BitmapDescriptor carNoMark = BitmapDescriptorFactory.fromView(layout);
            BitmapDescriptor oldCarNoMark = currentWatchCar.carNoMarker.getIcon();
            currentWatchCar.carNoMarker.setIcon(carNoMark);
            // The old plate bitmap is recycled only after the marker has switched to the new one,
            // so the marker never points at a recycled bitmap.
            oldCarNoMark.recycle();

            //将移动位移
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(currentWatchCar.postionLac);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

            //实时更新信息窗口
            if (currentShowDetailCar != null) {
                //只有关注车辆正好是弹窗车辆时才更新
                {
                    // Compares by reference; both fields point at the same record object when the
                    // watched car is the one whose window is open.
                    if (currentWatchCar == currentShowDetailCar) {
                        updateWatchInfoWindow(true);
                    }
                }
            }
        }
    }

    /**
     * Centres on the first record with this vehicleId, animated over MOVE_DELAY; an unknown id
     * leaves the map unchanged.
     */
    public void setMapCurrentMark(String vid) {
        LatLng current = null;
        for (CarMapMarkRecord record : carMarkRecords) {
            if (record.carPostionInfo.vehicleId.equals(vid)) {
                current = record.postionLac;
                break;
            }
        }
        if (current != null) {
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(current);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()), MOVE_DELAY);
        }
    }

    /**
     * Returns the first record with a matching vehicleId, or null when none matches.
     */
    public CarMapMarkRecord findMarkedCar(String vehicleId) {
        for (CarMapMarkRecord record : carMarkRecords) {
            if (record.carPostionInfo.vehicleId.equals(vehicleId)) {
                return record;
            }
        }
        return null;
    }

    /**
     * For each id, removes both overlays, closes the window if it belongs to this car and stops
     * the service if this car was watched; then sends the service the remaining ids.
     */
    public void removeMarked(List<SimpleCarRecord> unSelectedMarkedList) {
        CarMapMarkRecord record;
        for (SimpleCarRecord idItem : unSelectedMarkedList) {
            record = findMarkedCar(idItem.vehicleId);
            if (record != null) {
                record.carMarker.remove();
                record.carNoMarker.remove();
                if (currentShowDetailCar != null && currentShowDetailCar.carPostionInfo.vehicleId.equals(idItem.vehicleId)) {
                    closeInfoWindow();
                }
                if (currentWatchCar != null && currentWatchCar.carPostionInfo.vehicleId.equals(idItem.vehicleId)) {
                    carWatchservice.stopCarPositionInfoWatching();
                    currentWatchCar = null;
                }
            }
            // For an id not on the map, record is null, and ArrayList.remove(null) matches nothing
            // because no null records are stored.
            carMarkRecords.remove(record);
        }
        List<String> carIdList = parseCarIdList();
        carWatchservice.updateWheelPressList(carIdList);
    }

    /**
     * Collects the vehicleIds in the same order as carMarkRecords.
     */
    private List<String> parseCarIdList() {
        List<String> carIdList = new ArrayList<>();
        for (CarMapMarkRecord record : carMarkRecords) {
            carIdList.add(record.carPostionInfo.vehicleId);
        }
        return carIdList;
    }

    /**
     * Recentres the map on each device fix, but only before any car list has been added and while
     * the MapView still exists.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null || hasAddCar) {
                return;
            }
            int locaValue = location.getLocType();
            // Fixes reporting any of these three location types are dropped without moving the
            // map.
            if (62 == locaValue || 63 == locaValue || 67 == locaValue) {
                return;
            }

            //地图定位
            LatLng currentLocPosition = new LatLng(location.getLatitude(), location.getLongitude());
            //将移动位移
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(currentLocPosition);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()), MOVE_DELAY);
        }

        public void onReceivePoi(BDLocation bdLocation) {

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new service is made on each attach, so a view that is detached and attached again does
        // not reuse the disposed one.
        carWatchservice = new CarWatchExecutorService();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (carWatchservice != null) {
            carWatchservice.dispose();
        }
    }

    /**
     * wheelPressMap is keyed by vehicleId; a car missing from it keeps its previous tyre status.
     */
    public void updateCarWheelPress(ArrayMap<String, Integer> wheelPressMap) {
        for (CarMapMarkRecord carMapMark : carMarkRecords) {
            Object tempObj = wheelPressMap.get(carMapMark.carPostionInfo.vehicleId);
            if (tempObj != null) {
                carMapMark.pressWaringStatu = (int) tempObj;
            }
        }
        // Whenever a window is open it is rebuilt so the tyre icon and button state follow the new
        // status, with a lookup allowed if the address is still unknown.
        if (currentShowDetailCar != null) {
            Object tempObj = wheelPressMap.get(currentShowDetailCar.carPostionInfo.vehicleId);
            if (tempObj != null) {
                currentShowDetailCar.pressWaringStatu = (int) tempObj;
            }
            updateWatchInfoWindow(true);
        }
    }

}
