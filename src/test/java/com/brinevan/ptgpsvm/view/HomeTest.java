/*
 * UI tests for the home map screen. They cover the online and offline counts, plate search, and
 * adding cars as markers. They also cover the info window a marker opens and the screens its
 * buttons start, navigation handed to the external map app, and watching a car. Each test logs in
 * as the seeded user and drives the BaiduMap taken from the HomeMapView's first child, reading
 * started intents from Robolectric and building detail screens from them by hand.
 */
package com.brinevan.ptgpsvm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.brinevan.ptframe.view.RecursiveWebActivity;
import com.brinevan.ptgpsvm.AppTestBase;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.common.utils.MapUtils;
import com.brinevan.ptgpsvm.widget.FunctionItemView;
import com.brinevan.ptgpsvm.widget.HomeMapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 任务6（首页计数与搜索）、7（地图上的车）、10（车辆详情） */
public class HomeTest extends AppTestBase {

    private MainActivity main;
    private HomeMapView mapView;
    private BaiduMap map;

    private void openHome() {
        main = openMain(login("zhangsan", "123456"));
        mapView = main.findViewById(R.id.home_map_view);
        // The map object comes from the MapView that the widget holds as its first child.
        map = ((MapView) mapView.getChildAt(0)).getMap();
    }

    private void typePlate(String plate) {
        ((EditText) main.findViewById(R.id.target_position_et)).setText(plate);
    }

    private void addPlate(String plate) {
        typePlate(plate);
        click(main.findViewById(R.id.add_car_button));
    }

