/*
 * Covers route query and playback. A date-time picker dialog sets the query span, the query page
 * starts the detail page, and the detail page draws the track on the map and plays it back along a
 * seek bar. openQuery logs in and opens the query page for one vehicle, and pickTime drives the
 * calendar and the hour and minute wheels through their own views. One test gives
 * RouteMapViewProcessor a hand-built track directly, with no activity, to check where the drawn
 * line ends. The last test sets a span with too few points and waits for the warning.
 */
package com.brinevan.ptgpsvm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.brinevan.ptgpsvm.AppTestBase;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.bean.response.CarRouteQueryResBean.TrackBean;
import com.brinevan.ptgpsvm.common.utils.RouteMapViewProcessor;
import com.brinevan.ptgpsvm.widget.CustomMapView;
import com.brinevan.ptgpsvm.widget.FunctionItemView;
import com.brinevan.ptgpsvm.widget.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** 任务11（轨迹查询）、12（轨迹回放） */
public class RouteTest extends AppTestBase {

    private CarRouteQueryActivity openQuery() {
        login("zhangsan", "123456");
        Intent intent = new Intent().putExtra(CarRouteQueryActivity.CAR_ROUTE_QUERY_VID, "1001")
                .putExtra(CarRouteQueryActivity.CAR_ROUTE_QUERY_NUM, "川A12345");
        return Robolectric.buildActivity(CarRouteQueryActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search for a day cell, meaning a tagged, enabled view whose tv_text equals the
     * day number. Cells that are disabled or untagged are skipped even when their number matches.
     * Returns null when no cell qualifies.
     */
    private static View findDay(View view, String day) {
        if (view.getTag() != null && view.isEnabled() && view.findViewById(R.id.tv_text) != null
                && day.equals(((TextView) view.findViewById(R.id.tv_text)).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findDay(((ViewGroup) view).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** 在日历上选 2026年12月的某天，再用滚轮选时和分，确定 */
    private static void pickTime(FunctionItemView field, int day, int hour, int minute) {
        click(field);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View picker = dialog.getWindow().getDecorView();
        Calendar now = Calendar.getInstance();
        // Counts how many months to page back from the current month to the target one. For
        // example, in March of the following year this is 1*12 + 2 - 11 = 3 presses. A zero or
        // negative count presses nothing.
        int months = (now.get(Calendar.YEAR) - 2026) * 12 + now.get(Calendar.MONTH) - Calendar.DECEMBER;
        for (int i = 0; i < months; i++) {
            picker.findViewById(R.id.btn_previous_month).performClick();
        }
        // After paging only the year is checked; it is the first four characters of the header.
        assertEquals("2026", ((TextView) picker.findViewById(R.id.tv_year_month)).getText().toString().substring(0, 4));
        findDay(picker.findViewById(R.id.gv_date_layout), String.valueOf(day)).performClick();
        // One second of looper time lets the day click settle before the wheels are turned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        turnTo(picker.findViewById(R.id.hour), hour);
        turnTo(picker.findViewById(R.id.minute), minute);
        picker.findViewById(R.id.btn_confir).performClick();
        assertTrue(!dialog.isShowing());
    }

    /** 一格一格点滚轮的下一项 */
    private static void turnTo(WheelView wheel, int value) {
        // Clicks the wheel's third child until the current item index equals the wanted value.
        // This relies on each index equalling its hour or minute, so hour 8 means index 8.
        while (wheel.getCurrentItem() != value) {
            wheel.getChildAt(2).performClick();
        }
    }

    @Test
    public void pickSpanQueryAndPlayBack() {
        CarRouteQueryActivity query = openQuery();
        assertEquals("川A12345", ((TextView) query.findViewById(R.id.car_route_num_tv)).getText().toString());
        FunctionItemView start = query.findViewById(R.id.car_route_stime_fv);
        FunctionItemView end = query.findViewById(R.id.car_route_etime_fv);
        pickTime(start, 16, 8, 0);
        assertEquals("2026-12-16 08:00", start.getItemValue());
        pickTime(end, 16, 8, 10);
        assertEquals("2026-12-16 08:10", end.getItemValue());
        ((EditText) query.findViewById(R.id.car_route_interval_et)).setText("60");

        click(query.findViewById(R.id.car_route_query_btn));
        Intent next = nextStarted(query);
        assertEquals(CarRouteDetailActivity.class.getName(), next.getComponent().getClassName());

        CarRouteDetailActivity detail = Robolectric.buildActivity(CarRouteDetailActivity.class, next).setup().get();
        SeekBar progress = detail.findViewById(R.id.car_route_seekbar_progress);
        // 8:00、8:01、停车(8:02-8:04)、8:05、8:06、8:07
        idleUntil(() -> progress.getMax() == 5);
        CustomMapView routeMap = detail.findViewById(R.id.route_map_view);
        BaiduMap map = ((MapView) routeMap.getChildAt(0)).getMap();
        int lines = 0;
        int stops = 0;
        // There must be exactly one polyline through the six points and one pause marker. The
        // marker's extra info index 2 is the stop's position among the six points.
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Polyline) {
                lines++;
                assertEquals(6, ((Polyline) overlay).getPoints().size());
            }
            if (overlay instanceof Marker && ((Marker) overlay).getIcon().getResourceId() == R.mipmap.car_route_pause_point) {
                stops++;
                assertEquals(2, overlay.getExtraInfo().getInt("index"));
            }
        }
        assertEquals(1, lines);
        assertEquals(1, stops);

        // 速度条拉满：每段一秒
        click(detail.findViewById(R.id.car_route_speed_btn));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.car_route_speed_layout).getVisibility());
        ((SeekBar) detail.findViewById(R.id.car_route_seekbar_speed)).setProgress(90);
        ImageButton play = detail.findViewById(R.id.car_route_play_btn);
        click(play);
        assertEquals(R.mipmap.route_play_playing, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.route_stop, shadowOf(((ImageButton) detail.findViewById(R.id.car_route_stop_btn)).getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(progress.getProgress() >= 2);

        // A second click pauses: the icon returns to normal, and the progress must not move during
        // 10 seconds of looper time.
        click(play);
        assertEquals(R.mipmap.route_play_normal, shadowOf(play.getDrawable()).getCreatedFromResId());
        int paused = progress.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(paused, progress.getProgress());

        // 继续播放，再停止回到起点
        click(play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(progress.getProgress() > paused);
        click(detail.findViewById(R.id.car_route_stop_btn));
        assertEquals(0, progress.getProgress());
        assertEquals(R.mipmap.route_play_normal, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    /**
     * A minimal track point with only a position and a fixed speed of 40.
     */
    private static TrackBean point(String lat, String lng) {
        TrackBean bean = new TrackBean();
        bean.lat = lat;
        bean.lng = lng;
        bean.speed = "40";
        return bean;
    }

    /** 补点的轨迹线：最后一段也补上并以最后一个点结束，两个点也能画 */
    @Test
    public void filledRouteEndsOnLastReportedPoint() {
        List<TrackBean> track = new ArrayList<>();
        track.add(point("30.6598", "104.0657"));
        track.add(point("30.6698", "104.0757"));
        track.add(point("30.6798", "104.0657"));
        // Runs once with the first two points and once with all three, using a new map view and
        // processor each time. Each run expects one polyline that ends on the last track point to
        // within 1e-9.
        for (int count = 2; count <= 3; count++) {
            List<TrackBean> part = new ArrayList<>(track.subList(0, count));
            CustomMapView mapView = new CustomMapView(RuntimeEnvironment.getApplication());
            RouteMapViewProcessor processor = new RouteMapViewProcessor(RuntimeEnvironment.getApplication(), part);
            // onInited hands the map view to the processor, and drawMap then draws on that view's
            // map, so the order of these two calls matters.
            processor.onInited(mapView);
            processor.drawMap();
            LatLng end = part.get(count - 1).getLatLng();
            int lines = 0;
            for (Overlay overlay : mapView.getBaiduMapView().getOverlays()) {
                if (overlay instanceof Polyline) {
                    lines++;
                    List<LatLng> points = ((Polyline) overlay).getPoints();
                    assertEquals(end.latitude, points.get(points.size() - 1).latitude, 1e-9);
                    assertEquals(end.longitude, points.get(points.size() - 1).longitude, 1e-9);
                }
            }
            assertEquals(1, lines);
        }
    }

    @Test
    public void spanWithTooFewPointsWarns() {
        CarRouteQueryActivity query = openQuery();
        ((FunctionItemView) query.findViewById(R.id.car_route_stime_fv)).setItemValue("2026-12-16 10:00");
        ((FunctionItemView) query.findViewById(R.id.car_route_etime_fv)).setItemValue("2026-12-16 10:30");
        click(query.findViewById(R.id.car_route_query_btn));
        idleUntil(() -> "该时间段内没有足够的轨迹点".equals(alertText()));
        assertNotNull(query);
    }
}
