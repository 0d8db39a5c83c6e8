/*
 * UI tests for the car status list and for choosing cars by organisation. Each test logs in
 * against the seeded server and opens the main screen. It reaches each next screen by taking the
 * started intent and building that activity by hand, because Robolectric records started
 * activities without launching them. Results travel back the same way, through receiveResult.
 */
package com.brinevan.ptgpsvm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinevan.ptgpsvm.AppTestBase;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.pojo.SimpleCarRecord;
import com.brinevan.ptgpsvm.widget.CarSelectListView;
import com.brinevan.ptgpsvm.widget.HomeMapView;
import com.brinevan.ptgpsvm.widget.PaginationListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;

/** 任务8（车辆状态列表）、9（按组织选车） */
public class CarListsTest extends AppTestBase {

    /**
     * Overload of the base helper that logs in the given user with the shared test password.
     */
    private static MainActivity openMain(String user) {
        return openMain(login(user, "123456"));
    }

    private CarStateListActivity openStateList(MainActivity main) {
        click(main.findViewById(R.id.car_statu_info_ll));
        // The screen is started for a result, so its intent comes from the for-result queue; the
        // class-name check fails early if the click opened another screen.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CarStateListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CarStateListActivity.class, intent).setup().get();
    }

    @Test
    public void stateListPagesThroughTheServersCars() {
        CarStateListActivity states = openStateList(openMain("zhangsan"));
        PaginationListView list = states.findViewById(R.id.car_state_listview);
        // The first page holds 20 cars; rows 0 and 2 give one online, started car and one offline
        // car.
        idleUntil(() -> list.getDataCount() == 20);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("川A12345", ((TextView) row.findViewById(R.id.car_state_plate_num)).getText().toString());
        assertEquals("在线", ((TextView) row.findViewById(R.id.car_state_loc)).getText().toString());
        assertEquals("启动", ((TextView) row.findViewById(R.id.car_state_sta)).getText().toString());
        View third = list.getAdapter().getView(2, null, list);
        assertEquals("离线", ((TextView) third.findViewById(R.id.car_state_loc)).getText().toString());

        // 滚到底，取下一页，直到服务器没有更多
        list.setSelection(list.getDataCount() - 1);
        // idleFor advances looper time by 50 ms per round so the load triggered by scrolling can
        // run; the second page adds 5 cars, 20 + 5 = 25, and the 25th row is checked below.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.getDataCount() == 25;
        });
        assertEquals("川B10020", ((TextView) list.getAdapter().getView(24, null, list)
                .findViewById(R.id.car_state_plate_num)).getText().toString());
    }

    @Test
    public void userWithoutCarsGetsNoDataView() {
        CarStateListActivity states = openStateList(openMain("lisi"));
        View noData = states.findViewById(R.id.car_state_no_data_layout);
        // This user has no cars, so once the empty reply arrives the no-data view shows and the
        // list is hidden.
        idleUntil(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, states.findViewById(R.id.car_state_listview).getVisibility());
    }

    /**
     * The frame stacks one view per organisation level with the newest last; this returns that
     * view's list only when it is a CarSelectListView, otherwise null so callers keep waiting.
     */
    private static ListView topList(CarLevelOrgAnimActivity org) {
        FrameLayout frame = org.findViewById(R.id.select_root_frame);
        View top = frame.getChildAt(frame.getChildCount() - 1);
        return top instanceof CarSelectListView ? top.findViewById(R.id.car_list_view) : null;
    }

    private static int row(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            SimpleCarRecord r = (SimpleCarRecord) adapter.getItem(i);
            // Organisation rows carry an orgUnit and match on its unit name; car rows have none
            // and match on the plate number.
            if (text.equals(r.orgUnit != null ? r.orgUnit.unitName : r.vehicleNo)) {
                return i;
            }
        }
        throw new AssertionError("没有这一行: " + text);
    }

    private static void tapRow(ListView list, String text) {
        int i = row(list, text);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    @Test
    public void chooseCarsByOrganisation() {
        MainActivity main = openMain("zhangsan");
        HomeMapView mapView = main.findViewById(R.id.home_map_view);
        for (String plate : new String[]{"川A12345", "川A23456"}) {
            ((EditText) main.findViewById(R.id.target_position_et)).setText(plate);
            click(main.findViewById(R.id.add_car_button));
        }
        // The two plates added on the home screen become the starting selection, which the
        // organisation screen shows as 2.
        idleUntil(() -> mapView.getMarketCarIdList().size() == 2);

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(main).clickMenuItem(R.id.show_organize));
        ShadowActivity.IntentForResult toOrg = shadowOf(main).getNextStartedActivityForResult();
        CarLevelOrgAnimActivity org = Robolectric.buildActivity(CarLevelOrgAnimActivity.class, toOrg.intent).setup().get();
        TextView count = org.findViewById(R.id.select_car_number_tv);
        assertEquals("已选 2 辆", count.getText().toString());

        // 用户的单位：两个下级车队和一辆直属的车
        idleUntil(() -> topList(org) != null);
        ListView top = topList(org);
        assertEquals(3, top.getAdapter().getCount());
        // Tapping a car that is already selected removes it, so the count goes from 2 to 1.
        tapRow(top, "川A12345");
        assertEquals("已选 1 辆", count.getText().toString());

        tapRow(top, "第二车队");
        idleUntil(() -> topList(org) != top);
        ListView fleet2 = topList(org);
        // Opening the second fleet pushes a new level whose list has 21 rows; choosing one of its
        // cars takes the count from 1 to 2.
        assertEquals(21, fleet2.getAdapter().getCount());
        tapRow(fleet2, "川A34567");
        assertEquals("已选 2 辆", count.getText().toString());

        // 已选车辆：去掉川A23456
        click(org.findViewById(R.id.bottom_result_layout));
        ShadowActivity.IntentForResult toSelected = shadowOf(org).getNextStartedActivityForResult();
        SelectedCarsShowActivity selected = Robolectric.buildActivity(SelectedCarsShowActivity.class, toSelected.intent).setup().get();
        ListView selectedList = selected.findViewById(R.id.selected_car_list_view);
        assertEquals(2, selectedList.getAdapter().getCount());
        tapRow(selectedList, "川A23456");
        selected.finish();
        // The selected-cars screen is finished by hand, and its result code and intent are fed
        // back to the organisation screen, which drops the removed car: 2 becomes 1.
        shadowOf(org).receiveResult(toSelected.intent, shadowOf(selected).getResultCode(), shadowOf(selected).getResultIntent());
        assertEquals("已选 1 辆", count.getText().toString());

        click(org.findViewById(R.id.select_car_comfir));
        assertTrue(org.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(org).getResultCode());
        ArrayList<SimpleCarRecord> chosen = shadowOf(org).getResultIntent().getParcelableArrayListExtra("result_car_list");
        assertEquals(1, chosen.size());

        // Trace: only the car picked from the second fleet is left, so the main screen removes
        // markers 1001 and 1002 and marks 1003.
        shadowOf(main).receiveResult(toOrg.intent, Activity.RESULT_OK, shadowOf(org).getResultIntent());
        assertFalse(mapView.isCarHasMarked("1001"));
        assertFalse(mapView.isCarHasMarked("1002"));
        idleUntil(() -> mapView.isCarHasMarked("1003"));
    }
}