    private Marker marker(String plate) {
        // Markers are found by title, which these tests expect to be the plate number; null until
        // that marker has been added.
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker && plate.equals(((Marker) overlay).getTitle())) {
                return (Marker) overlay;
            }
        }
        return null;
    }

    /** 把川A12345加到地图上并点它的标记 */
    private void openCarWindow() {
        openHome();
        addPlate("川A12345");
        idleUntil(() -> marker("川A12345") != null);
        map.performMarkerClick(marker("川A12345"));
    }

    private String infoText(int id) {
        // Reads from whichever info window is current, so after a refresh it sees the rebuilt
        // view.
        return ((TextView) map.getInfoWindow().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void countsAndSuggestionPutsCarOnMap() {
        openHome();
        TextView online = main.findViewById(R.id.car_online_number_tv);
        // The counts come from the server after login: 13 online plus 12 offline makes 25 cars.
        idleUntil(() -> "在线 13".equals(online.getText().toString()));
        assertEquals("离线 12", ((TextView) main.findViewById(R.id.car_offline_number_tv)).getText().toString());

        typePlate("A123");
        ListView list = main.findViewById(R.id.result_listview);
        // Typing a partial plate fills the suggestion list, and waiting for exactly one entry
        // means only one car matched.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_view_layout).getVisibility());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idleUntil(() -> mapView.isCarHasMarked("1001"));
        assertNotNull(marker("川A12345"));
        assertEquals(View.GONE, main.findViewById(R.id.list_view_layout).getVisibility());
    }

    @Test
    public void addByPlateAndItsWarnings() {
        openHome();
        addPlate("川A23456");
        idleUntil(() -> mapView.isCarHasMarked("1002"));

        addPlate("川A234");
        // This plate is rejected before any request, so the alert is already there without
        // waiting.
        assertEquals("请输入正确的车牌号", alertText());

        addPlate("川A99999");
        // An unknown plate needs the server's reply before its alert shows, hence the wait.
        idleUntil(() -> "没有这辆车".equals(alertText()));

        addPlate("川A45678");
        idleUntil(() -> "川A45678 没有位置信息".equals(ShadowToast.getTextOfLatestToast()));
        addPlate("川A56789");
        idleUntil(() -> "川A56789 的位置不在国内".equals(ShadowToast.getTextOfLatestToast()));
        // Of the five attempts only the first car is marked; the invalid, unknown, position-less
        // and out-of-country plates add nothing.
        assertEquals(1, mapView.getMarketCarIdList().size());
    }

    @Test
    public void markerOpensInfoWindowAndItsButtons() {
        openHome();
        addPlate("川A12345");
        idleUntil(() -> marker("川A12345") != null);
        // 胎压轮询：1001 有一个轮胎压力过低
        idleUntil(() -> mapView.findMarkedCar("1001").pressWaringStatu == 1);
        shadowOf(Looper.getMainLooper()).idle();

        map.performMarkerClick(marker("川A12345"));
        assertEquals("车牌：川A12345", infoText(R.id.car_info_window_no_tv));
        assertEquals("司机：王师傅", infoText(R.id.car_info_window_driver_tv));
        assertTrue(infoText(R.id.car_info_window_location_tv).startsWith("位置：北纬30.6"));
        View window = map.getInfoWindow().getView();
        // The info window's view is placed as the first child of the MapView.
        assertEquals(window, ((MapView) mapView.getChildAt(0)).getChildAt(0));

        window.findViewById(R.id.car_info_window_route_rly).performClick();
        // getNextStartedActivity removes the intent it returns, so each button check sees only the
        // intent that button started.
        Intent route = shadowOf(main).getNextStartedActivity();
        assertEquals(CarRouteQueryActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("1001", route.getStringExtra(CarRouteQueryActivity.CAR_ROUTE_QUERY_VID));

        window.findViewById(R.id.car_info_window_press_rly).performClick();
        Intent tpms = shadowOf(main).getNextStartedActivity();
        assertEquals(TPMSActivity.class.getName(), tpms.getComponent().getClassName());
        assertEquals("1", tpms.getStringExtra(TPMSActivity.TPMS_TYPE));

        window.findViewById(R.id.car_info_window_oil_rly).performClick();
        Intent oil = shadowOf(main).getNextStartedActivity();
        assertEquals(RecursiveWebActivity.class.getName(), oil.getComponent().getClassName());
        assertTrue(oil.getStringExtra("url").endsWith("/webapi/oil/getDayReport.do?id=1001"));

        window.findViewById(R.id.car_info_window_infos_rly).performClick();
        Intent info = shadowOf(main).getNextStartedActivity();
        // The detail screen is built from the started intent; its fields fill in after the server
        // reply, so the test waits for the brand before reading the rest.
        CarDetailInfoActivity detail = Robolectric.buildActivity(CarDetailInfoActivity.class, info).setup().get();
        FunctionItemView brand = detail.findViewById(R.id.car_detail_car_brand_tv);
        idleUntil(() -> "解放J6".equals(brand.getItemValue()));
        assertEquals("赵师傅", ((FunctionItemView) detail.findViewById(R.id.car_detail_driver_sec_name_tv)).getItemValue());
        assertEquals("成都示例运输公司", ((FunctionItemView) detail.findViewById(R.id.car_detail_company_tv)).getItemValue());
    }

    @Test
    public void navigationAsksFirstThenHandsRouteToMapApp() {
        openCarWindow();
        View window = map.getInfoWindow().getView();

        // 没装地图应用：提示安装
        window.findViewById(R.id.car_info_window_navi_rly).performClick();
        // The first tap asks for confirmation; pressing the dialog's left button with no map app
        // installed replaces the question with an install hint.
        assertEquals("是否开始导航？", alertText());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(com.brinevan.ptframe.R.id.alert_dialog_left_btn).performClick();
        assertEquals("请安装或升级百度地图后再导航", alertText());

        PackageInfo mapApp = new PackageInfo();
        mapApp.packageName = "com.baidu.BaiduMap";
        mapApp.versionCode = 910;
        // Once the map app's package is registered, the same confirmation hands an intent to that
        // package, and its URI carries driving mode and a destination named after the plate.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mapApp);
        window.findViewById(R.id.car_info_window_navi_rly).performClick();
        ((Button) ShadowAlertDialog.getLatestAlertDialog().findViewById(com.brinevan.ptframe.R.id.alert_dialog_left_btn)).performClick();
        Intent navi = shadowOf(main).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", navi.getPackage());
        Uri uri = navi.getData();
        assertEquals("driving", uri.getQueryParameter("mode"));
        assertTrue(uri.getQueryParameter("destination").endsWith("name:川A12345 的位置"));

        // 按 URI 导航而地图应用打不开时，只记日志
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        try {
            MapUtils.startNaviByURI(main, null, null, new LatLng(30.6598, 104.0657), "川A12345");
        } finally {
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        }
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void watchRefreshesTheCar() {
        openCarWindow();
        map.getInfoWindow().getView().findViewById(R.id.car_info_window_onsee_rly).performClick();
        InfoWindow watched = map.getInfoWindow();
        // Tapping watch switches the button label to stop watching at once.
        assertEquals("停止盯车", infoText(R.id.car_info_window_onsee_tv));

        // 盯车两秒后按 position 刷新车辆，信息窗口随之重建
        idleUntil(() -> map.getInfoWindow() != watched);
        // A different InfoWindow instance shows the window was rebuilt; the label survives the
        // rebuild and the speed comes from the refreshed position.
        assertNotSame(watched, map.getInfoWindow());
        assertEquals("停止盯车", infoText(R.id.car_info_window_onsee_tv));
        assertEquals("速度：45 km/h", infoText(R.id.car_info_window_speed_tv));
    }
}
