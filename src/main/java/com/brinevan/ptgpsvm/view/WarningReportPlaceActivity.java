/*
 * Shows one warning location on a Baidu map. The Runnable given to checkAndRun builds the map
 * around a default BD-09 point and sets the title from the intent. It then converts the intent's
 * latitude and longitude strings from WGS-84 to BD-09. Only if that yields a point does it add a
 * marker, pan the map to it and start a reverse geocode, whose address appears in an info window
 * above the marker. The lifecycle callbacks forward to the MapView, which initMap creates.
 */
package com.brinevan.ptgpsvm.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.brinevan.ptframe.utils.ParseUtils;
import com.brinevan.ptframe.view.BaseActivity;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.common.Constants;
import com.brinevan.ptgpsvm.common.utils.GeoCodeReverseWorker;
import com.brinevan.ptgpsvm.common.utils.PositionUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_warning_report_place)
public class WarningReportPlaceActivity extends BaseActivity{
    public static final String POSITION_TITLE_TAG = "position_title";
    public static final String POSITION_LAT_TAG = "position_lat";
    public static final String POSITION_LNG_TAG = "position_lng";
    @ViewInject(R.id.root)
    private RelativeLayout          root;
    private MapView                 mMapView;
    private BaiduMap                mBaiduMap;
    private float                   currentZoom = 15;
    private LatLng targetPosition;
    /**
     * Built when the activity is constructed, used as the marker image, and recycled in onDestroy.
     */
    BitmapDescriptor warningIcon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_warning_place);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkAndRun(new Runnable() {
            @Override
            public void run() {
                Intent intent = getIntent();
                // Set before initMap because initMap uses it as the map's starting target; without
                // it the first map status would have no centre.
                targetPosition = Constants.defaultLatLngBd09;
                initMap();

                String title = intent.getStringExtra(POSITION_TITLE_TAG);
                setActionBarTitle(title);

                String targetPositionStrLat = intent.getStringExtra(POSITION_LAT_TAG);
                String targetPositionStrLng = intent.getStringExtra(POSITION_LNG_TAG);
                // Replaces the default and may become null, in which case the map stays at the
                // default point with no marker.
                targetPosition = WarningReportPlaceActivity.this.calCarPosition(targetPositionStrLat, targetPositionStrLng);
                if(targetPosition != null) {
                    initPositionInfo();
                }
            }
        });
    }

    /**
     * Parses both strings and converts them from WGS-84 to BD-09, returning null when either value
     * is negative. For example, "31.2","121.5" is converted, but "-33.9","151.2" gives null, so
     * southern and western positions get no marker.
     */
    private LatLng calCarPosition(String lat, String lng) {
        double latd = ParseUtils.parseStringtoDouble(lat);
        double lngd = ParseUtils.parseStringtoDouble(lng);
        if(latd >=0 && lngd>=0){
            return  PositionUtils.Gps84_To_Bd09(latd, lngd);
        }
         return null;
    }

    private void initPositionInfo() {
//        创建位置标记
        MarkerOptions markerOptions = new MarkerOptions()
                .position(targetPosition)
                .icon(warningIcon)
                .zIndex(9)
                .draggable(true);
        Marker marker = (Marker)(mBaiduMap.addOverlay(markerOptions));

        //移动地图到车辆位置
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(targetPosition);
        // Only the target is set here, so the pan keeps the current zoom (currentZoom, 15, from
        // initMap).
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        //反查位置
        GeoCodeReverseWorker reverseWorker = new GeoCodeReverseWorker(targetPosition, new GeoCodeReverseWorker.GeoCodeReverseListener() {
            @Override
            public void finishedReverse(String addr) {
                // The raw address is wrapped in the car_location_preffix format string before it
                // is displayed.
                addr = WarningReportPlaceActivity.this.getString(R.string.car_location_preffix, addr);
                showMarkWindow(targetPosition, addr);
            }
        });
        // The address arrives later through finishedReverse, so the info window appears only after
        // the geocode finishes.
        reverseWorker.startWork();
    }

    private void showMarkWindow(LatLng latLng, String addr) {
        LinearLayout marker = createMarkWindow(addr);
        LatLng ll = latLng;
        // A negative y offset of half the warning icon's height lifts the window so it clears the
        // icon.
        int hight = (int)getResources().getDimension(R.dimen.map_waring_icon_half_height);
        InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick() {
            }
        };
        InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(marker), ll, -hight, listener);
        mBaiduMap.showInfoWindow(mInfoWindow);
    }
    /**
     * Builds a vertical LinearLayout with one TextView on the map_mark_window background;
     * showMarkWindow turns it into a bitmap with fromView, so it is a static image, not a live
     * view.
     */
    private LinearLayout createMarkWindow(String content) {
        LinearLayout markWindow = new LinearLayout(this);
        markWindow.setOrientation(LinearLayout.VERTICAL);
        TextView markTitleTv = new TextView(this);
        markTitleTv.setTextColor(getResources().getColor(R.color.normal_text_color));
        markTitleTv.setText(content);
        markTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.map_window_mark_title));
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        markWindow.addView(markTitleTv, labelParams);
        markWindow.setBackgroundResource(R.drawable.map_mark_window);
        return markWindow;
    }

    /**
     * Creates the MapView in code with scale and zoom controls off, fills root with it, and must
     * run before anything uses mBaiduMap.
     */
    private void initMap() {
        mMapView = new MapView(this, new BaiduMapOptions()
                .mapStatus(new MapStatus.Builder().target(targetPosition).zoom(currentZoom).build())
                .scaleControlEnabled(false)
                .zoomControlsEnabled(false));
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.addView(mMapView, rootParams);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map is destroyed before the icon bitmap is recycled.
        mMapView.onDestroy();
        mMapView = null;
        warningIcon.recycle();
    }
}
