/*
 * RelativeLayout that fills itself with a Baidu MapView. It adds helpers to fit the camera to
 * points, draw dots, show an info window, and move or rotate the camera. Drawing is handed to a
 * MapViewProcessorInterface: setProcessor must come before create, which passes this view to the
 * processor and asks it to draw. The host must forward onPause, onResume and onDestroy; onDestroy
 * releases the processor before destroying the map.
 */
package com.brinevan.ptgpsvm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.adapter.MapViewProcessorInterface;

import java.util.ArrayList;

public class CustomMapView extends RelativeLayout {

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private MapViewProcessorInterface mRouteMapViewProcessor;
    private int defaultZoom = 17;
    private Context mContext;
    private InfoWindow mInfoWindow = null;

    public CustomMapView(Context context) {
        this(context, null);
    }

    public CustomMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor chains here, so the map exists as soon as the view is constructed.
     */
    public CustomMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initMap();
    }

    private void initMap() {
        // Starts at zoom 17 with overlooking (tilt) gestures off; the zoom buttons are hidden just
        // after.
        mMapView = new MapView(mContext, new BaiduMapOptions().overlookingGesturesEnabled(false)
                .mapStatus(new MapStatus.Builder().zoom(defaultZoom).build()));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mMapView, layoutParams);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
    }

    public void setProcessor(MapViewProcessorInterface mr) {
        mRouteMapViewProcessor = mr;
    }

    public void create() {
        mRouteMapViewProcessor.onInited(this);
        mRouteMapViewProcessor.drawMap();
    }

    public BaiduMap getBaiduMapView() {
        return mBaiduMap;
    }

    public void autoZoom(ArrayList<LatLng> lls) {
        autoZoom(lls, true);
    }

    /**
     * Does nothing for an empty list. Every point is included in the bounds; with isExpand the box
     * is also padded by 10% of its span on each side.
     */
    public void autoZoom(ArrayList<LatLng> lls, boolean isExpand) {
        if (lls.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Sentinels lie outside valid coordinates so the first point replaces them.
            double minLat = 181.0, maxLat = -181.0, minLng = 181.0, maxLng = -181.0;
            for (LatLng latLng : lls) {
                if (isExpand) {
                    minLat = Math.min(latLng.latitude, minLat);
                    maxLat = Math.max(latLng.latitude, maxLat);
                    minLng = Math.min(latLng.longitude, minLng);
                    maxLng = Math.max(latLng.longitude, maxLng);
                }
                builder.include(latLng);
            }
            if (isExpand) {
                // Order matters: the max side is padded using the already-lowered min. For
                // latitudes 30 to 31: minLat becomes 29.9, then maxLat gains |31-29.9|*0.1 = 0.11
                // and becomes 31.11.
                minLat -= Math.abs(maxLat - minLat) * 0.1;
                minLng -= Math.abs(maxLng - minLng) * 0.1;
                maxLat += Math.abs(maxLat - minLat) * 0.1;
                maxLng += Math.abs(maxLng - minLng) * 0.1;
                builder.include(new LatLng(minLat, minLng));
                builder.include(new LatLng(maxLat, maxLng));
            }
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }
    }

    /**
     * 绘制小点
     */
    public void drawPoint(LatLng point) {
        // Draws a blue dot of radius 20 and then a white dot of radius 10 on the same centre; each
        // call adds two more overlays.
        OverlayOptions outDotOverlay = new DotOptions().radius(20).color(getResources().getColor(R.color.normal_text_color_blue))
                .center(point);
        mBaiduMap.addOverlay(outDotOverlay);
        OverlayOptions inDotOverlay = new DotOptions().radius(10).color(getResources().getColor(R.color.common_white))
                .center(point);
        mBaiduMap.addOverlay(inDotOverlay);
    }

    /**
     * 展示提示框overlay
     */
    public void showInfoWindow(View view, LatLng point) {
        // The window is raised by the activity_vertical_margin dimension; a null view does
        // nothing.
        int hight = (int) mContext.getResources().getDimension(R.dimen.activity_vertical_margin);
        if (view != null) {
            mInfoWindow = new InfoWindow(view, point, -hight);
            mBaiduMap.showInfoWindow(mInfoWindow);
        }
    }

    public void moveToCenter(LatLng latlng) {
        if (latlng != null) {
            MapStatusUpdate cu = MapStatusUpdateFactory.newLatLng(latlng);
            mBaiduMap.animateMapStatus(cu);
        }
    }

    public void moveToCenter(LatLng latlng, int during) {
        if (latlng != null) {
            // A negative duration is clamped to 0.
            if (during <= 0) {
                during = 0;
            }
            MapStatusUpdate cu = MapStatusUpdateFactory.newLatLng(latlng);
            mBaiduMap.animateMapStatus(cu, during);
        }
    }

    public void moveCenterAndRotate(LatLng latlng, float rotate, int during) {
        if (latlng != null) {
            if (during <= 0) {
                during = 0;
            }
            // The builder starts from the current status, so zoom and tilt are kept; only rotation
            // and target change.
            MapStatus ms = mBaiduMap.getMapStatus();
            MapStatus.Builder builder = new MapStatus.Builder(ms);
            builder.rotate(rotate);
            builder.target(latlng);
            MapStatusUpdate cu = MapStatusUpdateFactory.newMapStatus(builder.build());
            mBaiduMap.animateMapStatus(cu, during);
        }
    }

    public void onPause() {
        mMapView.onPause();
    }

    public void onResume() {
        mMapView.onResume();
    }

    public void onDestroy() {
        // A processor is optional here, so destroying works even if setProcessor was never called.
        if (mRouteMapViewProcessor != null) {
            mRouteMapViewProcessor.release();
        }
        mMapView.onDestroy();
    }
}
