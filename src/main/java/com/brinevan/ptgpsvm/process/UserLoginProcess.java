/*
 * Runs the login request through SimpleProcess and, on success, records the login before the
 * result event goes out. It saves a LoginInfo row built from the response and the request, updates
 * the cached UserCacheData, clears the logout flag, then sleeps so that login takes at least the
 * requested waitTime. onStart must run before beforePostEvent, because the elapsed time is
 * measured from the stamp it sets.
 */
package com.brinevan.ptgpsvm.process;

import com.brinevan.ptframe.CommonConstants;
import com.brinevan.ptframe.request.event.RequestEvent;
import com.brinevan.ptframe.request.event.ResponseEvent;
import com.brinevan.ptframe.request.process.SimpleProcess;
import com.brinevan.ptframe.utils.BeanUtils;
import com.brinevan.ptframe.utils.CommonUtil;
import com.brinevan.ptframe.utils.PTLog;
import com.brinevan.ptgpsvm.PTApplication;
import com.brinevan.ptgpsvm.bean.request.LoginReqBean;
import com.brinevan.ptgpsvm.bean.response.LoginResBean;
import com.brinevan.ptgpsvm.common.Constants;
import com.brinevan.ptgpsvm.dao.LoginInfoDao;
import com.brinevan.ptgpsvm.events.responseEvent.LoginResultEvent;
import com.brinevan.ptgpsvm.pojo.LoginInfo;
import com.brinevan.ptgpsvm.pojo.UserCacheData;

public class UserLoginProcess extends SimpleProcess implements SimpleProcess.SimpleProcessListener {
    /**
     * Holds the start time in milliseconds from onStart, then is reused for the elapsed time.
     */
    private long costTime = 0;

    public UserLoginProcess(RequestEvent requestEvent) {
        super(requestEvent, LoginResultEvent.class, LoginResBean.class);
        setSimpleProcessListener(this);
    }

    @Override
    public void onStart(RequestEvent requestEvent) {
        costTime  = System.currentTimeMillis();
    }

    @Override
    public void onEnd(RequestEvent requestEvent) {

    }

    @Override
    public void beforePostEvent(RequestEvent requestEvent, ResponseEvent responseEvent) {
        try {
            if (responseEvent.errorCode == CommonConstants.ErrorCode.SUCESS) {
                LoginReqBean loginReqBean = (LoginReqBean) requestEvent.data;
                //登录成功后将登录信息存入DB
                LoginInfoDao loginInfoDao = new LoginInfoDao();
                // Copies matching properties from the response first; the fields set below then
                // override or fill in what the copy left out.
                LoginInfo loginInfo = BeanUtils.copyProperties(responseEvent.data, LoginInfo.class);
                loginInfo.userName = loginReqBean.username;
                // The saved password is the one the user typed, taken from the request.
                loginInfo.password = loginReqBean.password;
                LoginResBean loginResBean = responseEvent.getData();
                loginInfo.code = loginResBean.code;
                loginInfo.id = loginResBean.userId;
                loginInfo.unitId = loginResBean.unitId;
                loginInfo.company = loginResBean.company;
                loginInfo.optTime = System.currentTimeMillis();
                //登录后刷新用户信息
                loginInfoDao.saveLoginInfo(loginInfo);
                // Returns the cached instance if there is one, otherwise the stored or a new
                // record.
                UserCacheData info = UserCacheData.load();
                info.user = loginReqBean.username;
                info.unitId = loginResBean.unitId;
                info.company = loginResBean.company;
                info.save();

                CommonUtil.removeGlobalKV(PTApplication.getAppContext(), Constants.SharedPreferencesKey.LOGOUT_FLG);

                // Turns the start stamp into elapsed time; started at 1000 with now at 1800 gives
                // 800.
                costTime = System.currentTimeMillis() - costTime;

                // Example: waitTime 2000 with 800 ms elapsed sleeps 1200 ms, blocking the calling
                // thread and delaying the return of beforePostEvent.
                if(costTime < loginReqBean.waitTime){
                    PTLog.i("需要等待" + (loginReqBean.waitTime - costTime) + "毫秒进入下一界面");
                    try{
                        Thread.sleep(loginReqBean.waitTime - costTime);
                    }catch (Throwable e){
                        PTLog.e(getClass().getSimpleName() + ".onEnd", e);
                    }
                } else{
                    PTLog.i("登录耗时:" + costTime);
                }
            }

        } catch (Throwable e) {
            // Any failure while saving is logged and swallowed, so it never propagates out of
            // beforePostEvent.
            PTLog.e(getClass().getSimpleName() + ".beforePostEvent", e);
        }
    }
}
