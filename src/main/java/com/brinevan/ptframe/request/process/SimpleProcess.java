/*
 * Runs one HTTP request described by a RequestEvent and reports the result as a ResponseEvent. run
 * turns the RequestBean's fields into xUtils parameters through createRequestParams, sends a
 * blocking GET or POST, and parses the reply into the bean class with Gson. It then maps the
 * parsed reply to an error code and message. Failures in the request step become a FAILED
 * response. When sign-error retry is enabled and the reply carries SIGN_ERROR, a
 * SignErrorRetryEvent holding this process is posted instead. An optional listener is called at
 * start, before posting, and at the end.
 */
package com.brinevan.ptframe.request.process;

import android.net.SSLCertificateSocketFactory;
import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.brinevan.ptframe.AppConfig;
import com.brinevan.ptframe.CommonConstants;
import com.brinevan.ptframe.PTBaseApplication;
import com.brinevan.ptframe.annotations.NotTrans;
import com.brinevan.ptframe.annotations.Password;
import com.brinevan.ptframe.annotations.SignParamter;
import com.brinevan.ptframe.request.bean.RequestBean;
import com.brinevan.ptframe.request.bean.ResponseBean;
import com.brinevan.ptframe.request.event.RequestEvent;
import com.brinevan.ptframe.request.event.ResponseEvent;
import com.brinevan.ptframe.request.event.SignErrorRetryEvent;
import com.brinevan.ptframe.utils.CommonUtil;
import com.brinevan.ptframe.utils.ErrorUtil;
import com.brinevan.ptframe.utils.EventBusUtil;
import com.brinevan.ptframe.utils.FieldUtil;
import com.brinevan.ptframe.utils.PTLog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 默认处理执行类
 */
public abstract class SimpleProcess extends BaseProcess {
    /**
     * 创建HTTPS请求的等待时间 20s
     */
    private static final int CER_SHAKE_WAIT_TIME = 20000;

    /**
     * The check is case-sensitive and only looks at the start of the host URL.
     */
    private static final String HTTPS_SCHEME = "https";

