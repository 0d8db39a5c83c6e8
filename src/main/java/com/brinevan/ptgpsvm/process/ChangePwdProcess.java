/*
 * Handles the change-password request through SimpleProcess, passing it the result event and
 * response bean types and registering itself as listener. Before the result event is posted, a
 * successful response makes it store the new password for that user in the local login table, so
 * the saved credentials match the server.
 */
package com.brinevan.ptgpsvm.process;

import com.brinevan.ptframe.CommonConstants;
import com.brinevan.ptframe.request.event.RequestEvent;
import com.brinevan.ptframe.request.event.ResponseEvent;
import com.brinevan.ptframe.request.process.SimpleProcess;
import com.brinevan.ptgpsvm.bean.request.ChangePwdReqBean;
import com.brinevan.ptgpsvm.bean.response.ChangePwdResBean;
import com.brinevan.ptgpsvm.dao.LoginInfoDao;
import com.brinevan.ptgpsvm.events.responseEvent.ChangePwdResultEvent;

public class ChangePwdProcess extends SimpleProcess implements SimpleProcess.SimpleProcessListener {

    private RequestEvent requestEvent;

    public ChangePwdProcess(RequestEvent requestEvent) {
        super(requestEvent, ChangePwdResultEvent.class, ChangePwdResBean.class);
        setSimpleProcessListener(this);
    }

    @Override
    public void onStart(RequestEvent requestEvent) {

    }

    @Override
    public void beforePostEvent(RequestEvent requestEvent, ResponseEvent responseEvent) {
        // Only success changes the stored password; on any error the local copy is left as it was.
        if (responseEvent.errorCode == CommonConstants.ErrorCode.SUCESS) {
            // The request data must be a ChangePwdReqBean, or this cast throws ClassCastException.
            ChangePwdReqBean reqBean = (ChangePwdReqBean) requestEvent.data;
            LoginInfoDao loginInfoDao = new LoginInfoDao();
            loginInfoDao.updateLoginInfoPwdByUserId(reqBean.userId, reqBean.newpwd);
        }
    }

    @Override
    public void onEnd(RequestEvent requestEvent) {

    }
}
