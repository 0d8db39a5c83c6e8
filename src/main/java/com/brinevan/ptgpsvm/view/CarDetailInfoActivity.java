/*
 * Shows the details of one vehicle whose id comes in the launching intent under CAR_ID_TAG. The id
 * is sent with the current login's id and code as a detail request, and a wait dialog is shown
 * while it runs. The response is handled in onEventMainThread, which picks the vehicle with the
 * requested id and fills the item rows. Driver rows with no text are hidden rather than shown
 * blank.
 */
package com.brinevan.ptgpsvm.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brinevan.ptframe.utils.CommonUtil;
import com.brinevan.ptframe.view.BaseActivity;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.bean.request.GetCarDetailReqBean;
import com.brinevan.ptgpsvm.bean.response.GetCarDetailResBean;
import com.brinevan.ptgpsvm.dao.LoginInfoDao;
import com.brinevan.ptgpsvm.events.responseEvent.GetCarDetailResEvent;
import com.brinevan.ptgpsvm.pojo.CarDetail;
import com.brinevan.ptgpsvm.pojo.LoginInfo;
import com.brinevan.ptgpsvm.widget.FunctionItemView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_car_detail_info)
public class CarDetailInfoActivity extends BaseActivity {

    /**
     * Intent extra key under which callers pass the vehicle id; init reads it.
     */
    public static final String CAR_ID_TAG = "car_id";

    /**
     * Requested vehicle id, used both to build the request and to pick the matching vehicle from
     * the response. If the extra is missing, getStringExtra gives null, equals never matches, and
     * nothing is filled in.
     */
    private String mVehicleId = "";

    @ViewInject(R.id.car_detail_car_no_tv)
    private FunctionItemView carNoTv;
    @ViewInject(R.id.car_detail_car_brand_tv)
    private FunctionItemView carBrandTv;
    @ViewInject(R.id.car_detail_device_state_tv)
    private FunctionItemView deviceStateTv;
    @ViewInject(R.id.car_detail_driver_name_tv)
    private FunctionItemView driverNameTv;
    @ViewInject(R.id.car_detail_driver_phone_tv)
    private FunctionItemView driverPhoneTv;
    @ViewInject(R.id.car_detail_driver_sec_name_tv)
    private FunctionItemView driverSecNameTv;
    @ViewInject(R.id.car_detail_driver_sec_phone_tv)
    private FunctionItemView driverSecPhoneTv;
    @ViewInject(R.id.car_detail_company_tv)
    private FunctionItemView companyTv;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkAndRun(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        mVehicleId = getIntent().getStringExtra(CAR_ID_TAG);
        startCarDetailRequest();
        showAlertDialog(AlertDialogType.Wait, R.string.common_wait_msg);
    }

    private void startCarDetailRequest() {
        LoginInfoDao loginInfoDao = new LoginInfoDao();
        LoginInfo loginInfo = loginInfoDao.getCurrentLoginInfo();
        GetCarDetailReqBean reqBean = new GetCarDetailReqBean();
        reqBean.userId = loginInfo.id;
        reqBean.code = loginInfo.code;
        reqBean.ids = mVehicleId;
        // The reply is expected as a GetCarDetailResEvent, handled by onEventMainThread below.
        execProcess(reqBean, GetCarDetailResEvent.class, GetCarDetailResBean.class);
    }

    /**
     * The response may list several vehicles, so only those whose vehicleId equals mVehicleId are
     * shown. If several match, each one overwrites the rows and the last match stays visible.
     */
    public void onEventMainThread(GetCarDetailResEvent event) {
        if (checkEvent(event)) {
            GetCarDetailResBean resBean = event.getData();
            if (!CommonUtil.isEmpty(resBean.vehicles)) {
                for (CarDetail carDetails : resBean.vehicles) {
                    if (carDetails.vehicleId.equals(mVehicleId)) {
                        showCarDetailInfo(carDetails);
                    }
                }
            }
        }
    }

    private void showCarDetailInfo(CarDetail carDetails) {
        carNoTv.setItemValue(carDetails.vehicleNo);
        carBrandTv.setItemValue(carDetails.brand);
        deviceStateTv.setItemValue(carDetails.status);

        // The second driver and the contact fields may be absent, so these four rows go through
        // setMayNullItem, while the other rows are set even when empty.
        setMayNullItem(carDetails.driveName, driverNameTv);
        setMayNullItem(carDetails.drivePhone, driverPhoneTv);
        setMayNullItem(carDetails.drive2Name, driverSecNameTv);
        setMayNullItem(carDetails.drive2Phone, driverSecPhoneTv);

        companyTv.setItemValue(carDetails.company);
    }

    /**
     * Both branches set the visibility, so a row hidden by one call is shown again when a later
     * call has text. Null and "" are both treated as empty by TextUtils.isEmpty.
     */
    private void setMayNullItem(String value, FunctionItemView targetItem) {
        if (!TextUtils.isEmpty(value)) {
            targetItem.setVisibility(View.VISIBLE);
            targetItem.setItemValue(value);
        } else {
            targetItem.setVisibility(View.GONE);
        }
    }
}
