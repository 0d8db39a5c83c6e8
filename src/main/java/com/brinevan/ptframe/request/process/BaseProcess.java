/*
 * Base for request runners. Holds a Gson for parsing replies and builds xUtils RequestParams for a
 * URL and connect timeout, defaulting to AppConfig.CONNECT_TIME_OUT.
 */
package com.brinevan.ptframe.request.process;

import com.google.gson.Gson;
import com.brinevan.ptframe.AppConfig;

import org.xutils.http.RequestParams;

public abstract class BaseProcess implements Process {

    protected Gson GSON = new Gson();

    protected RequestParams getRequestParams(String hostUrl) {
        return getRequestParams(hostUrl, AppConfig.CONNECT_TIME_OUT);
    }

    protected RequestParams getRequestParams(String hostUrl, int timeOut) {
        RequestParams requestParams = new RequestParams(hostUrl);
        requestParams.setConnectTimeout(timeOut);
        return requestParams;
    }
}
