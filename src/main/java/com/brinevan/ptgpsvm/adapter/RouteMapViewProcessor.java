/*
 * Draws a vehicle's recorded track on a Baidu map and replays it. The constructor densifies the
 * track. Between consecutive positioned points that are at least distanceDef apart in latitude or
 * longitude, and that have different latitudes, it inserts beans spaced distanceDef along the
 * straight line, and it fills datas and the coordinate list latlngs together. After onInited
 * supplies the map, drawMap paints the dotted route, the start, end and stop markers, the car
 * marker and its speed bubble. startAnim advances the shared index on a Timer thread and reports
 * each step to an IndexInterface; pauseAnim, stopAnim, setPositionMove and setIndex act on the
 * same index.
 */
package com.brinevan.ptgpsvm.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.brinevan.ptframe.utils.PTLog;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.bean.response.CarRouteQueryResBean;
import com.brinevan.ptgpsvm.common.utils.PositionUtils;
import com.brinevan.ptgpsvm.widget.CustomMapView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>Car Route View Processor</p>
 * <p>
 * 地图的和MapView的交互
 *
 */
public class RouteMapViewProcessor implements MapViewProcessorInterface, BaiduMap.OnMapTouchListener, BaiduMap.OnMarkerClickListener, BaiduMap.OnMapLoadedCallback {

    /**
     * drawStartAndEndPoint writes and onMarkerClick reads the pause point's index under this key.
     */
    private final String BUNDLE_INDEX = "index";
    /**
     * Track beans plus the interpolated ones, in route order; index i here matches latlngs index i
     * as long as every original bean had a position.
     */
    private List<CarRouteQueryResBean.TrackBean> datas;
    private int PAINT_WIDTH = 15;
    private Context mContext;
    /**
     * The single moving car marker; drawMarker with unique true creates it once and afterwards
     * only moves and rotates it.
     */
    private Marker uniqueMarker;
    /**
     * Speed bubble that follows the car; its title caches the speed text currently drawn.
     */
    private Marker uniqueSpeedMarker;
    private BaiduMap mBaiduMap;
    private CustomMapView mRouteMapView;
    /**
     * Map rotation read in onInited; drawTargetPointMarkerCenter turns the map back to it on each
     * replay step.
     */
    private float mapRotateDefault = 0;
    /**
     * Base tick in milliseconds; startAnim multiplies it by 10 minus the speed level to get the
     * timer period.
     */
    private final int ANIM_DISTENCE_TIME = 40;
    private final int TOUCH_DELY_SECONDS = 2 * 1000;
    private boolean isTouching = false;
    /**
     * Recentring duration in milliseconds used by drawTargetPointMarkerCenter.
     */
    private int MAP_MOVE_CENTER_DURING_SHORT = 300;
    private int MAP_MOVE_CENTER_DURING_MIDDLE = 500;
    private int MAP_MOVE_CENTER_DURING_LONG = 1000;
    /**
     * Measured in degrees. Pairs of points closer than this in both latitude and longitude get no
     * fill, and filled points are this far apart along the segment.
     */
    private double distanceDef = 0.0002;
    private final int hisPointCount = 1500;
    /**
     * Coordinates that are drawn and animated; calculatePoints builds them, and addPoint and
     * setPoints extend them.
     */
    private ArrayList<LatLng> latlngs = new ArrayList<>();
    /**
     * Replay cursor into latlngs, written both by the Timer thread in startAnim and by the
     * UI-facing methods.
     */
    private int index = 0;
    // 创建绘制纹理
    private BitmapDescriptor uniqueSpeedIcon;
    /**
     * Arrow texture for the dotted route polyline; it and the icons below are recycled in release.
     */
    private BitmapDescriptor customTexture = BitmapDescriptorFactory
            .fromAsset("icon_road_blue_arrow.png");
    private BitmapDescriptor startPointIcon = BitmapDescriptorFactory
            .fromResource(R.mipmap.car_route_start_point);
    private BitmapDescriptor endPointIcon = BitmapDescriptorFactory
            .fromResource(R.mipmap.car_route_end_point);
    private BitmapDescriptor pausePointIcon = BitmapDescriptorFactory
            .fromResource(R.mipmap.car_route_pause_point);
    private BitmapDescriptor defaultPointIcon = BitmapDescriptorFactory
            .fromResource(R.mipmap.car_icon);
    private TextView carRouteSpeedTextView = null;