    /**
     * 日志输出用，不输出@Password字段
     */
    private static final Gson LOG_GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(Password.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    public boolean isSignErrorRetry;

    private RequestEvent requestEvent;

    /**
     * False by default, so requests are sent by POST.
     */
    private boolean isGetAction;

    protected boolean needRetry = false;

    private Class<? extends ResponseEvent> responseEventClass;

    private Class<? extends ResponseBean> beanClass;

    /**
     * Optional; every call to it is guarded by a null check.
     */
    private SimpleProcessListener simpleProcessListener;

    /**
     * 构造函数
     *
     * @param requestEvent         请求事件
     * @param responseEventClass   请求的responseEventClass
     * @param responseBeanClazz   请求返回的实体类型
     */
    public SimpleProcess(RequestEvent requestEvent,
                         Class<? extends ResponseEvent> responseEventClass,
                         Class<? extends ResponseBean> responseBeanClazz) {
        this.requestEvent = requestEvent;
        this.responseEventClass = responseEventClass;
        this.beanClass = responseBeanClazz;

    }

    /**
     * @return the requestEvent
     */
    public RequestEvent getRequestEvent() {
        return requestEvent;
    }

    @Override
    public void run() {
        try {
            if (simpleProcessListener != null) simpleProcessListener.onStart(requestEvent);
            // Needs an accessible no-arg constructor. If creation fails, the outer catch only logs
            // it and no response is posted.
            ResponseEvent responseEvent = getResponseEventClass(requestEvent).newInstance();
            responseEvent.eventKey = requestEvent.eventKey;
            // A non-RequestBean in data also ends in the outer catch, again without a response.
            RequestBean reqBean = (RequestBean) requestEvent.data;
            // Any failure from building the parameters through parsing becomes a FAILED response
            // with a message from ErrorUtil.
            try {
                // 开始执行请求
                RequestParams params = createRequestParams(reqBean);
                // https 请求需要额外设置
                if (reqBean.getHostURL().startsWith(HTTPS_SCHEME)) {
                    // Handshake timeout of CER_SHAKE_WAIT_TIME milliseconds, with no session
                    // cache.
                    params.setSslSocketFactory(SSLCertificateSocketFactory
                            .getDefault(CER_SHAKE_WAIT_TIME, null));
                }
                String resultJson;
                if (isGetAction) {
                    PTLog.i(getResponseEventClass(requestEvent).getSimpleName() + ".doGet/" + reqBean.getAction() + ":" + LOG_GSON.toJson(reqBean));
                    // Synchronous call; it blocks the running thread until the reply arrives.
                    resultJson = x.http().getSync(params, String.class);
                } else {
                    PTLog.i(getResponseEventClass(requestEvent).getSimpleName() + ".doPost/" + reqBean.getAction() + ":" + LOG_GSON.toJson(reqBean));
                    resultJson = x.http().postSync(params, String.class);
                }
                PTLog.i(getResponseEventClass(requestEvent).getSimpleName() + " .resultJson/" + reqBean.getAction() + ":" + resultJson);
                ResponseBean response = GSON.fromJson(resultJson, beanClass);
                // Gson returns null for an empty reply body, which falls into this generic
                // failure.
                if (response == null) {
                    responseEvent.errorCode = CommonConstants.ErrorCode.FAILED;
                    responseEvent.msg = ErrorUtil.getError(PTBaseApplication.getAppContext());
                } else {
                    // 签名错误需要重试
                    if (AppConfig.isSignErrorNeedRetry && response.errCode != null
                            && response.errCode == CommonConstants.ErrorCode.SIGN_ERROR) {
                        SignErrorRetryEvent retryEvent = new SignErrorRetryEvent();
                        retryEvent.sourceReqProcess = this;
                        EventBus.getDefault().post(retryEvent);
                        // Returns without posting a response and without calling beforePostEvent;
                        // the finally block still calls onEnd.
                        return;
                    }
                    responseEvent.data = response;
                    // errorMsg takes priority; otherwise e is used, which may be null.
                    if (!TextUtils.isEmpty(response.errorMsg)) {
                        responseEvent.msg = response.errorMsg;
                    } else responseEvent.msg = response.e;
                    // Success comes from r, or from resultFlag when r is absent; errCode is not
                    // consulted here.
                    responseEvent.errorCode = response.isSuccess() ? CommonConstants.ErrorCode.SUCESS : CommonConstants.ErrorCode.FAILED;
                }
            } catch (Throwable ex) {
                PTLog.e("Execute Process Exception", ex);
                responseEvent.errorCode = CommonConstants.ErrorCode.FAILED;
                responseEvent.msg = ErrorUtil.getError(PTBaseApplication.getAppContext(), ex);
            }

            // The listener sees the fully filled response event and may still change it before
            // posting.
            if (simpleProcessListener != null)
                simpleProcessListener.beforePostEvent(requestEvent, responseEvent);

            EventBusUtil.postResponse(this, requestEvent, responseEvent);
        } catch (Throwable t) {
            PTLog.e(getClass().getSimpleName() + ".run", t);
        } finally {
            // Reached on every path, including the retry return and failures; an exception thrown
            // by onEnd is logged.
            if (simpleProcessListener != null) try {
                simpleProcessListener.onEnd(requestEvent);
            } catch (Throwable t2) {
                PTLog.e(getClass().getSimpleName() + ".finally", t2);
            }
        }
    }

    /**
     * Returns this so the call can be chained.
     */
    protected final SimpleProcess setGetAction(boolean isGet) {
        this.isGetAction = isGet;
        return this;
    }

    protected final RequestParams createRequestParams(RequestBean reqBean) {
        RequestParams reqParams;
        if (reqBean.getAction() != null) {
            reqParams = getRequestParams(reqBean.getHostURL() + reqBean.getAPIUri() + "/"
                    + reqBean.getAction());
        } else {
            reqParams = getRequestParams(reqBean.getHostURL() + reqBean.getAPIUri());
        }

        List<Field> fields = FieldUtil.getFields(reqBean.getClass());
        List<Field> needSignFields = new ArrayList<Field>();
        for (Field field : fields) {
            try {
                // Transient fields are neither sent nor signed.
                if (Modifier.isTransient(field.getModifiers())) {
                    continue;
                }
                String fieldName = field.getName();
                // A non-empty SerializedName value replaces the field name as the parameter key.
                if (field.getAnnotation(SerializedName.class) != null
                        && !TextUtils.isEmpty(field.getAnnotation(SerializedName.class).value())) {
                    fieldName = field.getAnnotation(SerializedName.class).value();
                }
                Object obj = field.get(reqBean);
                // Null fields are left out of the parameters and are never signed.
                if (obj == null) {
                    continue;
                }
                if (obj instanceof File) {
                    // File values are added as file parameters and are never signed or hashed.
                    reqParams.addParameter(fieldName, (File) obj);
                } else {
                    // Collected before the NotTrans check, so a field can be signed without being
                    // sent.
                    if (field.getAnnotation(SignParamter.class) != null) {
                        needSignFields.add(field);
                    }
                    if (field.getAnnotation(NotTrans.class) == null) {
                        // 添加了Password的，加密
                        if (field.getAnnotation(Password.class) != null) {
                            // Sends the uppercase MD5 of the value's string form instead of the
                            // value itself.
                            reqParams.addParameter(fieldName,
                                    CommonUtil.md5Encryption(FieldUtil.toString(obj)).toUpperCase());
                        } else {
                            reqParams.addParameter(fieldName, FieldUtil.toString(obj));
                        }
                    }
                }
            } catch (Exception e) {
                // Per-field failures are logged, so the remaining fields are still processed.
                PTLog.e("createRequestParams Exception", e);
            }
        }
        // 需要签名的参数进行签名
        if (!CommonUtil.isEmpty(needSignFields)) {
            try {
                String timeStamp = System.currentTimeMillis() + "";
                reqParams.addParameter("timestamp", timeStamp);
                StringBuilder builder = new StringBuilder();
                for (Field field : needSignFields) {
                    Object signValue = field.get(reqBean);
                    builder.append(signValue);
                }
                builder.append(timeStamp);
                String sign = CommonUtil.md5Encryption(builder.toString()).toUpperCase();
                reqParams.addParameter("sign", sign);
            } catch (Exception e) {
                PTLog.e("create Sign Paramter Exception", e);
            }

        }
        return reqParams;
    }

    public void setSimpleProcessListener(SimpleProcessListener simpleProcessListener) {
        this.simpleProcessListener = simpleProcessListener;
    }

    /**
     * Hook a subclass may override. run uses it both to create the response event and to name log
     * lines, and the default ignores its argument.
     */
    protected Class<? extends ResponseEvent> getResponseEventClass(RequestEvent requestEvent) {
        return responseEventClass;
    }


    /**
     * DefaultProcess执行之前和之后的回调方法。
     */
    public interface SimpleProcessListener {

        /**
         * 在发送EventBus之前回调，在Event对象已经设置所有的信息之后执行。
         *
         * @param requestEvent
         * @param responseEvent
         */
        void beforePostEvent(RequestEvent requestEvent, ResponseEvent responseEvent);

        /**
         * 执行Process开始时的回调
         * @param requestEvent
         */
        void onStart(RequestEvent requestEvent);
        /**
         * 执行Process结束时的回调，try..finally
         * @param requestEvent
         */
        void onEnd(RequestEvent requestEvent);
    }
}
