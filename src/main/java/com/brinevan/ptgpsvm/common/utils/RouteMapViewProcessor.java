/*
 * Expands a vehicle's track points into a denser route on a Baidu map, then draws it as a textured
 * line with start, end and stop markers, one car marker and one speed label. The constructor
 * interpolates the points once, filling datas and latlngs together so one index addresses the same
 * point in both. onInited must run before drawMap or any drawing method, since it supplies the
 * BaiduMap they use. Playback moves a shared index through latlngs, either by a Timer in startAnim
 * or by setPositionMove and the drawTargetPointMarker methods. release cancels the timer and
 * recycles the icons.
 */
package com.brinevan.ptgpsvm.common.utils;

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
import com.baidu.mapapi.map.OverlayOptions;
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
import com.brinevan.ptgpsvm.widget.CustomMapView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 轨迹画线共通处理
 */
public class RouteMapViewProcessor implements MapViewProcessorInterface,
        BaiduMap.OnMapTouchListener,
        BaiduMap.OnMarkerClickListener, BaiduMap.OnMapLoadedCallback {

    /**
     * Bundle key that drawStartAndEndPoint writes on each stop marker and onMarkerClick reads back
     * to find that stop's bean in datas.
     */
    private final String BUNDLE_INDEX = "index";
    // 线的宽度
    private int PAINT_WIDTH = 15;
    /**
     * Map rotation read in onInited; drawTargetPointMarkerCenter turns the map back to it while
     * following the car.
     */
    private float mapRotateDefault = 0;

    private CustomMapView mRouteMapView;
    private BaiduMap mBaiduMap;

    private Context mContext;

    /**
     * Beans produced by calculatePoints; entry i describes latlngs entry i, and generated entries
     * carry the preceding input point's speed and the computed heading.
     */
    private List<CarRouteQueryResBean.TrackBean> datas;

    // 绘制点的数据
    private ArrayList<LatLng> latlngs;

    /**
     * Counts beans after interpolation, which adds generated points and drops points whose segment
     * had a null coordinate, so it can differ from the input size.
     */
    public int getDataSize() {
        return datas.size();
    }

    public RouteMapViewProcessor(Context context, List<CarRouteQueryResBean.TrackBean> ds) {
        mContext = context;
        // Must exist before calculatePoints runs, because that method appends the drawable
        // coordinates here while it builds the returned bean list.
        latlngs = new ArrayList<>();
        // 重新计算坐标点
        List<CarRouteQueryResBean.TrackBean> tempDs = calculatePoints(ds);
        PTLog.i("tb size : " + ds.size() + " " + tempDs.size());
        datas = tempDs;
    }

    /**
     * Like setPoints, adds a coordinate to latlngs without a matching bean in datas.
     */
    public void addPoint(LatLng point) {
        latlngs.add(point);
    }

    /**
     * Appends to latlngs only, so callers that index both lists must stay below getDataSize(). The
     * constructor always creates latlngs, so the null branch is not reached after construction.
     */
    public void setPoints(ArrayList<LatLng> points) {
        if (latlngs == null) {
            latlngs = points;
        } else {
            for (LatLng temp : points) {
                latlngs.add(temp);
            }
        }
    }

    @Override
    public void onInited(CustomMapView mapView) {
        this.mRouteMapView = mapView;
        mBaiduMap = mapView.getBaiduMapView();
        // Read before any drawing so that later follow moves can restore this rotation.
        mapRotateDefault = mBaiduMap.getMapStatus().rotate;
        PTLog.i("rotate " + mapRotateDefault);
        // onMapLoaded is empty, so nothing is drawn until drawMap is called explicitly.
        mBaiduMap.setOnMarkerClickListener(this);
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.setOnMapTouchListener(this);
    }

    /**
     * Set while a finger is on the map; drawTargetPointMarkerCenter skips recentering then, so
     * playback does not move the map during a gesture.
     */
    private boolean isTouching = false;

    @Override
    public void onTouch(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                break;
            case MotionEvent.ACTION_UP:
                if (motionEvent.getPointerCount() == 1) {
                    isTouching = false;
                }
                break;
        }
    }

    @Override
    public void onMapLoaded() {
    }

    @Override
    public void drawMap() {
        // 画一条线
        drawLine();
        // 画起点和终点
        drawStartAndEndPoint();
        // 画出车辆图标
        drawMarker(latlngs.get(0), true, defaultPointIcon);
        // 画出速度图标
        drawSpeedMarker(0);
        // 自动缩放
        mRouteMapView.autoZoom(latlngs);
    }

    /**
     * Bundle of the marker whose window is open. It is compared by reference, so a second click on
     * the same marker does nothing until the close button clears it.
     */
    private Bundle currentMarkerBundle;

    @Override
    public boolean onMarkerClick(Marker marker) {
        final Bundle bundle = marker.getExtraInfo();
        // The speed marker's bundle has no index key, so getInt yields -1 and no window opens,
        // though that bundle still becomes currentMarkerBundle.
        if (bundle != null && (currentMarkerBundle == null || currentMarkerBundle != bundle)) {
            currentMarkerBundle = bundle;
            final int index = bundle.getInt(BUNDLE_INDEX, -1);
            if (index >= 0) {
                CarRouteQueryResBean.TrackBean info = datas.get(index);
                if (info != null) {
                    // When PositionUtils.outOfChina is true, the window opens without any lookup.
                    // Otherwise a missing address is looked up by reverse geocoding.
                    if (PositionUtils.outOfChina(Double.valueOf(info.lat), Double.valueOf(info.lng))) {
                        toShowMarkerWindow(info);
                    } else {
                        if (TextUtils.isEmpty(datas.get(index).address)) {
                            // The window opens at once with the unknown-location text and is
                            // rebuilt when the lookup returns.
                            toShowMarkerWindow(datas.get(index));
                            GeoCoder mSearch = GeoCoder.newInstance();
                            OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
                                public void onGetGeoCodeResult(GeoCodeResult result) {
                                }

                                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                                    PTLog.i("address " + result.getAddress());
                                    if (!TextUtils.isEmpty(result.getAddress())) {
                                        // Caching the address on the bean sends later clicks on
                                        // this stop to the else branch, which skips the lookup. An
                                        // empty result leaves the unknown text.
                                        datas.get(index).address = result.getAddress();
                                    }
                                    toShowMarkerWindow(datas.get(index));
                                    // Each click creates its own GeoCoder, which is destroyed here
                                    // once its single result arrives.
                                    mSearch.destroy();
                                }
                            };
                            mSearch.setOnGetGeoCodeResultListener(listener);

                            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(info.getLatLng()));
                        } else {
                            toShowMarkerWindow(datas.get(index));
                        }
                    }
                }
            }
        }
        // Returning true marks every click as handled, ignored ones included.
        return true;
    }

    /**
     * Builds the stop window: the time field joins beginTime and endTime with a space, and the
     * address falls back to the unknown-location string inside the same format.
     */
    private void toShowMarkerWindow(CarRouteQueryResBean.TrackBean info) {
        View infoView = LayoutInflater.from(mContext).inflate(R.layout.car_route_pause_window_layout, null);
        TextView timeTv = (TextView) infoView.findViewById(R.id.car_route_pause_time_tv);
        TextView posTv = (TextView) infoView.findViewById(R.id.car_route_pause_pos_tv);
        timeTv.setText(info.beginTime + " " + info.endTime);
        if (TextUtils.isEmpty(info.address)){
            posTv.setText(mContext.getResources().getString(R.string.car_route_detail_address, mContext.getResources().getString(R.string.unknown_location)));
        }else{
            posTv.setText(mContext.getResources().getString(R.string.car_route_detail_address, info.address));
        }

        ImageView carRoutePauseBtn = (ImageView) infoView.findViewById(R.id.car_route_pause_btn);
        carRoutePauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the bundle lets the same stop marker open its window again.
                mBaiduMap.hideInfoWindow();
                currentMarkerBundle = null;
            }
        });
        mRouteMapView.showInfoWindow(infoView, info.getLatLng());
    }

    /**
     * Duration budget for startAnim; dividing it by interval and then by the point count gives the
     * tick period in milliseconds.
     */
    private final int ANIM_DISTENCE_TIME = 200000;

    /**
     * 重新计算的点集合
     *
     * @param ds
     * @return
     */
    private List<CarRouteQueryResBean.TrackBean> calculatePoints(List<CarRouteQueryResBean.TrackBean> ds) {
        // 如果点太密,即前后两个点之间差距能小于distanceDef,那么不处理
        double distanceLL = 0;
        // With fewer than two input points neither loop runs, so datas and latlngs stay empty.
        for (int ii = 0; ii < ds.size() - 1; ii++) {
            // For each consecutive pair with both coordinates present, adds the larger of the
            // latitude and longitude differences, giving a rough route length in degrees.
            LatLng sp = ds.get(ii).getLatLng();
            LatLng ep = ds.get(ii + 1).getLatLng();
            if (sp != null && ep != null) {
                distanceLL += Math.max(Math.abs(sp.latitude - ep.latitude), Math.abs(sp.longitude - ep.longitude));
            }
        }

        // distanceDef spreads that length over the points left after the inputs within the
        // hisPointCount budget. With a positive divisor it stays at least its 0.0002 initial
        // value; for example, length 0.7 over 101 points gives 0.7/1399 ≈ 0.0005. With more inputs
        // than the budget, the divisor is negative and 0.0002 stays.
        PTLog.i("Distance " + distanceLL + " " + distanceDef + " " + (distanceLL) / hisPointCount);
        // 设置两点距离间隔,假设点数不超过hisPointCount个
        distanceDef = Math.max((distanceLL) / (hisPointCount - ds.size()), distanceDef);

        // Every add below goes to resultBeans and latlngs together, which keeps the two lists
        // index-aligned.
        List<CarRouteQueryResBean.TrackBean> resultBeans = new ArrayList<>();
        for (int i = 0; i < ds.size() - 1; i++) {
            CarRouteQueryResBean.TrackBean tempTB = ds.get(i);
            LatLng startPoint = tempTB.getLatLng();
            LatLng endPoint = ds.get(i + 1).getLatLng();
            // A pair with a missing coordinate drops its start point from both lists. The last
            // input point is added only through the final pair, at i == ds.size() - 2.
            if (startPoint == null || endPoint == null) {
                continue;
            }
            resultBeans.add(tempTB);
            latlngs.add(startPoint);
            // 如果两点坐标小于设定的最小值,就不做处理
            if (Math.abs(startPoint.latitude - endPoint.latitude) < distanceDef
                    && Math.abs(startPoint.longitude - endPoint.longitude) < distanceDef) {
                // Pairs closer than distanceDef on both axes keep only their start point.
                continue;
            }
            // 角度
            int childAngle = (int) getAngle(startPoint, endPoint);
            // 斜率
            double slope = getSlope(startPoint, endPoint);
            // isReverse marks a southward segment; it picks the sign of the step and the loop's
            // stop test.
            boolean isReverse;
            // 是否逆向
            if (startPoint.latitude > endPoint.latitude) {
                isReverse = true;
            } else {
                isReverse = false;
            }
            // 截距
            double intercept = getInterception(slope, startPoint);
            PTLog.i("intercept " + intercept + " " + slope + " " + startPoint);
            // 增量
            double xMoveDistance;
            // getXMoveDistance is non-negative. It is negated for northward segments because the
            // loop subtracts it, so j rises toward the end latitude.
            if (isReverse) {
                xMoveDistance = getXMoveDistance(slope);
            } else {
                xMoveDistance = -1 * getXMoveDistance(slope);
            }
            // 以纬度为基准点；纬度相同时无法按纬度步进，不填充
            for (double j = startPoint.latitude; xMoveDistance != 0 && (isReverse ? j > endPoint.latitude : j <= endPoint.latitude); j -= xMoveDistance) {
                // Starting at the start latitude, each generated point lies on lat = slope·lng +
                // intercept, so its longitude is solved from its latitude; a vertical segment
                // keeps the start longitude. Example: (30.000, 120.000) to (30.001, 120.001) with
                // distanceDef 0.0002 gives slope 1, intercept -90 and step ≈ 0.000141. That yields
                // about eight points, at latitudes 30.0000, 30.000141 and so on up to ≈30.00099.
                LatLng latLng;
                if (slope == Double.MAX_VALUE) {
                    latLng = new LatLng(j, startPoint.longitude);
                } else {
                    // 求得经度点
                    latLng = new LatLng(j, (j - intercept) / slope);
                }
                PTLog.i("LatLng " + latLng.toString());
                // 构建中间的点
                CarRouteQueryResBean.TrackBean tempBean = new CarRouteQueryResBean.TrackBean();
                tempBean.lat = latLng.latitude + "";
                tempBean.lng = latLng.longitude + "";
                // Generated points take the segment heading from getAngle, truncated to whole
                // degrees, plus the start bean's speed; stop is false, so no pause marker is drawn
                // for them.
                tempBean.direct = childAngle + "";
                tempBean.speed = tempTB.speed;
                tempBean.stop = false;
                // 在结果集中添加数据
                resultBeans.add(tempBean);
                latlngs.add(latLng);
            }
            // Only the final pair appends its end point, which is the last input point.
            if (i == ds.size() - 2) {
                resultBeans.add(ds.get(i + 1));
                latlngs.add(endPoint);
            }
        }
        return resultBeans;
    }

    /**
     * Minimum interpolation step in degrees; calculatePoints may raise it for the route.
     */
    private double distanceDef = 0.0002;

    /**
     * 获得X增量
     *
     * @param slope
     * @return
     */
    private double getXMoveDistance(double slope) {
        // Returns the latitude part of a step of length distanceDef along the segment,
        // |d·m|/√(1+m²), so slope 1 gives 0.0002/√2 ≈ 0.000141. A vertical segment steps the full
        // distanceDef, and slope 0 gives 0, which the fill loop treats as no fill.
        if (slope == Double.MAX_VALUE) {
            return distanceDef;
        } else {
            return Math.abs((distanceDef * slope) / Math.sqrt(1 + (slope * slope)));
        }
    }

    /**
     * 获得两点之间的角度
     *
     * @param fromPoint 起始点
     * @param toPoint   假象点
     * @return 角度
     */
    private double getAngle(LatLng fromPoint, LatLng toPoint) {
        // Returns a heading in degrees clockwise from north: straight north is 0 and straight
        // south is 180. Otherwise atan of the slope is converted, with 180 added when latitude
        // change times slope is negative, meaning a segment with a latitude change runs west.
        // Northeast at slope 1 gives 90 − 45 = 45; southwest at slope 1 gives 270 − 45 = 225.
        double slope = getSlope(fromPoint, toPoint);
        if (slope == Double.MAX_VALUE) {
            return toPoint.latitude > fromPoint.latitude ? 0 : 180;
        } else {
            double radian = Math.atan(slope);
            double angle = 180 * radian / Math.PI;
            if ((toPoint.latitude - fromPoint.latitude) * slope < 0) {
                angle = 270 - angle;
            } else {
                angle = 90 - angle;
            }
            PTLog.i("getAngle " + angle + " " + (360 - angle));
            return angle;
        }
    }

    /**
     * 获得截距
     *
     * @param slope 斜率
     * @param point 点
     * @return 截距
     */
    private double getInterception(double slope, LatLng point) {
        // Intercept b of lat = slope·lng + b through the point; calculatePoints does not use it
        // for vertical segments, where slope is Double.MAX_VALUE.
        double interception = point.latitude - point.longitude * slope;
        return interception;
    }

    /**
     * 获得斜率
     *
     * @param fromPoint 起始点
     * @param toPoint   假象点
     * @return slope
     */
    private double getSlope(LatLng fromPoint, LatLng toPoint) {
        // Latitude change per longitude change. Equal longitudes return Double.MAX_VALUE as a
        // vertical flag, which getAngle, getXMoveDistance and the fill loop test by equality.
        if (toPoint.longitude == fromPoint.longitude) {
            return Double.MAX_VALUE;
        } else {
            return (toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude);
        }
    }

    /**
     * Playback position in latlngs, shared by the timer thread, setPositionMove and the
     * drawTargetPointMarker methods; pausing or reaching the end does not reset it.
     */
    private int index = 0;

    private Timer animTimer;

    /**
     * The period uses integer division, so a full run lasts about 200000/interval ms whatever the
     * point count: interval 10 with 500 points gives 40 ms ticks over 20 s. When 200000/interval
     * is below the point count, the period is 0 and Timer.schedule throws. Interval 0 or an empty
     * route divides by zero.
     */
    public void startAnim(final int interval, final IndexInterface indexInterface) {
        if (animTimer != null) {
            animTimer.cancel();
        }
        // A cancelled Timer cannot schedule again, so each start creates one. Because index is
        // kept, playback after pauseAnim resumes where it stopped.
        animTimer = new Timer();
        animTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (index < latlngs.size()) {
                    // Callbacks run on the Timer's thread, not the main thread.
                    indexInterface.callBack(index, false);
                    index++;
                } else {
                    // The end call passes index equal to latlngs.size(), one past the last point.
                    // Since index stays there, a later startAnim ends on its first tick unless
                    // stopAnim or drawTargetPointMarker resets it.
                    indexInterface.callBack(index, true);
                    animTimer.cancel();
                }
                PTLog.i("interval " + index + " " + interval + " " +
                        latlngs.size() + " " + (ANIM_DISTENCE_TIME / interval / latlngs.size()));
            }
        }, ANIM_DISTENCE_TIME / interval / latlngs.size(), ANIM_DISTENCE_TIME / interval / latlngs.size());
    }

    public void pauseAnim() {
        if (animTimer != null) {
            animTimer.cancel();
        }
    }

    /**
     * Unlike pauseAnim, this rewinds index to 0, but only once a timer has been started.
     */
    public void stopAnim() {
        if (animTimer != null) {
            animTimer.cancel();
            index = 0;
        }
    }

    public interface IndexInterface {
        void callBack(int index, boolean isEnd);
    }

    private final int TOUCH_DELY_SECONDS = 2000;
    /**
     * Duration passed to moveCenterAndRotate when drawTargetPointMarkerCenter follows the car.
     */
    private int MAP_MOVE_CENTER_DURING_SHORT = 300;
    private int MAP_MOVE_CENTER_DURING_MIDDLE = 500;
    private int MAP_MOVE_CENTER_DURING_LONG = 1000;

    private Marker drawMarker(LatLng point, boolean unique, BitmapDescriptor icon) {
        return drawMarker(point, unique, icon, 0);
    }

    private Marker uniqueMarker;

    /**
     * With unique set, it keeps one car marker: the first call adds it centred on the point with a
     * grow animation, and later calls only move it. A rotate of 0 is never applied, so a heading
     * of exactly 0 keeps the previous rotation. Without unique, each call adds a new overlay; a
     * null point returns null.
     */
    private Marker drawMarker(LatLng point, boolean unique, BitmapDescriptor icon, float rotate) {
        Marker marker = null;
        if (point != null) {
            MarkerOptions ooD;
            if (unique) {
                // 唯一
                if (uniqueMarker == null) {
                    ooD = new MarkerOptions().position(point).icon(icon).zIndex(0).anchor(0.5f, 0.5f);
                    if (rotate != 0) {
                        ooD.rotate(rotate);
                    }
                    // 动画
                    ooD.animateType(MarkerOptions.MarkerAnimateType.grow);
                    marker = (Marker) (mBaiduMap.addOverlay(ooD));
                    uniqueMarker = marker;
                } else {
                    if (rotate != 0) {
                        uniqueMarker.setRotate(rotate);
                    }
                    uniqueMarker.setPosition(point);
                    marker = uniqueMarker;
                }
            } else {
                ooD = new MarkerOptions().position(point).icon(icon).zIndex(0).period(10);
                // 动画
                ooD.animateType(MarkerOptions.MarkerAnimateType.grow);
                marker = (Marker) (mBaiduMap.addOverlay(ooD));
            }
        }
        return marker;
    }

    /**
     * Point budget that calculatePoints uses to size distanceDef, so the interpolated route stays
     * roughly within this count.
     */
    private static final int hisPointCount = 1500;
    private TextView carRouteSpeedTextView;
    private BitmapDescriptor uniqueSpeedIcon;
    private Marker uniqueSpeedMarker;

    /**
     * Renders the speed text to a bitmap through a new TextView on each call and keeps a single
     * speed marker. The icon is swapped only when the speed differs from the one stored in the
     * marker's extra info; otherwise the marker just moves.
     */
    private void drawSpeedMarker(int position) {
        if (position < 0 || position >= datas.size()) {
            return;
        }

        CarRouteQueryResBean.TrackBean tb = datas.get(position);
        carRouteSpeedTextView = new TextView(mContext);
        carRouteSpeedTextView.setTextColor(mContext.getResources().getColor(R.color.normal_text_color));
        carRouteSpeedTextView.setText(mContext.getString(R.string.car_route_detail_speed, tb.speed));
        carRouteSpeedTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        carRouteSpeedTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_DIP,
                mContext.getResources().getInteger(R.integer.map_window_mark_title));
        carRouteSpeedTextView.setBackgroundResource(R.drawable.route_map_speed_icon);

        uniqueSpeedIcon = BitmapDescriptorFactory.fromView(carRouteSpeedTextView);
        Bundle speedBundle = new Bundle();
        speedBundle.putString("speed", tb.speed);

        // 唯一
        if (uniqueSpeedMarker == null) {
            MarkerOptions ooD = new MarkerOptions().position(latlngs.get(position)).icon(uniqueSpeedIcon).zIndex(0);
            // 动画
            ooD.animateType(MarkerOptions.MarkerAnimateType.grow);
            uniqueSpeedMarker = (Marker) (mBaiduMap.addOverlay(ooD));
            uniqueSpeedMarker.setExtraInfo(speedBundle);
        } else {
            String speed = uniqueSpeedMarker.getExtraInfo().getString("speed");
            if (!TextUtils.equals(speed, tb.speed)) {
                uniqueSpeedMarker.setIcon(uniqueSpeedIcon);
                uniqueSpeedMarker.setExtraInfo(speedBundle);
            }
            uniqueSpeedMarker.setPosition(latlngs.get(position));
        }
    }

    /**
     * These descriptors load when the object is constructed and are recycled in release.
     */
    private BitmapDescriptor customTexture = BitmapDescriptorFactory.fromAsset("icon_road_blue_arrow.png");

    private BitmapDescriptor startPointIcon = BitmapDescriptorFactory.fromResource(R.mipmap.car_route_start_point);
    private BitmapDescriptor endPointIcon = BitmapDescriptorFactory.fromResource(R.mipmap.car_route_end_point);
    private BitmapDescriptor pausePointIcon = BitmapDescriptorFactory.fromResource(R.mipmap.car_route_pause_point);
    private BitmapDescriptor defaultPointIcon = BitmapDescriptorFactory.fromResource(R.mipmap.car_icon);

    /**
     * 画一条线
     */
    private void drawLine() {
        // A polyline needs at least two points, so a one-point route gets markers but no line.
        if (latlngs != null && latlngs.size() > 1) {
            OverlayOptions ooPolyline = new PolylineOptions().width(PAINT_WIDTH)
                    .color(mContext.getResources().getColor(R.color.normal_text_color_blue))
                    .customTexture(customTexture)
                    .dottedLine(true)
                    .points(latlngs);
            mBaiduMap.addOverlay(ooPolyline);
        }
    }

    /**
     * 画出起点和终点
     */
    private void drawStartAndEndPoint() {
        // Index 0 gets the start icon. Stop beans get a pause icon tagged with their index for
        // onMarkerClick, and the last index gets the end icon; a one-point route shows only the
        // start icon. Only input beans can be stops, because generated beans have stop false.
        for (int i = 0; i < latlngs.size(); i++) {
            if (i == 0 && latlngs.get(i) != null) {
                drawMarker(latlngs.get(i), false, startPointIcon);
            } else {
                if (datas.size() > i) {
                    CarRouteQueryResBean.TrackBean tempTrack = datas.get(i);
                    if (tempTrack.stop) {
                        Marker pauseIcon = drawMarker(latlngs.get(i), false, pausePointIcon);
                        Bundle bundle = new Bundle();
                        bundle.putInt(BUNDLE_INDEX, i);
                        pauseIcon.setExtraInfo(bundle);
                    }
                }
                if (i == latlngs.size() - 1 && latlngs.get(latlngs.size() - 1) != null) {
                    drawMarker(latlngs.get(latlngs.size() - 1), false, endPointIcon);
                }
            }
        }
    }

    /**
     * 位置移动一个点
     *
     * @param dire true:向前,false:向后
     */
    public void setPositionMove(boolean dire) {
        // Steps within [0, latlngs.size() − 1], and at either end nothing is redrawn. The car is
        // redrawn with rotate 0, which keeps its previous rotation.
        if (dire && index < latlngs.size() - 1) {
            index++;
        } else if (!dire && index > 0) {
            index--;
        } else {
            return;
        }

        // 绘制车标
        drawMarker(latlngs.get(index), true, defaultPointIcon);
        // 地图中心移动
        mRouteMapView.moveToCenter(latlngs.get(index));
    }

    /**
     * 启动时,绘制车标位置
     */
    public void drawTargetPointMarker() {
        drawTargetPointMarker(0);
    }

    public void drawTargetPointMarker(int index) {
        // index is stored before the range check, so an out-of-range value still changes the
        // playback position.
        this.index = index;
        if (index < 0 || index >= latlngs.size()) {
            return;
        }
        // 绘制车标
        drawMarker(latlngs.get(index), true, defaultPointIcon, datas.get(index).getDirect());
    }

    public void drawTargetPointMarkerCenter(int index) {
        this.index = index;
        if (index < 0 || index >= latlngs.size()) {
            return;
        }
        // 绘制车标
        drawMarker(latlngs.get(index), true, defaultPointIcon, datas.get(index).getDirect());
        // Unlike drawTargetPointMarker, this also moves the speed label. Unless a touch is in
        // progress, it recentres the map and turns it back to the rotation read in onInited.
        drawSpeedMarker(index);
        PTLog.i("directorLog: " + datas.get(index).direct + " " + datas.get(index).getDirect());
        if (!isTouching) {
            moveCenterAndRotate(index, mapRotateDefault, MAP_MOVE_CENTER_DURING_SHORT);
        }
    }

    /**
     * Neither move method checks its index, so it must be valid for latlngs.
     */
    public void moveCenter(int index, int during) {
        mRouteMapView.moveToCenter(latlngs.get(index), during);
    }

    public void moveCenterAndRotate(int index, float rotate, int during) {
        mRouteMapView.moveCenterAndRotate(latlngs.get(index), rotate, during);
    }

    /**
     * Cancels playback and recycles every icon field. The fields are not reloaded, so drawing
     * after release would use recycled descriptors. The speed icon stays null if drawSpeedMarker
     * never built one.
     */
    @Override
    public void release() {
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

}
