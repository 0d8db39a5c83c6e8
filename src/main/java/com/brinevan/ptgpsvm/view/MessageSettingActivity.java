/*
 * Shows four notification switches for the current login and keeps them in step with one bit flag
 * held both in shared preferences and behind requests sent through execProcess. On start, init
 * fills the switches from the cached flag, then sends a get request; the get and set results both
 * redraw the switches and write the returned flag back to the cache under the user id. Tapping a
 * switch flips it locally, builds a new flag from all four values and sends it, and the wait
 * dialog opened there is closed when the set result arrives. loginInfo, assigned only in init,
 * supplies the id and code for every request and cache write.
 */
package com.brinevan.ptgpsvm.view;

import android.os.Bundle;
import android.view.View;

import com.brinevan.ptframe.utils.PTLog;
import com.brinevan.ptframe.view.BaseActivity;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.bean.request.MessageGetReqBean;
import com.brinevan.ptgpsvm.bean.request.MessageSetReqBean;
import com.brinevan.ptgpsvm.bean.response.MessageGetSetResBean;
import com.brinevan.ptgpsvm.common.utils.PTSharedPreferences;
import com.brinevan.ptgpsvm.dao.LoginInfoDao;
import com.brinevan.ptgpsvm.events.responseEvent.MessageGetResultEvent;
import com.brinevan.ptgpsvm.events.responseEvent.MessageSetResultEvent;
import com.brinevan.ptgpsvm.pojo.LoginInfo;
import com.brinevan.ptgpsvm.widget.SwitchButton;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_message_setting)
public class MessageSettingActivity extends BaseActivity {

    LoginInfo loginInfo;
    @ViewInject(R.id.switch_overspeed)
    private SwitchButton switchOverspeed;
    @ViewInject(R.id.switch_dev_rm)
    private SwitchButton switchDevRm;
    @ViewInject(R.id.switch_power_down)
    private SwitchButton switchPowerDown;
    @ViewInject(R.id.switch_tire_pressure)
    private SwitchButton switchTirePressure;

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
        // Three switches start on; if no login is found these defaults and the tire pressure
        // switch's layout state stay on screen, otherwise setSwitchBtns below replaces all four.
        switchOverspeed.setValue(true);
        switchDevRm.setValue(true);
        switchPowerDown.setValue(true);

        LoginInfoDao loginInfoDao = new LoginInfoDao();
        loginInfo = loginInfoDao.getCurrentLoginInfo();

        if (loginInfo == null) {
            showAlertDialog(AlertDialogType.Warning, R.string.no_current_login_info);

        } else {
            // The cached flag is keyed by user id, so the switches show the last saved state until
            // the get reply arrives.
            int bitFlag = PTSharedPreferences.getMessageSettingState(loginInfo.id);
            // The flag is wrapped in a response bean only to reuse setSwitchBtns, which decodes it
            // into the four states through the bean's getters.
            MessageGetSetResBean dbean = new MessageGetSetResBean();
            dbean.setFlag(bitFlag);
            setSwitchBtns(dbean);

            MessageGetReqBean data = new MessageGetReqBean();
            data.userId = loginInfo.id;
            data.code = loginInfo.code;
            execProcess(data, MessageGetResultEvent.class, MessageGetSetResBean.class);

        }
    }

    public void onEventMainThread(MessageGetResultEvent resultEvent) {
        // On a rejected event the switches keep the cached values; loginInfo is non-null here
        // because the get request is only sent after a login was found.
        if (checkEvent(resultEvent)) {
            MessageGetSetResBean messageState = resultEvent.getData();

            setSwitchBtns(messageState);

            PTSharedPreferences.setMessageSettingState(messageState.flag, loginInfo.id);
        }
    }

    @Event({R.id.switch_overspeed, R.id.switch_dev_rm, R.id.switch_power_down, R.id.switch_tire_pressure})
    private void doSwitchEvent(View view) {
        // loginInfo is only assigned in init and stays null when no current login was found; the
        // switch then only repeats init's warning.
        if (loginInfo == null) {
            showAlertDialog(AlertDialogType.Warning, R.string.no_current_login_info);
            return;
        }
        showAlertDialog(AlertDialogType.Wait, R.string.common_wait_msg);
        MessageSetReqBean data = new MessageSetReqBean();
        data.userId = loginInfo.id;
        data.code = loginInfo.code;

        // The tapped switch is flipped before the flag is built, so the request carries its new
        // value and the other three unchanged; e.g. with only overspeed on, tapping tire pressure
        // sends overspeed and tire pressure on.
        switch (view.getId())
        {
            case R.id.switch_overspeed:
                switchOverspeed.setValue(!switchOverspeed.getValue());
                break;
            case R.id.switch_dev_rm:
                switchDevRm.setValue(!switchDevRm.getValue());
                break;
            case R.id.switch_power_down:
                switchPowerDown.setValue(!switchPowerDown.getValue());
                break;
            case R.id.switch_tire_pressure:
                switchTirePressure.setValue(!switchTirePressure.getValue());
                break;
            default:
                break;
        }

        data.setFlag(switchOverspeed.getValue(), switchDevRm.getValue(),
                            switchPowerDown.getValue(), switchTirePressure.getValue());

        execProcess(data, MessageSetResultEvent.class, MessageGetSetResBean.class);
    }

    public void onEventMainThread(MessageSetResultEvent resultEvent) {
        // Dismissed before checkEvent so the wait dialog from doSwitchEvent closes on success and
        // failure alike.
        dismissAlertDialog();
        if (checkEvent(resultEvent)) {
            MessageGetSetResBean messageState = resultEvent.getData();
            // On success the returned flag overrides the locally flipped switch; on failure the
            // flipped state stays shown and the cache is not written.
            setSwitchBtns(messageState);

            PTSharedPreferences.setMessageSettingState(messageState.flag, loginInfo.id);

        }
    }

    /**
     * Serves both the cached flag and reply flags, setting every switch from the same bean so none
     * keeps a stale value.
     */
    private void setSwitchBtns(MessageGetSetResBean dbean) {
        switchOverspeed.setValue(dbean.getOverSpeedState());
        switchDevRm.setValue(dbean.getDevRmState());
        switchPowerDown.setValue(dbean.getPowerDownState());
        switchTirePressure.setValue(dbean.getTirePressureSate());

        PTLog.i("net:" + dbean.getOverSpeedState() + " " + dbean.getDevRmState() + " " + dbean.getPowerDownState() + " " + dbean.getTirePressureSate());
    }
}
