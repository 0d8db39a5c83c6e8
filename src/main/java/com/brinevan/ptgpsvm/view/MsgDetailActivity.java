/*
 * Shows the details of one pushed warning message passed in the intent. init first sets the title
 * and row visibility from the message type, then parses the message's JSON parameter into a
 * ParamInfo to fill the vehicle number, speed and location. The coordinates and origin id kept
 * from that parse feed the two click handlers, which open a place screen or a tire pressure
 * screen.
 */
package com.brinevan.ptgpsvm.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.brinevan.ptframe.utils.PTLog;
import com.brinevan.ptframe.view.BaseActivity;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.pojo.ParamInfo;
import com.brinevan.ptgpsvm.pojo.PushMsgInfo;
import com.brinevan.ptgpsvm.widget.FunctionItemView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_msg_detail)
public class MsgDetailActivity extends BaseActivity {
    /**
     * Extra key under which PushMsgListActivity and PostCheckDetailActivity also pass a
     * PushMsgInfo.
     */
    public static final String PUSH_MSG_INFO_TAG = "push_msg_info";

    @ViewInject(R.id.msg_detail_msg_type_fiv)
    private FunctionItemView msgTypeFiv;
    @ViewInject(R.id.msg_detail_warning_time_fiv)
    private FunctionItemView warningTimeFiv;
    @ViewInject(R.id.msg_detail_car_no_fiv)
    private FunctionItemView carNoFiv;
    @ViewInject(R.id.msg_detail_over_speed_fiv)
    private FunctionItemView overSpeedFiv;

    @ViewInject(R.id.msg_detail_warning_place_fiv)
    private FunctionItemView warningPlaceFiv;
    @ViewInject(R.id.msg_detail_warning_detail_fiv)
    private FunctionItemView warningDetailFiv;

    /**
     * lat, lng and originId stay null when parsing fails, which makes the place row ignore clicks.
     */
    private String lat;
    private String lng;
    private String originId;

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

    private void init()
    {
        PushMsgInfo msgInfo = (PushMsgInfo) getIntent().getSerializableExtra(PUSH_MSG_INFO_TAG);
        // Runs before parsing so rows are hidden by type even when the JSON cannot be read.
        initMsgType(msgInfo.type);

        warningTimeFiv.setItemValue(msgInfo.time);
        try
        {
            Gson gson = new Gson();
            // The parsed param is stored back on msgInfo; any exception, including a null parse
            // result dereferenced just below, is logged and leaves the later fields unset.
            msgInfo.param = gson.fromJson(msgInfo.paramJson, ParamInfo.class);
            carNoFiv.setItemValue(msgInfo.param.vno);
            // Speed is filled only for over speed messages; the other known types hide that row in
            // initMsgType.
            if(PushMsgInfo.MsgType.OVER_SPEED_MSG.equals(msgInfo.type))
            {
                overSpeedFiv.setItemValue(msgInfo.param.speed);
            }
            lat = msgInfo.param.lat;
            lng = msgInfo.param.lng;
            originId = msgInfo.param.originUpId;
        }catch (Exception e)
        {
            PTLog.e("Json to Object failed", e);
        }
    }

    private void initMsgType(String type)
    {
        // An unknown type keeps this empty string, so the type row and the title are both blank
        // and every row keeps its layout visibility.
        String msgType = "";
        if(PushMsgInfo.MsgType.OVER_SPEED_MSG.equals(type))
        {
            msgType = getString(R.string.msg_warning_overspeed);

        }else if(PushMsgInfo.MsgType.POWER_OFF_MSG.equals(type))
        {
            overSpeedFiv.setVisibility(View.GONE);
            msgType = getString(R.string.msg_warning_power_down);

        }else if(PushMsgInfo.MsgType.PRESS_WARING_MSG.equals(type))
        {
            // Tire pressure warnings also show the detail row, which opens the TPMS screen, and
            // put a fixed text into the place row.
            msgType = getString(R.string.msg_warning_press);
            overSpeedFiv.setVisibility(View.GONE);
            warningDetailFiv.setVisibility(View.VISIBLE);
            warningPlaceFiv.setContent(R.string.msg_detail_warning_place_unconfirm);

        }else if(PushMsgInfo.MsgType.OIL_ADD_MSG.equals(type))
        {
            msgType = getString(R.string.msg_warning_oil_add);
            warningPlaceFiv.setVisibility(View.GONE);
            overSpeedFiv.setVisibility(View.GONE);

        }else if(PushMsgInfo.MsgType.OIL_DEC_MSG.equals(type))
        {
            msgType = getString(R.string.msg_warning_oil_dec);
            warningPlaceFiv.setVisibility(View.GONE);
            overSpeedFiv.setVisibility(View.GONE);
        }

        msgTypeFiv.setItemValue(msgType);
        setActionBarTitle(msgType);
    }

    @Event(R.id.msg_detail_warning_place_fiv)
    private void doClickShowWarningPlace(View view) {
        // Nothing opens when either coordinate is missing, as after a failed parse.
        if(TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng))
        {
            return;
        }
        Intent intent = new Intent(this,WarningReportPlaceActivity.class);
        intent.putExtra(WarningReportPlaceActivity.POSITION_LAT_TAG, lat);
        intent.putExtra(WarningReportPlaceActivity.POSITION_LNG_TAG, lng);
        // The place row's current content is passed on as the place screen's title.
        intent.putExtra(WarningReportPlaceActivity.POSITION_TITLE_TAG, warningPlaceFiv.getContent());
        startActivity(intent);
    }

    @Event(R.id.msg_detail_warning_detail_fiv)
    private void doClickShowWarningDetail(View view) {

        Intent intent = new Intent(this, TPMSActivity.class);
        intent.putExtra(TPMSActivity.TPMS_TYPE, "3");
        // originId is passed as parsed and may be null if parsing failed.
        intent.putExtra(TPMSActivity.TPMS_VID, originId);
        startActivity(intent);
    }
}
