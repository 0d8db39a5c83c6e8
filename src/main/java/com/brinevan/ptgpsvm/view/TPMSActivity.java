/*
 * Requests tire pressure data for the id and query type from the intent, using the current login's
 * user id and code. The reply arrives as a TirePressureResultEvent in onEventMainThread. When the
 * event passes checkEvent, the container is cleared and filled with TextViews built in code. Each
 * vehicle gets a title line, and each of its sensors a line of its own, shown in red when the
 * sensor reports an alarm.
 */
package com.brinevan.ptgpsvm.view;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevan.ptframe.utils.CommonUtil;
import com.brinevan.ptframe.view.BaseActivity;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.bean.request.TirePressureReqBean;
import com.brinevan.ptgpsvm.bean.response.TirePressureResBean;
import com.brinevan.ptgpsvm.dao.LoginInfoDao;
import com.brinevan.ptgpsvm.events.responseEvent.TirePressureResultEvent;
import com.brinevan.ptgpsvm.pojo.LoginInfo;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 胎压监测：按车辆(类型"1")或胎压报警记录(类型"3")显示各轮胎的压力、温度和报警
 */
@ContentView(R.layout.activity_tpms)
public class TPMSActivity extends BaseActivity {

    /**
     * 查询类型："1" 车辆id，"3" 报警记录id
     */
    public static String TPMS_TYPE = "tpms_type";

    /**
     * 车辆id或报警记录id
     */
    public static String TPMS_VID = "tpms_vid";

    @ViewInject(R.id.tpms_container)
    private LinearLayout tpmsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkAndRun(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        // Read on each open, so the request goes out under whichever login is current then.
        LoginInfo loginInfo = new LoginInfoDao().getCurrentLoginInfo();
        TirePressureReqBean reqBean = new TirePressureReqBean();
        reqBean.userId = loginInfo.id;
        reqBean.code = loginInfo.code;
        reqBean.type = getIntent().getStringExtra(TPMS_TYPE);
        reqBean.ids = getIntent().getStringExtra(TPMS_VID);
        execProcess(reqBean, TirePressureResultEvent.class, TirePressureResBean.class);
        showAlertDialog(AlertDialogType.Wait, R.string.common_wait_msg);
    }

    public void onEventMainThread(TirePressureResultEvent event) {
        if (checkEvent(event)) {
            TirePressureResBean resBean = event.getData();
            // Cleared first so a repeated event replaces the lines instead of adding to them.
            tpmsContainer.removeAllViews();
            // When isEmpty reports no vehicles, the container stays blank.
            if (!CommonUtil.isEmpty(resBean.vehicles)) {
                for (TirePressureResBean.VehiclesBean vehicle : resBean.vehicles) {
                    showVehicle(vehicle);
                }
            }
        }
    }

    private void showVehicle(TirePressureResBean.VehiclesBean vehicle) {
        TextView titleTv = new TextView(this);
        // Plate number and tyre count go through a format string resource.
        titleTv.setText(getString(R.string.tpms_vehicle_title, vehicle.vehicleNo, vehicle.tyreNum));
        titleTv.setTextColor(getResources().getColor(R.color.normal_text_color_blue));
        titleTv.setTextSize(18);
        tpmsContainer.addView(titleTv);
        // A vehicle with no sensors still gets its title line.
        if (CommonUtil.isEmpty(vehicle.sensorList)) {
            return;
        }
        for (TirePressureResBean.SensorListBean sensor : vehicle.sensorList) {
            TextView tyreTv = new TextView(this);
            // isAlarm sets both text and color: the warning description in red for an alarm,
            // otherwise the normal-tyre string in the normal color.
            String warning = sensor.isAlarm() ? sensor.warnDesc : getString(R.string.tpms_tyre_normal);
            tyreTv.setText(getString(R.string.tpms_tyre_desc, sensor.axisNo, sensor.no, sensor.pressure, sensor.temp, warning));
            tyreTv.setTextColor(getResources().getColor(sensor.isAlarm() ? R.color.map_window_red : R.color.normal_text_color));
            tpmsContainer.addView(tyreTv);
        }
    }
}