    /**
     * Extra-info bundle of the stop marker whose window is open. It is compared by identity, so a
     * repeat click on that marker is ignored until the window's close button clears it.
     */
    private Bundle currentMarkerBundle;
    /**
     * Current replay timer; each startAnim replaces it, and pauseAnim, stopAnim and release cancel
     * it.
     */
    private Timer animTimer;

    /**
     * latlngs is cleared first because calculatePoints only appends to it; ds must not be null,
     * since its size is read.
     */
    public RouteMapViewProcessor(Context context, List<CarRouteQueryResBean.TrackBean> ds) {
        mContext = context;
        latlngs.clear();
        this.datas = calculatePoints(ds);
        PTLog.i("tb size : " + ds.size() + " " + datas.size());
    }

    /**
     * 获得datas的总个数
     */
    public int getDataSize() {
        // Counts interpolated beans too, so it exceeds the raw track length whenever points were
        // filled in.
        return datas.size();
    }

    /**
     * 添加点
     */
    public void addPoint(LatLng point) {
        // Adds to latlngs only; datas gets no matching bean.
        latlngs.add(point);
    }

    /**
     * 添加点集
     */
    public void setPoints(ArrayList<LatLng> points) {
        // latlngs is created with the object and filled by the constructor, so these points are
        // appended after the computed route.
        if (latlngs == null) {
            latlngs = points;
        } else {
            for (LatLng temp :
                    points) {
                latlngs.add(temp);
            }
        }
    }


    /**
     * 设置当前index
     */
    public void setIndex(int i) {
        // Accepts 1 through datas.size() - 1; 0 and out-of-range values leave index unchanged.
        if (i > 0 && i < datas.size()) {
            index = i;
        }
    }

