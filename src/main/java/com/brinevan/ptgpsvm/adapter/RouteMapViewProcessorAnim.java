/*
 * Plays back a recorded vehicle track on a Baidu map by moving one car marker and one speed label
 * along the track, one segment per animation cycle. The constructor turns the track beans into a
 * point list and stores each segment's heading. onInited must run before drawMap or startAnim,
 * because it sets the map fields they use. startAnim drives a repeating ValueAnimator whose
 * listeners share `index`, `startLat`, `endLat` and `mAnimIsEnd`, and they report progress through
 * IndexInterface. Touch state stops the map from recentering on the car, and clicks on stop
 * markers open an info window that may fill in an address by reverse geocoding.
 */
package com.brinevan.ptgpsvm.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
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
import com.brinevan.ptgpsvm.common.Constants;
import com.brinevan.ptgpsvm.common.utils.PositionUtils;
import com.brinevan.ptgpsvm.widget.CustomMapView;

import java.util.ArrayList;
import java.util.List;

/**
 * 行车轨迹动画地图处理类
 */
public class RouteMapViewProcessorAnim implements MapViewProcessorInterface, BaiduMap.OnMarkerClickListener, BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapTouchListener {

    private BaiduMap mBaiduMap;
    private CustomMapView mRouteMapView;
    private BitmapDescriptor customTexture;
    private BitmapDescriptor startPointIcon, endPointIcon, pausePointIcon, defaultPointIcon;
    //画线宽度
    private int PAINT_WIDTH = 15;
    /**
     * Each marker is created on first use and then moved and updated in place, so the map shows a
     * single car marker and a single speed label.
     */
    private Marker uniqueMarker, uniqueSpeedMarker;
    private TextView carRouteSpeedTextView;
    private BitmapDescriptor uniqueSpeedIcon;

    /**
     * Rotation captured in onInited; each recentering call passes it back, so playback keeps the
     * map rotation it started with.
     */
    private float mapRotateDefault = 0;
    /**
     * This holds the caller's list itself, so the virDir and address values written into its beans
     * are visible to the caller.
     */
    private List<CarRouteQueryResBean.TrackBean> datas;

    private Context mContext;

    /**
     * Index i of `latlngs` matches index i of `datas`, and later lookups rely on that match.
     */
    public RouteMapViewProcessorAnim(Context context, List<CarRouteQueryResBean.TrackBean> tb) {
        customTexture = BitmapDescriptorFactory.fromAsset("icon_road_blue_arrow.png");

        startPointIcon = BitmapDescriptorFactory.fromResource(R.mipmap.car_route_start_point);
        endPointIcon = BitmapDescriptorFactory.fromResource(R.mipmap.car_route_end_point);
        pausePointIcon = BitmapDescriptorFactory.fromResource(R.mipmap.car_route_pause_point);
        defaultPointIcon = BitmapDescriptorFactory.fromResource(R.mipmap.car_icon);
        mContext = context;
        // Field initializers run before this body, so `latlngs` already exists here.
        latlngs.clear();
        datas = tb;
        for (CarRouteQueryResBean.TrackBean obj : tb) {
            latlngs.add(obj.getLatLng());
        }

        //计算方向角
        for (int i = 0; i < latlngs.size() - 1; i++) {
            // Heading of the segment from point i to point i+1. The loop stops one short, so the
            // last point's virDir is not set here.
            datas.get(i).virDir = (float) getAngle(latlngs.get(i), latlngs.get(i + 1));
        }
        PTLog.i("tb size : " + tb.size());
    }

    /**
     * Must run before drawMap and the animation methods, which all use `mBaiduMap` and
     * `mRouteMapView`.
     */
    @Override
    public void onInited(CustomMapView mapView) {
        mRouteMapView = mapView;
        mBaiduMap = mapView.getBaiduMapView();
        mapRotateDefault = mBaiduMap.getMapStatus().rotate;

        mBaiduMap.setOnMarkerClickListener(this);
        mBaiduMap.setOnMapTouchListener(this);
        mBaiduMap.setOnMapLoadedCallback(this);
    }

