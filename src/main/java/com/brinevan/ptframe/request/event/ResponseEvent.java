package com.brinevan.ptframe.request.event;

/**
 * 请求返回事件
 */
public class ResponseEvent extends BaseEvent{

    public int errorCode = 0;

    public String msg;

    public RequestEvent requestEvent;

	public String responseBy;

	public long responseTime;
}