    /**
     * Must run before drawMap and the other drawing methods, which use the mBaiduMap and
     * mRouteMapView set here; it also registers this object for marker clicks, map-loaded and
     * touch events.
     */
    @Override
    public void onInited(CustomMapView mapView) {
        mRouteMapView = mapView;
        mBaiduMap = mapView.getBaiduMapView();
        mapRotateDefault = mBaiduMap.getMapStatus().rotate;
        mBaiduMap.setOnMarkerClickListener(this);
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.setOnMapTouchListener(this);
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            //为了防止点击Maker的时候地图已经开始移动，导致点击找不到marker，把动作灵敏化
            case MotionEvent.ACTION_DOWN:
                // drawTargetPointMarkerCenter skips recentring while this is true, so replay does
                // not pull the map from under the user's finger.
                isTouching = true;
                break;
            //当用户抬手的时候
            case MotionEvent.ACTION_UP:
                if (motionEvent.getPointerCount() == 1) {
                    isTouching = false;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMapLoaded() {
        // Once the map has loaded, hands the full coordinate list to the view's autoZoom again,
        // this time with false; drawMap makes the same call without that flag.
        mRouteMapView.autoZoom(latlngs,false);
    }

    @Override
    public void drawMap() {
        // Order: route line, then the static markers, then the car marker at point 0 and the speed
        // bubble for bean 0, and last the zoom over the whole route.
        drawLine();
        drawStartAndEndPoint();
        // latlngs.get(0) throws IndexOutOfBoundsException if no bean had a position, so drawMap
        // needs at least one positioned point.
        drawMarker(latlngs.get(0), true, defaultPointIcon);
        drawSpeedMarker(0);
        mRouteMapView.autoZoom(latlngs);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only the stop markers from drawStartAndEndPoint carry a bundle, so clicks on any other
        // marker fall through to the final return.
        Bundle bundle = marker.getExtraInfo();
        if (bundle != null) {
            //当前的marker就是上次点击的Marker就不应该在重新设置，直接返回
            if (currentMarkerBundle == null || currentMarkerBundle != bundle) {
                currentMarkerBundle = bundle;
                // This local index shadows the field; -1 is the fallback if the bundle lacks the
                // key.
                final int index = bundle.getInt(BUNDLE_INDEX, -1);
                if (index >= 0) {
                    CarRouteQueryResBean.TrackBean info = datas.get(index);
                    //仅处理停车点的click事件
                    if (info != null && info.stop) {
                        // lat and lng are strings parsed here. When outOfChina returns true, the
                        // geocoder is skipped and the stored address, or the unknown-location
                        // text, is shown.
                        if (!PositionUtils.outOfChina(Double.valueOf(info.lat), Double.valueOf(info.lng))) {
                            if (TextUtils.isEmpty(datas.get(index).address)) {
                                //先显示窗口，再反查地址
                                toShowMarkerWindow(datas.get(index));
                                // A new GeoCoder for each lookup; the reverse-geocode callback
                                // destroys it after use.
                                GeoCoder geoCoder = GeoCoder.newInstance();
                                geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                                    @Override
                                    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                                    }

                                    @Override
                                    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                                        PTLog.i("address " + reverseGeoCodeResult.getAddress());
                                        if (!TextUtils.isEmpty(reverseGeoCodeResult.getAddress())) {
                                            // Storing the address in the bean makes later clicks
                                            // on this stop take the else branch and skip
                                            // geocoding.
                                            datas.get(index).address = reverseGeoCodeResult.getAddress();
                                        }
                                        // Replaces the first window, which showed the
                                        // unknown-location text; if no address was found, that
                                        // text is shown again.
                                        toShowMarkerWindow(datas.get(index));
                                        geoCoder.destroy();
                                    }
                                });
                                geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                                        .location(info.getLatLng()));
                            } else {
                                toShowMarkerWindow(datas.get(index));
                            }
                        } else {
                            toShowMarkerWindow(info);
                        }
                    }
                }
            }
        }
        // true tells the map the click was handled.
        return true;
    }

    private void toShowMarkerWindow(CarRouteQueryResBean.TrackBean info) {
        // Builds a fresh window view on each call and hands it to the map view at the bean's own
        // coordinates.
        View infoView = LayoutInflater.from(mContext).inflate(R.layout.car_route_pause_window_layout, null);
        TextView timeTv = (TextView) infoView.findViewById(R.id.car_route_pause_time_tv);
        TextView posTv = (TextView) infoView.findViewById(R.id.car_route_pause_pos_tv);
        // Begin and end times are joined by a single space, with no label.
        timeTv.setText(info.beginTime + " " + info.endTime);
        if (TextUtils.isEmpty(info.address)) {
            posTv.setText(mContext.getResources()
                    .getString(R.string.car_route_detail_address,
                            mContext.getResources().getString(R.string.unknown_location)));
        } else {
            posTv.setText(mContext.getResources().getString(R.string.car_route_detail_address,
                    info.address));
        }
        ImageView carRoutePauseBtn = (ImageView) infoView.findViewById(R.id.car_route_pause_btn);
        carRoutePauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBaiduMap.hideInfoWindow();
                // Clearing this lets the same stop marker open its window again on the next click.
                currentMarkerBundle = null;
            }
        });
        mRouteMapView.showInfoWindow(infoView, info.getLatLng());
    }

    /**
     * 计算线上的点
     *
     */
    private List<CarRouteQueryResBean.TrackBean> calculatePoints(List<CarRouteQueryResBean.TrackBean> ds) {
        // Returns the beans with interpolated ones inserted after each source bean, and appends
        // each position to latlngs in the same order. This first loop only sums max(|dLat|,
        // |dLng|) over the segments for the log line below.
        double distanceLL = 0;
        //测试算法
        for (int ii = 0; ii < ds.size() - 2; ii++) {
            LatLng sp = ds.get(ii).getLatLng();
            LatLng ep = ds.get(ii + 1).getLatLng();
            if (sp != null && ep != null) {
                distanceLL += Math.max(Math.abs(sp.latitude - ep.latitude), Math.abs(sp.longitude - ep.longitude));
            }
        }
        PTLog.i("Distance " + distanceLL + " " + distanceDef);
        double interception;//截距
        double slope;//斜率
        LatLng startPoint;
        LatLng endPoint;
        LatLng childPoint;
        double xMoveDistance;
        List<CarRouteQueryResBean.TrackBean> resultBeans = new ArrayList<>();
        // Each pass adds the bean and its position, then fills the gap toward the next bean.
        for (int i = 0; i < ds.size(); i++) {
            CarRouteQueryResBean.TrackBean tempTB = ds.get(i);
            resultBeans.add(tempTB);
            startPoint = tempTB.getLatLng();
            // A bean without a position stays in the result, but it adds no coordinate and nothing
            // is interpolated from it.
            if (startPoint == null) continue;
            latlngs.add(startPoint);
            // The last bean has no successor to fill toward.
            if (i == ds.size() - 1) {
                break;
            }
            endPoint = ds.get(i + 1).getLatLng();
            //判断两个点是否在可以填充坐标值的范围；下一个点没有位置时不填充
            if (endPoint == null || Math.abs(startPoint.latitude - endPoint.latitude) < distanceDef
                    && Math.abs(startPoint.longitude - endPoint.longitude) < distanceDef) {
                // Example: points 0.0001 apart in both axes stay unfilled; points 0.0005 apart in
                // either axis get filled.
                continue;
            }
            //获取角度再完成赋值
            //方向
            int childAngle = (int) getAngle(startPoint, endPoint);
            // The slope is dLat / dLng, so the line is lat = slope * lng + interception, and each
            // latitude x maps to longitude (x - interception) / slope.
            slope = getSlope(startPoint, endPoint);
            //说明计算的方向
            boolean isReverse = (startPoint.latitude > endPoint.latitude) ? true : false;
            //截距 恒定值
            interception = getInterception(slope, startPoint);
            //纬度方向每步的移动距离
            if (isReverse) {
                // Heading to lower latitude, the step is positive and subtracting it lowers x;
                // heading north, it is negated, so x -= step raises x.
                xMoveDistance = getXMoveDistance(slope);
            } else {
                xMoveDistance = -1 * getXMoveDistance(slope);
            }
            //纬度相同时无法按纬度步进，不填充
            if (xMoveDistance == 0) {
                continue;
            }
            double x, y;
            // Worked example: from (30.0, 120.0) to (30.0006, 120.0008) the slope is 0.75, the
            // step is 0.0002 * 0.75 / 1.25 = 0.00012 and isReverse is false. x then runs 30.0,
            // 30.00012, 30.00024 and so on while it stays at or below 30.0006, with each point
            // 0.0002 further along the line. The first point equals the start position.
            for (x = startPoint.latitude; x > endPoint.latitude == isReverse; x -= xMoveDistance) {
                y = (x - interception) / slope;
                // When both ends share a longitude, the slope is the MAX_VALUE marker and only x
                // moves, so the longitude is held at the start's.
                if (slope == Double.MAX_VALUE) {
                    childPoint = new LatLng(x, startPoint.longitude);
                } else {
                    childPoint = new LatLng(x, y);
                }
                // Filled beans take the direction of the whole segment, the source bean's speed
                // and stop = false, so they get no pause marker.
                CarRouteQueryResBean.TrackBean tempBean = new CarRouteQueryResBean.TrackBean();
                tempBean.lat = childPoint.latitude + "";
                tempBean.lng = childPoint.longitude + "";
                tempBean.direct = childAngle + "";
                tempBean.speed = tempTB.speed;
                tempBean.stop = false;
                resultBeans.add(tempBean);
                latlngs.add(childPoint);
            }
        }
        return resultBeans;
    }

    private double getXMoveDistance(double slope) {
        // Returns the latitude part of a step of length distanceDef along the line, which is
        // |slope| / sqrt(1 + slope²) times distanceDef; for example, slope 0.75 gives 0.00012. A
        // slope of 0 gives 0, which calculatePoints treats as no fill.
        if (slope == Double.MAX_VALUE) {
            return distanceDef;
        }
        return Math.abs(distanceDef * slope / Math.sqrt(1 + slope * slope));
    }

    /**
     * 获得角度
     */
    private double getAngle(LatLng fromPoint, LatLng toPoint) {
        // Converts the segment to degrees as 90 or 270 minus atan(slope) in degrees, shifted 4
        // degrees by direction. Due north gives 0 and due south 180. A 45-degree north-east step
        // (dLat = dLng > 0) gives 90 - (45 + 4) = 41, and a due-east step gives 90 - (0 - 4) = 94.
        double seta, transAngle;
        double slope = getSlope(fromPoint, toPoint);
        if (slope == Double.MAX_VALUE) {
            if (toPoint.latitude > fromPoint.latitude) {
                return 0;
            } else {
                return 180;
            }
        }
        //斜率对应的夹角
        seta = Math.atan(slope);
        transAngle = 180 * seta / Math.PI;
        //浮动角度
        float dalte = 4.0f;
        // For dLat ≠ 0 the product has the sign of dLng, so this branch takes steps toward lower
        // longitude; with dLat = 0, both east and west go to the else branch.
        if ((toPoint.latitude - fromPoint.latitude) * slope < 0) {
            if (toPoint.latitude > fromPoint.latitude) {
                transAngle = transAngle - dalte;
            } else {
                transAngle = transAngle + dalte;
            }
            transAngle = 270 - transAngle;
        } else {
            if (toPoint.latitude > fromPoint.latitude) {
                transAngle = transAngle + dalte;
            } else {
                transAngle = transAngle - dalte;
            }
            transAngle = 90 - transAngle;
        }
        return transAngle;
    }

    /**
     * 计算点的截距
     */
    private double getInterception(double slope, LatLng point) {
        // Latitude where the line crosses longitude 0; for the MAX_VALUE slope, calculatePoints
        // does not use the longitude derived from it.
        double interception = point.latitude - point.longitude * slope;
        return interception;
    }

    private double getSlope(LatLng fromPoint, LatLng toPoint) {
        // Equal longitudes would divide by zero, so Double.MAX_VALUE marks that case, and
        // getXMoveDistance, getAngle and calculatePoints each check for it.
        if (toPoint.longitude == fromPoint.longitude) {
            return Double.MAX_VALUE;
        }
        double slope = ((toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude));
        return slope;
    }

    /**
     * 按照速度启动动画
     */
    public void startAnim(int speed, final IndexInterface indexInterface) {
        // The period is (10 - speed) * 40 ms, and 40 ms when speed is 10: speed 5 ticks every 200
        // ms, and speed 9 every 40 ms. A speed above 10 gives a negative period, which
        // Timer.schedule rejects with IllegalArgumentException.
        int ms = 10 - speed == 0 ? 1 : 10 - speed;
        // Cancelling first keeps a single timer running.
        if (animTimer != null) {
            animTimer.cancel();
        }
        animTimer = new Timer();
        animTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer thread, so the callback must move any UI work to the main
                // thread itself. index is not reset here, so a start after pauseAnim resumes where
                // it stopped.
                if (index < latlngs.size()) {
                    indexInterface.callBack(index, false);
                    index++;
                } else {
                    // After this finishing call, the timer cancels itself.
                    indexInterface.callBack(index, true);
                    animTimer.cancel();
                }
            }
        }, ms * ANIM_DISTENCE_TIME, ms * ANIM_DISTENCE_TIME);
    }

    /**
     * 暂停动画
     */
    public void pauseAnim() {
        // index is kept, so the next startAnim continues from the same point.
        if (animTimer != null) {
            animTimer.cancel();
        }
    }

    /**
     * 停止动画
     */
    public void stopAnim() {
        // index returns to 0 only if startAnim has run at least once.
        if (animTimer != null) {
            animTimer.cancel();
            index = 0;
        }
    }

    private Marker drawMarker(LatLng point, boolean unique, BitmapDescriptor icon) {
        return drawMarker(point, unique, icon, 0);
    }

    /**
     * With unique true, the first call creates the car marker; later calls only move it, ignore
     * icon, and rotate it when rotate is non-zero, so 0 keeps the previous angle. With unique
     * false, each call adds a new marker. A null point draws nothing and returns null.
     */
    public Marker drawMarker(LatLng point, boolean unique, BitmapDescriptor icon, float rotate) {
        Marker marker = null;
        if (point != null) {
            //如果是唯一画标，就必须判断是否曾经画过
            if (unique) {
                if (uniqueMarker == null) {
                    MarkerOptions ooD = new MarkerOptions().position(point)
                            .icon(icon).zIndex(0).anchor(0.5f, 0.5f);
                    if (rotate != 0) ooD.rotate(rotate);
                    //添加生长动画
                    ooD.animateType(MarkerOptions.MarkerAnimateType.grow);
                    marker = (Marker) mBaiduMap.addOverlay(ooD);
                    uniqueMarker = marker;
                } else {
                    if (rotate != 0) uniqueMarker.setRotate(rotate);
                    uniqueMarker.setPosition(point);
                    marker = uniqueMarker;
                }
            } else {
                MarkerOptions ooD = new MarkerOptions().position(point)
                        .icon(icon).zIndex(0).anchor(0.5f, 0.5f);
                if (rotate != 0) ooD.rotate(rotate);
                //添加生长动画
                ooD.animateType(MarkerOptions.MarkerAnimateType.grow);
                marker = (Marker) mBaiduMap.addOverlay(ooD);
            }
        }
        return marker;
    }

    /**
     * 绘制速度气泡
     */
    private void drawSpeedMarker(int l) {
        // Out-of-range l is ignored; the bubble is created on the first call and moved on later
        // ones.
        if (l < 0 || l >= datas.size()) return;
        CarRouteQueryResBean.TrackBean tb = datas.get(l);
        if (uniqueSpeedMarker == null) {
            uniqueSpeedIcon = createTextView(tb);
            MarkerOptions ooD = new MarkerOptions().position(latlngs.get(l))
                    .icon(uniqueSpeedIcon).zIndex(0);
            //添加生长动画
            ooD.animateType(MarkerOptions.MarkerAnimateType.grow);
            uniqueSpeedMarker = (Marker) mBaiduMap.addOverlay(ooD);
            uniqueSpeedMarker.setTitle(tb.speed);
        } else {
            String speed = uniqueSpeedMarker.getTitle();
            // The title holds the last speed shown; the bitmap is rebuilt only when the speed text
            // changes, an empty one included.
            if (!TextUtils.equals(speed, tb.speed)) {
                uniqueSpeedIcon = createTextView(tb);
                uniqueSpeedMarker.setIcon(uniqueSpeedIcon);
                uniqueSpeedMarker.setTitle(tb.speed);
            }
            uniqueSpeedMarker.setPosition(latlngs.get(l));
        }
    }

    private BitmapDescriptor createTextView(CarRouteQueryResBean.TrackBean tb) {
        // Renders the speed text on a styled off-screen TextView, which
        // BitmapDescriptorFactory.fromView snapshots into a descriptor.
        carRouteSpeedTextView = new TextView(mContext);
        carRouteSpeedTextView.setTextColor(mContext.getResources().getColor(R.color.normal_text_color));
        carRouteSpeedTextView.setText(mContext.getString(R.string.car_route_detail_speed,tb.speed));
        carRouteSpeedTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        carRouteSpeedTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mContext.getResources().getInteger(R.integer.map_window_mark_title));
        carRouteSpeedTextView.setBackgroundResource(R.drawable.route_map_speed_icon);
        return BitmapDescriptorFactory.fromView(carRouteSpeedTextView);
    }

    private void drawLine() {
        // A polyline needs at least two points; with fewer, no route is drawn.
        if (latlngs != null && latlngs.size() > 1) {
            // 添加一条虚拟路线覆盖物
            PolylineOptions ooPolyline = new PolylineOptions()
                    .width(PAINT_WIDTH)
                    .color(mContext.getResources()
                            .getColor(R.color.normal_text_color_blue))
                    .customTexture(customTexture).dottedLine(true)
                    .points(latlngs);
            mBaiduMap.addOverlay(ooPolyline);
        }
    }

    private void drawStartAndEndPoint() {
        // Index 0 gets the start marker and the last index the end marker. Any other index whose
        // bean in datas has stop set gets a pause marker tagged with that index. A one-point route
        // gets only the start marker.
        for (int i = 0; i < latlngs.size(); i++) {
            if (i == 0 && latlngs.get(i) != null) {
                drawMarker(latlngs.get(i), false, startPointIcon);
            } else {
                //判断停都点可以做为item
                if (datas.size() > i) {
                    CarRouteQueryResBean.TrackBean tempTrack = datas.get(i);
                    // Only stop points get a pause marker. Its bundle's BUNDLE_INDEX is read back in
                    // onMarkerClick.
                    if (tempTrack.stop) {
                        Marker pauseIcon = drawMarker(latlngs.get(i), false, pausePointIcon);
                        Bundle bundle = new Bundle();
                        bundle.putInt(BUNDLE_INDEX, i);
                        pauseIcon.setExtraInfo(bundle);
                    }
                }
                // This is checked after the stop test, so a final stop point gets both a pause
                // marker and an end marker.
                if (i == latlngs.size() - 1 && latlngs.get(latlngs.size() - 1) != null) {
                    drawMarker(latlngs.get(latlngs.size() - 1), false, endPointIcon);
                }
            }
        }
    }

    public void setPositionMove(boolean dire) {
        // dire true steps forward and false steps back; at either end nothing is redrawn. The car
        // keeps its last rotation, because the three-argument drawMarker passes rotate 0.
        if (dire && index < latlngs.size() - 1) {
            index++;
        } else if (!dire && index > 0) {
            index--;
        } else {
            return;
        }
        drawMarker(latlngs.get(index), true, defaultPointIcon);
        mRouteMapView.moveToCenter(latlngs.get(index));
    }

    /**
     * 按照开头index画目标点
     */
    public void drawTargetPointMarker() {
        drawTargetPointMarker(0);
    }

    /**
     * 画目标点
     */
    public void drawTargetPointMarker(int index) {
        if (index >= 0 && index < (latlngs.size())) {
            drawMarker(latlngs.get(index), true, defaultPointIcon, datas.get(index).getDirect());
        }
    }

    /**
     * 画目标点，并且移动到地图中央
     */
    public void drawTargetPointMarkerCenter(int index) {
        // Per-step redraw for replay: moves and rotates the car and updates the speed bubble.
        // Unless isTouching is set, it also recenters over 300 ms with the map turned back to
        // mapRotateDefault.
        if (index >= 0 && index < (latlngs.size())) {
            drawMarker(latlngs.get(index), true, defaultPointIcon, datas.get(index).getDirect());
            drawSpeedMarker(index);
            if (!isTouching) {
                moveCenterAndRotate(index, mapRotateDefault, MAP_MOVE_CENTER_DURING_SHORT);
            }
        }
    }

    /**
     * 移动地图中心
     */
    public void moveCenter(int index, int during) {
        // There is no range check here, so index must lie within latlngs.
        mRouteMapView.moveToCenter(latlngs.get(index), during);
    }

    public void moveCenterAndRotate(int index, float rotate, int during) {
        // As in moveCenter, index must lie within latlngs.
        mRouteMapView.moveCenterAndRotate(latlngs.get(index), rotate, during);
    }

    /**
     * 停止动画并释放图标资源
     */
    @Override
    public void release() {
        // Recycled descriptors cannot be drawn again, so no draw call should follow this.
        if (animTimer != null) {
            animTimer.cancel();
        }
        defaultPointIcon.recycle();
        startPointIcon.recycle();
        endPointIcon.recycle();
        pausePointIcon.recycle();
        customTexture.recycle();
        if (uniqueSpeedIcon != null) {
            uniqueSpeedIcon.recycle();
        }
    }

    /**
     * Receives each replay step from startAnim on the Timer thread; isFinished is true only on the
     * last call, whose index equals latlngs.size().
     */
    public interface IndexInterface {
        void callBack(int index, boolean isFinished);
    }
}
