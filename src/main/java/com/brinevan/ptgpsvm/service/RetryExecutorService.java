/*
 * Collects requests that failed signature verification, logs in again with the last saved
 * credentials, and on a successful login resubmits the collected processes with the new code. The
 * single instance receives both events on EventBus background threads. Only the first failure that
 * finds the cache empty starts a login; later failures just queue behind it. Each process is
 * retried at most once through its isSignErrorRetry flag, and a failed login discards the whole
 * queue.
 */
package com.brinevan.ptgpsvm.service;

import com.brinevan.ptframe.CommonConstants;
import com.brinevan.ptframe.request.bean.RequestBean;
import com.brinevan.ptframe.request.event.RequestEvent;
import com.brinevan.ptframe.request.event.SignErrorRetryEvent;
import com.brinevan.ptframe.request.process.BaseProcess;
import com.brinevan.ptframe.request.process.SimpleProcess;
import com.brinevan.ptframe.service.ExecutorService;
import com.brinevan.ptframe.utils.EventBusUtil;
import com.brinevan.ptframe.utils.PTLog;
import com.brinevan.ptgpsvm.bean.base.PtGpsReqBaseBean;
import com.brinevan.ptgpsvm.bean.request.LoginReqBean;
import com.brinevan.ptgpsvm.bean.response.LoginResBean;
import com.brinevan.ptgpsvm.dao.LoginInfoDao;
import com.brinevan.ptgpsvm.events.responseEvent.LoginResultEvent;
import com.brinevan.ptgpsvm.pojo.LoginInfo;
import com.brinevan.ptgpsvm.process.UserLoginProcess;

import java.util.ArrayList;

/**
 * 请求签名验证失败时重试接收类
 */
public class RetryExecutorService extends ExecutorService {
    /**
     * 缓冲的请求过程列表
     */
    private ArrayList<SimpleProcess> retryCacheProcesses = new ArrayList<SimpleProcess>();

    /**
     * 禁止外部调用
     */
    private RetryExecutorService() {
    }

    /**
     * 单例的执行实例
     */
    protected static volatile RetryExecutorService service = null;

    /**
     * 获取服务实例
     *
     * @return
     */
    public static RetryExecutorService getInstance() {
        // Double-checked locking on the volatile field, so concurrent first calls create only one
        // instance.
        if (service == null) {
            synchronized (RetryExecutorService.class) {
                if (service == null) {
                    service = new RetryExecutorService();
                }
            }
        }

        return service;
    }

    /**
     * 接收请求失败的事件的处理方法
     *
     * @param event
     */
    public void onEventBackgroundThread(SignErrorRetryEvent event) {
        if (event == null) {
            PTLog.w("Service接受到空的请求事件。");
        } else {
            synchronized (retryCacheProcesses) {
                // A process that has already been retried is not queued again, so a second
                // signature failure is dropped.
                if (event.sourceReqProcess.isSignErrorRetry) {
                    return;
                }

                event.sourceReqProcess.isSignErrorRetry = true;
                // Login starts only for the first queued failure, so a burst of failures shares
                // one login request.
                if (retryCacheProcesses.size() == 0) {
                    startLogin();
                }

                retryCacheProcesses.add(event.sourceReqProcess);
            }
        }
    }

    /**
     * 发起登录请求
     */
    private void startLogin() {
        LoginInfoDao loginInfoDao = new LoginInfoDao();
        LoginInfo loginInfo = loginInfoDao.getLastLoginInfo();
        // With no saved login nothing is sent, and queued processes stay cached until
        // clearRetryCache is called.
        if (loginInfo != null) {
            LoginReqBean loginReqBean = new LoginReqBean();
            loginReqBean.username = loginInfo.userName;
            loginReqBean.password = loginInfo.password;
            execProcess(UserLoginProcess.class, loginReqBean);
        }
    }

    protected void execProcess(Class<? extends BaseProcess> process, RequestBean requestBean) {
        RequestEvent requestEvent = new RequestEvent();
        requestEvent.processClazz = process;
        requestEvent.data = requestBean;

        // Sent with this instance as sender, which the LoginResultEvent handler checks to ignore
        // other logins.
        EventBusUtil.postRequest(this, requestEvent);
    }

    /**
     * 登录响应的回调方法，对重试请求进行重新提交服务器
     *
     * @param event
     */
    public void onEventBackgroundThread(LoginResultEvent event) {
        RequestEvent requestEvent = event.requestEvent;
        if (requestEvent != null && requestEvent.sender != null) {
            if (!requestEvent.sender.equals(this))
                return;
        }

        // A failed login clears the queue, so none of the waiting requests is resubmitted.
        if (event.errorCode != CommonConstants.ErrorCode.SUCESS) {
            retryCacheProcesses.clear();
        } else {
            LoginResBean loginResBean = event.getData();

            synchronized (retryCacheProcesses) {
                if (retryCacheProcesses.size() > 0) {
                    for (SimpleProcess process : retryCacheProcesses) {
                        RequestEvent reqEvent = process.getRequestEvent();
                        PTLog.d("Retry execute process:"+reqEvent.getData().getClass().getSimpleName());
                        PtGpsReqBaseBean reqBean = reqEvent.getData();
                        if(reqBean!=null){
                            // Each cached request gets the code from the new login before it is
                            // executed again.
                            reqBean.code = loginResBean.code;
                        }
                        // Resubmits the process through the inherited executeProcess, keeping its
                        // original execType.
                        executeProcess(process, reqEvent.execType);
                    }

                    retryCacheProcesses.clear();
                }
            }
        }
    }

    /**
     * 清除重试请求的缓存
     */
    public void clearRetryCache(){
        synchronized (retryCacheProcesses){
            retryCacheProcesses.clear();
        }
    }
}
