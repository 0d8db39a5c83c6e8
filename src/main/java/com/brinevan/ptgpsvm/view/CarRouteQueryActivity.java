/*
 * Collects a vehicle, a start and end time and an optional interval, then sends a track query and
 * opens CarRouteDetailActivity with the result. init loads the login info, defaults the start to
 * today at 00:00 and the end to now, and reads the vehicle id and plate from the intent. If either
 * is missing, the page closes once its warning is dismissed. Both time fields share one
 * PTCalenderShower and the sf format, which both writes the defaults and parses field text back.
 * doClickQuery builds a CarRouteQueryReqBean for execProcess, and onEventMainThread opens the
 * detail screen only when the track has more than two points.
 */
package com.brinevan.ptgpsvm.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinevan.ptframe.utils.CommonUtil;
import com.brinevan.ptframe.utils.PTLog;
import com.brinevan.ptframe.view.BaseActivity;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.bean.request.CarRouteQueryReqBean;
import com.brinevan.ptgpsvm.bean.response.CarRouteQueryResBean;
import com.brinevan.ptgpsvm.dao.LoginInfoDao;
import com.brinevan.ptgpsvm.events.responseEvent.CarRouteQueryResultEvent;
import com.brinevan.ptgpsvm.pojo.LoginInfo;
import com.brinevan.ptgpsvm.pojo.UserCacheData;
import com.brinevan.ptgpsvm.widget.FunctionItemView;
import com.brinevan.ptgpsvm.widget.PTCalenderShower;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_car_route_query)
public class CarRouteQueryActivity extends BaseActivity {
    /**
     * Intent extra keys for the vehicle id and plate number that the caller must supply.
     */
    public static String CAR_ROUTE_QUERY_VID = "CAR_ROUTE_QUERY_VID";
    public static String CAR_ROUTE_QUERY_NUM = "CAR_ROUTE_QUERY_NUM";
    @ViewInject(R.id.car_route_num_tv)
    private TextView car_route_num_tv;
    @ViewInject(R.id.car_route_stime_fv)
    private FunctionItemView carRouteStimeFv;
    @ViewInject(R.id.car_route_etime_fv)
    private FunctionItemView carRouteEtimeFv;
    @ViewInject(R.id.car_route_interval_et)
    private EditText carRouteIntervalEt;
    // data
    UserCacheData userCacheData;
    LoginInfo loginInfo;
    private String vid;
    private String plantNum;
    private PTCalenderShower shower;
    private AlertDialog alertDialog;
    /**
     * Minute precision, so seconds and milliseconds are dropped when times are shown and sent.
     */
    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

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
        LoginInfoDao loginInfoDao = new LoginInfoDao();
        loginInfo = loginInfoDao.getCurrentLoginInfo();
        userCacheData = UserCacheData.load();
        // 设置日期默认值
        carRouteStimeFv.setItemValue(getDateToString(getDateCalendar(true).getTimeInMillis()));
        carRouteEtimeFv.setItemValue(getDateToString(getDateCalendar(false).getTimeInMillis()));
        // 获取车辆id
        vid = getIntent().getStringExtra(CAR_ROUTE_QUERY_VID);
        plantNum = getIntent().getStringExtra(CAR_ROUTE_QUERY_NUM);
        // 验证VID和车牌号是否有数据
        if (TextUtils.isEmpty(vid) || TextUtils.isEmpty(plantNum)) {
            alertDialog = showAlertDialog(AlertDialogType.Warning, R.string.common_err_page_init_failed);
            // Closing the warning also finishes the activity, since no query can be made without a
            // vehicle.
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        } else {
            car_route_num_tv.setText(plantNum);
        }
        // Created even on the failure path; the calendar is configured with time selection
        // enabled.
        shower = new PTCalenderShower(CarRouteQueryActivity.this);
        shower.setSupportTime(true);
        shower.setDataSelectedKind(1);
    }

    @Event(value = {R.id.car_route_stime_fv, R.id.car_route_etime_fv})
    private void doClickSelectDate(final View v) {
        // 选择时间日历控件
        CommonUtil.hideSoftPanel(v);
        carRouteIntervalEt.clearFocus();
        switch (v.getId()) {
            case R.id.car_route_stime_fv:
                PTLog.i("stime");
                // Seeds the picker from the field's current text, falling back to now when it is
                // empty or unparsable.
                shower.setCalendar(getStringToCalendar(((FunctionItemView) v).getItemValue()));
                shower.setSelectListener(new PTCalenderShower.TimeSelectListener() {
                    @Override
                    public void selectDate(String dateString) {
                    }

                    @Override
                    public void selectDateAndTime(String dateTimeString) {
                        ((FunctionItemView) v).setItemValue(dateTimeString);
                    }
                });
                break;
            case R.id.car_route_etime_fv:
                shower.setCalendar(getStringToCalendar(((FunctionItemView) v).getItemValue()));
                shower.setSelectListener(new PTCalenderShower.TimeSelectListener() {
                    @Override
                    public void selectDate(String dateString) {
                    }

                    @Override
                    public void selectDateAndTime(String dateTimeString) {
                        ((FunctionItemView) v).setItemValue(dateTimeString);
                    }
                });
                break;
        }
        shower.showCalendarSelector();
    }

    @Event(value = R.id.car_route_query_btn)
    private void doClickQuery(View v) {
        // 查询车辆轨迹
        String intervalStr = carRouteIntervalEt.getText().toString();
        showAlertDialog(AlertDialogType.Wait, R.string.common_wait_msg);
        CarRouteQueryReqBean reqBean = new CarRouteQueryReqBean();
        // Relies on loginInfo loaded in init.
        reqBean.userId = loginInfo.id;
        reqBean.code = loginInfo.code;
        reqBean.vehicleId = vid;
        if (!TextUtils.isEmpty(intervalStr)) {
            reqBean.interval = intervalStr;
        }
        // Times are sent exactly as shown in the fields, in sf format.
        reqBean.startTime = carRouteStimeFv.getItemValue();
        reqBean.endTime = carRouteEtimeFv.getItemValue();
        // The wait dialog shown above stays up until onEventMainThread receives the
        // CarRouteQueryResultEvent.
        execProcess(reqBean, CarRouteQueryResultEvent.class, CarRouteQueryResBean.class);
    }

    @Event(value = R.id.car_route_interval_et, type = View.OnFocusChangeListener.class)
    private void doFocusLost(View v, boolean focus) {
        if (!focus) {
            CommonUtil.hideSoftPanel(v);
        }
    }

    /**
     * Dismisses the wait dialog first, whatever the outcome. A track of two or fewer points counts
     * as no result: two points shows a warning, three opens the detail screen.
     */
    public void onEventMainThread(CarRouteQueryResultEvent event) {
        dismissAlertDialog();
        if (checkEvent(event)) {
            CarRouteQueryResBean resBean = event.getData();
            if (resBean.track == null || resBean.track.size() <= 2) {
                showAlertDialog(AlertDialogType.Warning, R.string.car_route_result_none);
            } else {
                Intent intent = new Intent(CarRouteQueryActivity.this, CarRouteDetailActivity.class);
                // The whole response bean is passed as a parcelable extra under the key
                // CarRouteDetailActivity reads.
                intent.putExtra(CarRouteDetailActivity.CAR_ROUTE_DATA, resBean);
                checkAndRun(intent);
            }
        }
    }

    public String getDateToString(long time) {
        Date d = new Date(time);
        return sf.format(d);
    }

    private Calendar getDateCalendar(boolean beginOfDay) {
        // Uses the current time; beginOfDay also zeroes hour and minute. Seconds are zeroed in
        // both cases, but milliseconds remain and sf drops them anyway.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        if (beginOfDay) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
        }
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    private Calendar getStringToCalendar(String calendarString) {
        // An empty string is replaced by the current time, formatted and then parsed back.
        if (TextUtils.isEmpty(calendarString)) {
            calendarString = getDateToString(System.currentTimeMillis());
        }
        Calendar calendar = Calendar.getInstance();
        try {
            // If parsing throws, the exception is only printed and the calendar keeps its
            // getInstance time, the current moment.
            Date date = sf.parse(calendarString);
            calendar.setTimeInMillis(date.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calendar;
    }
}