    @Override
    public void onMapLoaded() {
        mRouteMapView.autoZoom(latlngs, false);
    }

    /**
     * Passed as the duration argument of every recentering call made during playback and jumps.
     */
    private int MAP_MOVE_CENTER_DURING_SHORT = 300;
    /**
     * While true, the car keeps moving but the map is not recentered, so it does not pull against
     * the user's drag.
     */
    private boolean isTouching = false;

    @Override
    public void onTouch(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                break;
            case MotionEvent.ACTION_UP:
                // The flag is cleared only when a single pointer lifts, so a multi-finger gesture
                // still counts as touching.
                if (motionEvent.getPointerCount() == 1) {
                    isTouching = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Key under which a stop marker's point index is stored in its extra-info Bundle for
     * onMarkerClick.
     */
    private final String BUNDLE_INDEX = "index";
    private final int ANIM_DISTENCE_TIME = 1 * 1000;

    private ArrayList<LatLng> latlngs = new ArrayList<>();
    /**
     * Start point of the segment being animated. The listeners advance it, and setIndex and
     * resetAnim set it from outside.
     */
    private int index = 0;
    private LatLng startLat, endLat, currentLatLng;
    private ValueAnimator valueAnimator;

    /**
     * 画地图
     */
    @Override
    public void drawMap() {
        // Order: the polyline first, then the start, end and stop pins, then the car at the first
        // point with rotation 0, then the speed label. An empty track throws at `latlngs.get(0)`.
        drawLine();
        drawStartAndEndPoint();
        drawMarker(latlngs.get(0), true, defaultPointIcon);
        drawSpeedMarker(0);
        mRouteMapView.autoZoom(latlngs);
    }

    /**
     * Only 1 to size-1 are accepted; other values leave `index` unchanged, and only resetAnim puts
     * it back to 0.
     */
    public void setIndex(int index) {
        if (index > 0 && index < datas.size()) {
            this.index = index;
        }
    }

    public int getDataSize() {
        return datas.size();
    }

    /**
     * Bundle of the marker whose window is open. Clicking the same marker again does nothing until
     * the window's close button clears this.
     */
    private Bundle currentMarkerBundle;

    /**
     * 点击覆盖物监听
     *
     * @param marker
     * @return
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        //获取marker附带的信息
        Bundle bundle = marker.getExtraInfo();
        // Bundles are compared by reference, so only a different marker, or the same one after its
        // window is closed, passes.
        if (bundle != null && (currentMarkerBundle == null || currentMarkerBundle != bundle)) {
            currentMarkerBundle = bundle;
            // Only stop markers get a Bundle in drawStartAndEndPoint, so -1 means the marker
            // carries no index. This local shadows the animation field `index`.
            final int index = bundle.getInt(BUNDLE_INDEX, -1);
            if (index >= 0) {
                CarRouteQueryResBean.TrackBean info = datas.get(index);
                if (info != null) {
                    if (info.stop) {

                        // Reverse geocoding runs only for points that PositionUtils does not place
                        // outside China. Other stops show their window without a lookup.
                        if (!PositionUtils.outOfChina(Double.valueOf(info.lat), Double.valueOf(info.lng))) {
                            if (TextUtils.isEmpty(datas.get(index).address)) {
                                // The window opens at once with the unknown-location text and is
                                // shown again when the lookup returns. The address is stored in
                                // the bean, so a later click skips the lookup.
                                toShowMarkerWindow(datas.get(index));
                                GeoCoder mSearch = GeoCoder.newInstance();
                                mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

                                    @Override
                                    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                                    }

                                    @Override
                                    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                                        PTLog.i("address " + reverseGeoCodeResult.getAddress());
                                        if (!TextUtils.isEmpty(reverseGeoCodeResult.getAddress())) {
                                            datas.get(index).address = reverseGeoCodeResult.getAddress();
                                        }
                                        toShowMarkerWindow(datas.get(index));
                                        mSearch.destroy();
                                    }
                                });
                                // The listener destroys this GeoCoder after the reverse result
                                // arrives.
                                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(info.getLatLng()));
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
        // Returning true marks every marker click as handled, including clicks on markers with no
        // Bundle.
        return true;
    }

    /**
     * Inflates a new window view on each call and shows it at the point's position. Calling it
     * again replaces the shown window with the updated view.
     */
    private void toShowMarkerWindow(CarRouteQueryResBean.TrackBean info) {
        View infoView = LayoutInflater.from(mContext).inflate(R.layout.car_route_pause_window_layout, null);
        TextView timeTv = (TextView) infoView.findViewById(R.id.car_route_pause_time_tv);
        TextView posTv = (TextView) infoView.findViewById(R.id.car_route_pause_pos_tv);
        timeTv.setText(info.beginTime + " " + info.endTime);
        PTLog.i("time " + info.beginTime + " " + info.endTime);

        if (TextUtils.isEmpty(info.address)) {
            // An empty or null address falls back to the unknown-location text inside the same
            // format string.
            posTv.setText(mContext.getResources().getString(R.string.car_route_detail_address, mContext.getResources().getString(R.string.unknown_location)));
        } else {
            posTv.setText(mContext.getResources().getString(R.string.car_route_detail_address, info.address));
        }

        ImageView carRoutePauseBtn = (ImageView) infoView.findViewById(R.id.car_route_pause_btn);
        carRoutePauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBaiduMap.hideInfoWindow();
                // Clearing this lets the same stop marker open its window again on the next click.
                currentMarkerBundle = null;
            }
        });
        mRouteMapView.showInfoWindow(infoView, info.getLatLng());
    }

    //动画是否已结束
    private boolean mAnimIsEnd = false;
    /**
     * Seconds per segment, derived from the speed setting in startAnim.
     */
    private int animInterval = 1;
    /**
     * The interval is a speed setting where a higher value gives a shorter cycle. Resume is only
     * possible on KitKat and later; on older versions pauseAnim discards the animator and this
     * call builds a new one starting from `index`.
     */
    public void startAnim(final int interval, final IndexInterface indexInterface) {
        mInterval = interval;
        // Example: interval 7 gives 3 seconds per segment, and interval 10 gives 0, which is
        // replaced by 1 second.
        animInterval = (10 - interval) == 0 ? 1 : (10 - interval);
        PTLog.i("startAnim " + index + " " + interval + " ");
        if (index < latlngs.size()) {
            if (valueAnimator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && valueAnimator.isPaused()) {
                valueAnimator.resume();
            } else if (valueAnimator == null || valueAnimator.getDuration() == animInterval * 1000) {
                if (valueAnimator != null && valueAnimator.isRunning()) {
                    // Cancelling calls onAnimationEnd, and because the durations match there,
                    // `index` advances one point before the new animator starts.
                    valueAnimator.cancel();
                }
                valueAnimator = ValueAnimator.ofFloat(0f, 1f);
                valueAnimator.setInterpolator(new LinearInterpolator());
                valueAnimator.setDuration(animInterval * 1000);
                valueAnimator.setRepeatMode(ValueAnimator.RESTART);
                // Each repeat of the 0 to 1 run animates the next segment; the repeat callback
                // moves `index` forward.
                valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float v = (float) animation.getAnimatedValue();
                        // The exact endpoints 0 and 1 are skipped, and so are updates after the
                        // end, so the marker moves only within a running segment.
                        if (v > 0f && v < 1f && !mAnimIsEnd) {
                            PTLog.i("onAnimationUpdate " + index + " " + v + " " + mAnimIsEnd);
                            // On the last point `endLat` may still hold an old value, so
                            // interpolation is skipped there.
                            if (index < latlngs.size() - 1) {
                                calculateCurrentMarker(index, startLat, endLat, v);
                            }
                        }
                    }
                });

                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mAnimIsEnd = false;
                        PTLog.i("onAnimationStart " + index);
                        // Takes the segment endpoints from the current `index`, so a resumed or
                        // restarted run continues from where the last one stopped.
                        startLat = latlngs.get(index);
                        if (index < (latlngs.size() - 1)) {
                            endLat = latlngs.get(index + 1);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        // The segment just finished, so the next one is prepared here, or the run
                        // stops at the end of the track or restarts at a new speed.
                        mAnimIsEnd = false;
                        PTLog.i("onAnimationRepeat " + index + " " + (animInterval * 1000) + " " + valueAnimator.getDuration());
                        if (index < latlngs.size() - 1) {
                            index += 1;
                            indexInterface.callBack(index, false);
                            // Speed changed since this animator was built. Nulling it before
                            // startAnim makes startAnim build a fresh one. The cancel calls
                            // onAnimationEnd, which does not advance `index` here because the
                            // durations differ.
                            if (valueAnimator.getDuration() != (animInterval * 1000)) {
                                valueAnimator.cancel();
                                valueAnimator = null;
                                PTLog.i("onAnimationRepeat " + interval + " " + (animInterval));
                                startAnim(mInterval, indexInterface);
                            } else if (index == latlngs.size() - 1) {
                                valueAnimator.cancel();
                                valueAnimator = null;
                            } else {
                                startLat = latlngs.get(index);
                                endLat = latlngs.get(index + 1);
                            }
                        } else {
                            valueAnimator.cancel();
                            valueAnimator = null;
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Also called synchronously by every cancel() on a started animator,
                        // including those in stopAnim, resetAnim and pauseAnim on older versions.
                        // A matching duration then counts as a normal stop and advances `index`.
                        mAnimIsEnd = true;
                        //如果未达终点且正常执行动画，则索引+1
                        if (index < latlngs.size() - 1 && valueAnimator.getDuration() == (animInterval * 1000)) {
                            index += 1;
                        }
                        PTLog.i("onAnimationEnd " + index);
                        // isLast is true once `index` has reached the final point.
                        indexInterface.callBack(index, index >= (latlngs.size() - 1));
                    }
                });
                valueAnimator.start();
            }
        }
    }

    /**
     * On versions before KitKat there is no pause, so the animator is cancelled, which advances
     * `index` through onAnimationEnd, and the next startAnim builds a new one from there.
     */
    public void pauseAnim() {
        if (valueAnimator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                valueAnimator.pause();
            } else {
                valueAnimator.cancel();
                valueAnimator = null;
            }
        }
    }

    /**
     * The cancel advances `index` through onAnimationEnd when the duration still matches; the
     * position is kept for a later startAnim.
     */
    public void stopAnim() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator = null;
        }
    }

    public void resetAnim() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator = null;
        }
        // Set after the cancel, because the cancel's onAnimationEnd may already have advanced
        // `index` and sent a callback.
        index = 0;
    }

    /**
     * 计算位置图标
     *
     * @param startPoint
     * @param endPoint
     * @param offset
     */
    private void calculateCurrentMarker(int index, LatLng startPoint,
                                        LatLng endPoint, float offset) {
        // Straight-line interpolation in degrees. Example: start (30.0, 120.0), end (30.2, 120.4)
        // and offset 0.5 give (30.1, 120.2).
        double lat = startPoint.latitude + (endPoint.latitude - startPoint.latitude) * offset;
        double lng = startPoint.longitude + (endPoint.longitude - startPoint.longitude) * offset;
        currentLatLng = new LatLng(lat, lng);
        // Uses the heading stored for the segment's start point in the constructor.
        drawMarker(currentLatLng, true, defaultPointIcon, datas.get(index).virDir);

        // During playback the label shows the speed of the segment's end point.
        drawSpeedMarker(index, currentLatLng);

        // Recenters only when the offset's tenth digit is even (0.0–0.1, 0.2–0.3 and so on), which
        // halves the camera moves, and never while the user touches the map.
        if (((int) (offset * 10)) % 2 == 0 && !isTouching) {
            mRouteMapView.moveCenterAndRotate(currentLatLng, mapRotateDefault, MAP_MOVE_CENTER_DURING_SHORT);
        }
    }

    /**
     * Leaves rotation at 0. On the shared car marker this also resets the heading to north.
     */
    private Marker drawMarker(LatLng target, boolean isUnique, BitmapDescriptor defaultPointIcon) {
        return drawMarker(target, isUnique, defaultPointIcon, 0f);
    }

    /**
     * With isUnique, the single car marker is anchored at its centre and moved in place. Otherwise
     * a new pin anchored at its bottom centre is added on every call. A null target draws nothing
     * and returns null.
     */
    public Marker drawMarker(LatLng target, boolean isUnique, BitmapDescriptor defaultPointIcon, float rotate) {
        if (target == null) {
            return null;
        }
        Marker marker;
        if (isUnique) {
            if (uniqueMarker == null) {
                // The first call creates the car marker; later calls reuse it through
                // `uniqueMarker`.
                MarkerOptions ooD = new MarkerOptions().position(target)
                        .icon(defaultPointIcon).zIndex(0).
                                anchor(0.5f, 0.5f);
                // A rotation of 0 is the default and need not be set on a new marker.
                if (rotate != 0) {
                    ooD.rotate(rotate);
                }
                ooD.animateType(MarkerOptions.MarkerAnimateType.grow);
                marker = (Marker) mBaiduMap.addOverlay(ooD);
                uniqueMarker = marker;
            } else {
                // 朝北（0）也要设，否则沿用上一段的方向
                uniqueMarker.setRotate(rotate);
                uniqueMarker.setPosition(target);
                marker = uniqueMarker;
            }
        } else {
            // Nothing keeps these pins, so drawing the same point twice stacks two markers.
            MarkerOptions ooD = new MarkerOptions().position(target)
                    .icon(defaultPointIcon).zIndex(0).
                            anchor(0.5f, 1);
            if (rotate != 0) {
                ooD.rotate(rotate);
            }
            ooD.animateType(MarkerOptions.MarkerAnimateType.grow);
            marker = (Marker) mBaiduMap.addOverlay(ooD);
        }
        return marker;
    }

    /**
     * Places the label at track point `index` and shows that point's own speed. An index out of
     * range is ignored.
     */
    private void drawSpeedMarker(int index) {
        if (index >= 0 && index < datas.size()) {

            CarRouteQueryResBean.TrackBean tb;
            tb = datas.get(index);
            if (uniqueSpeedMarker == null) {
                uniqueSpeedIcon = createTextView(tb);
                MarkerOptions ooD = new MarkerOptions().position(latlngs.get(index))
                        .icon(uniqueSpeedIcon).zIndex(0);
                ooD.animateType(MarkerOptions.MarkerAnimateType.grow);
                uniqueSpeedMarker = (Marker) mBaiduMap.addOverlay(ooD);
                uniqueSpeedMarker.setTitle(tb.speed);
            } else {
                String title = uniqueSpeedMarker.getTitle();
                // The title caches the speed text, so the bitmap is rebuilt only when the speed
                // changes, an empty one included.
                if (!TextUtils.equals(title, tb.speed)) {
                    uniqueSpeedIcon = createTextView(tb);
                    uniqueSpeedMarker.setIcon(uniqueSpeedIcon);
                    uniqueSpeedMarker.setTitle(tb.speed);
                }
                uniqueSpeedMarker.setPosition(latlngs.get(index));
            }
        }
    }

    /**
     * Used during playback. The label follows the interpolated position and takes its speed from
     * the segment's end point, or from the point itself on the last point. It uses the same
     * title-based bitmap cache as the other overload.
     */
    private void drawSpeedMarker(int index, LatLng currentLatLng) {
        if (index >= 0 && index < datas.size()) {

            CarRouteQueryResBean.TrackBean tb;
            if (index < (datas.size() - 1)) {
                tb = datas.get(index + 1);
            } else {
                tb = datas.get(index);
            }
            if (uniqueSpeedMarker == null) {
                uniqueSpeedIcon = createTextView(tb);
                MarkerOptions ooD = new MarkerOptions().position(currentLatLng)
                        .icon(uniqueSpeedIcon).zIndex(0);
                ooD.animateType(MarkerOptions.MarkerAnimateType.grow);
                uniqueSpeedMarker = (Marker) mBaiduMap.addOverlay(ooD);
                uniqueSpeedMarker.setTitle(tb.speed);
            } else {
                String title = uniqueSpeedMarker.getTitle();
                if (!TextUtils.equals(title, tb.speed)) {
                    uniqueSpeedIcon = createTextView(tb);
                    uniqueSpeedMarker.setIcon(uniqueSpeedIcon);
                    uniqueSpeedMarker.setTitle(tb.speed);
                }
                uniqueSpeedMarker.setPosition(currentLatLng);
            }
        }
    }

    /**
     * 绘制速度模样
     * @param tb
     * @return
     */
    private BitmapDescriptor createTextView(CarRouteQueryResBean.TrackBean tb) {
        // Builds a new TextView on each call and renders it into a bitmap for the marker icon. The
        // `carRouteSpeedTextView` field only keeps the latest view.
        carRouteSpeedTextView = new TextView(mContext);
        carRouteSpeedTextView.setTextColor(mContext.getResources().getColor(R.color.normal_text_color));
        carRouteSpeedTextView.setText(mContext.getString(R.string.car_route_detail_speed, tb.speed));
        carRouteSpeedTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        carRouteSpeedTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mContext.getResources().getInteger(R.integer.map_window_mark_title));
        carRouteSpeedTextView.setBackgroundResource(R.drawable.route_map_speed_icon);
        return BitmapDescriptorFactory.fromView(carRouteSpeedTextView);
    }

    /**
     * 画线
     */
    private void drawLine() {
        // A polyline needs at least two points, so a track with one point gets no line.
        if (latlngs != null && latlngs.size() > 1) {
            PolylineOptions ooPolyline = new PolylineOptions().width(PAINT_WIDTH)
                    .color(mContext.getResources().getColor(R.color.normal_text_color_blue)).customTexture(customTexture)
                    .dottedLine(true)
                    .points(latlngs);
            mBaiduMap.addOverlay(ooPolyline);
        }
    }

    /**
     * 画起始点和终点等点
     */
    private void drawStartAndEndPoint() {
        // Index 0 gets the start icon and the last index the end icon. Points in between get the
        // pause icon only if they are stops.
        for (int i = 0; i < latlngs.size(); i++) {
            Marker marker = null;
            CarRouteQueryResBean.TrackBean tempTrack = datas.get(i);
            if (i == 0 && latlngs.get(i) != null) {
                marker = drawMarker(latlngs.get(i), false, startPointIcon);
            } else if (i == (latlngs.size() - 1) && latlngs.get(latlngs.size() - 1) != null) {
                marker = drawMarker(latlngs.get(latlngs.size() - 1), false, endPointIcon);
            } else if (tempTrack.stop) {
                marker = drawMarker(latlngs.get(i), false, pausePointIcon);
            }
            PTLog.i("tempTrack " + tempTrack.stop);
            // Only stop points get the index Bundle, including the start or end point when it is
            // also a stop, so only these open a window in onMarkerClick.
            if (tempTrack.stop) {
                if (marker != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(BUNDLE_INDEX, i);
                    marker.setExtraInfo(bundle);
                }
            }
        }
    }

    /**
     * 将车辆图标移到指定点，未触摸地图时将该点移到中心
     * @param clickFlag
     */
    public void drawTargetPointMarkerCenter(int clickFlag) {
        // Jumps the car and speed label to a track point, for example from an external seek.
        // Out-of-range values are ignored.
        if (clickFlag >= 0 && clickFlag < latlngs.size()) {
            // Uses the bean's getDirect() value for rotation, not the virDir heading used during
            // playback.
            drawMarker(latlngs.get(clickFlag), true, defaultPointIcon, datas.get(clickFlag).getDirect());

            drawSpeedMarker(clickFlag);

            if (!isTouching) {
                moveCenterAndRotate(clickFlag, mapRotateDefault, MAP_MOVE_CENTER_DURING_SHORT);
            }
        }
    }

    /**
     * No bounds check: `flag` must be a valid point index or `latlngs.get` throws.
     */
    public void moveCenterAndRotate(int flag, float rotate, int during) {
        mRouteMapView.moveCenterAndRotate(latlngs.get(flag), rotate, during);
    }

    /**
     * 计算角度
     * @param startPoint
     * @param endPoint
     * @return
     */
    private double getAngle(LatLng startPoint, LatLng endPoint) {
        // The slope is latitude change over longitude change. With no longitude change it returns
        // directly: 0 heading north, 180 otherwise, and the same 180 for identical points.
        double slope = getSlope(startPoint, endPoint);
        if (slope == Double.MAX_VALUE) {
            if (endPoint.latitude > startPoint.latitude) {
                return 0;
            }
            return 180;
        }
        double deltAngle = 0;

        double radian = Math.atan(slope);
        double angle = 180 * (radian / Math.PI) + deltAngle;
        // Example: from (30, 120) to (31, 121) the slope is 1 and atan gives 45. The product is
        // positive and latitude rises, so 45 + 4 = 49 and 90 − 49 = 41, and the result is
        // CIRCLR_DEG − 41.
        if ((endPoint.latitude - startPoint.latitude) * slope < 0) {
            if (endPoint.latitude > startPoint.latitude) {
                angle -= 4;
            } else {
                angle += 4;
            }
            angle = 270 - angle;
        } else {
            if (endPoint.latitude > startPoint.latitude) {
                angle += 4;
            } else {
                angle -= 4;
            }
            angle = 90 - angle;
        }
        // The vertical cases above return before this subtraction.
        angle = Constants.CIRCLR_DEG - angle;
        return angle;
    }

    /**
     * 计算斜率
     * @param startPoint
     * @param endPoint
     * @return
     */
    private double getSlope(LatLng startPoint, LatLng endPoint) {
        // Double.MAX_VALUE marks a north–south segment, where the slope would otherwise divide by
        // zero.
        if (endPoint.longitude == startPoint.longitude) {
            return Double.MAX_VALUE;
        }
        return (endPoint.latitude - startPoint.latitude) / (endPoint.longitude - startPoint.longitude);
    }

    /**
     * Latest speed setting, kept so the repeat callback can restart at it after a change.
     */
    private int mInterval;

    /**
     * 更新状态的回调
     */
    public interface IndexInterface {
        /**
         * Called with the new point index as playback advances. isLast is true only when the end
         * of the track is reached.
         */
        void callBack(int index, boolean isLast);
    }

    /**
     * The bitmap descriptors are recycled here, so no drawing method may run afterwards.
     */
    @Override
    public void release() {
        if (valueAnimator != null) {
            // end() may call onAnimationEnd, which can advance `index` and call IndexInterface one
            // last time before the cancel.
            valueAnimator.end();
            valueAnimator.cancel();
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
