package com.brinevan.ptframe.utils;

import com.brinevan.ptframe.request.event.RequestEvent;
import com.brinevan.ptframe.request.event.ResponseEvent;

import de.greenrobot.event.EventBus;

/**
 * EventBus的请求响应工具类
 */
public final class EventBusUtil
{
	/**
	 * <p>
	  *		EventBus推送[请求事件]<br/>
	 *		注意：最终响应的事件将会根据这里的[sender]对象来寻址；<br/>
	 * </p>
	 * @param sender		发送者
	 * @param event			请求事件
	 */
	public static void postRequest( Object sender, RequestEvent event )
	{
		// Responses are routed by the sender's class name, not the instance. Any live object of
		// the same class also matches in isResponseToMe.
		event.requestTime = System.currentTimeMillis();
		event.requestBy = sender.getClass().getName();
		event.sender = sender;
		
		EventBus.getDefault().post( event );
	}
	
	/**
	 * <p>
	 * EventBus推送[响应事件]<br/>
	 * </p>
	 * 
	 * @param sender
	 * @param event
	 */
	public static void postResponse(Object sender, ResponseEvent event)
	{
		event.responseTime = System.currentTimeMillis();
		event.responseBy = sender.getClass().getName();

		EventBus.getDefault().post(event);
	}
	
	/**
	 * <p>
	 * EventBus推送[响应事件]<br/>
	 * </p>
	 * 
	 * @param sender
	 * @param reqEvent
	 * @param resEvent
	 */
	public static void postResponse(Object sender, RequestEvent reqEvent, ResponseEvent resEvent)
	{
		// The request's identity is copied over so that isResponseToMe matches on the original
		// sender's side.
		resEvent.requestBy = reqEvent.requestBy;
		resEvent.requestTime = reqEvent.requestTime;
		resEvent.requestEvent = reqEvent;

		postResponse(sender, resEvent);
	}
	
	/**
	 * <p>
	 * 响应事件是否向自己推送<br/>
	 * 常用语EventBus的事件过滤<br/>
	 * </p>
	 * 
	 * @param sender
	 * @param toEvent
	 * @return boolean
	 */
	public static boolean isResponseToMe(Object sender, ResponseEvent toEvent)
	{
		// A response with a null requestBy never matches.
		return sender.getClass().getName().equals( toEvent.requestBy );
	}
}
