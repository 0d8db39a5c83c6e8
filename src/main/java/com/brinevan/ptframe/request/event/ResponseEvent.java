/*
 * Outcome of a request. errorCode stays SUCESS unless the process sets FAILED.
 */
package com.brinevan.ptframe.request.event;

import com.brinevan.ptframe.CommonConstants;

/**
 * 请求返回事件
 */
public class ResponseEvent extends BaseEvent{

    public int errorCode = CommonConstants.ErrorCode.SUCESS;

    public String msg;

    public RequestEvent requestEvent;

	public String responseBy;

	public long responseTime;
}
