/*
 * Base for request payloads. SimpleProcess builds the URL from these values, and NotTrans keeps
 * both fields out of the sent parameters.
 */
package com.brinevan.ptframe.request.bean;

import com.brinevan.ptframe.AppConfig;
import com.brinevan.ptframe.annotations.NotTrans;

/**
 * 请求BEAN
 */
public abstract class RequestBean extends BaseBean {

    @NotTrans
    private String requestApiUri;

    /**
     * Takes AppConfig.HOST_URL as it is when the bean is created; later changes to that setting do
     * not affect existing beans.
     */
    @NotTrans
    private String hostURL = AppConfig.HOST_URL;

    public void setHostURL(String hostURL) {
        this.hostURL = hostURL;
    }

    public String getHostURL() {
        return hostURL;
    }

    public abstract String getAPIUri();

    public abstract String getAction();
}
