/*
 * Runs request events as background work. After init() registers the shared instance with the
 * default EventBus, each posted RequestEvent arrives in onEventBackgroundThread. That method
 * builds the event's process class by reflection and hands it to one of two thread pools, chosen
 * by the event's execution type. If building fails, a FAILED ResponseEvent is posted back so the
 * requester still gets an answer. dispose() unregisters and shuts both pools down, and the pools
 * exist again only after init() is called.
 */
package com.brinevan.ptframe.service;

import com.brinevan.ptframe.CommonConstants;
import com.brinevan.ptframe.request.event.RequestEvent;
import com.brinevan.ptframe.request.event.ResponseEvent;
import com.brinevan.ptframe.request.process.BaseProcess;
import com.brinevan.ptframe.request.process.DefaultProcess;
import com.brinevan.ptframe.request.process.Process;
import com.brinevan.ptframe.request.process.Process.ExecutionType;
import com.brinevan.ptframe.utils.EventBusUtil;
import com.brinevan.ptframe.utils.PTLog;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Executors;

/**
 * 类描述：作为PT框架的服务中心，该服务用于处理请求事件所指向的具体事务处理。
 */
public class ExecutorService
{
	// 并发线程池
	private java.util.concurrent.ExecutorService mConcurrentExecutor = Executors
			.newCachedThreadPool();
	// 单线程线程池
	private java.util.concurrent.ExecutorService mSingleExecutor = Executors
			.newSingleThreadExecutor();
	
	/**
	 * Volatile so that the double-checked locking in getInstance() publishes a fully constructed
	 * instance to other threads.
	 */
	protected static volatile ExecutorService service;
	
	protected ExecutorService()
	{
	}
	
	/**
	 * 服务中心实例
	 * 
	 * @return 实例引用
	 */
	protected static ExecutorService getInstance()
	{
		// The first check runs without the lock and skips it once the instance exists; the second
		// check, inside the lock, stops two threads that both saw null from each creating one.
		if (null == service)
		{
			synchronized ( ExecutorService.class )
			{
				if (null == service)
					service = new ExecutorService();
			}
		}
		
		return service;
	}
	
	/**
	 * <p>
	 * 服务初始化<br/>
	 * </p>
	 */
	public void init()
	{
		// Guarded so that calling init() twice does not register the same subscriber twice.
		if ( !EventBus.getDefault().isRegistered(this) )
		{
			EventBus.getDefault().register(this);
		}
		// dispose 之后再 init 时，线程池重新创建
		if ( null == mConcurrentExecutor )
		{
			// Null only after dispose(); the field initialisers create the pools for first use.
			mConcurrentExecutor = Executors.newCachedThreadPool();
		}
		if ( null == mSingleExecutor )
		{
			mSingleExecutor = Executors.newSingleThreadExecutor();
		}
	}
	
	/**
	 * <p>
	 * 服务注销<br/>
	 * </p>
	 */
	public void dispose()
	{
		EventBus.getDefault().unregister(this);
		
		if ( null != mConcurrentExecutor )
		{
			// shutdown() lets queued processes finish but accepts no new ones; nulling the field
			// tells init() to build a fresh pool.
			mConcurrentExecutor.shutdown();
			mConcurrentExecutor = null;
		}
		
		if ( null != mSingleExecutor )
		{
			mSingleExecutor.shutdown();
			mSingleExecutor = null;
		}
	}
	
	/**
	 * <p>
	 * 处理eventbus的请求事件<br/>
	 * </p>
	 * 
	 * @param event 请求事件
	 */
	public void onEventBackgroundThread(RequestEvent event)
	{
		if (null == event)
		{
			PTLog.w("Service接受到空的请求事件。");
			return;
		}
		
		try
		{
			BaseProcess process = null;
			
			// The comparison uses simple names only, so any class named like DefaultProcess takes
			// the three-argument constructor whatever its package.
			if (event.processClazz.getSimpleName().equals(
					DefaultProcess.class.getSimpleName()))
			{
				
				// The constructor is looked up by parameter types, the last two being the runtime
				// classes of the two fields; if no match exists the lookup throws and the catch
				// reports failure.
				process = (BaseProcess) event.processClazz.getDeclaredConstructor(
						RequestEvent.class,
						event.responseEventClazz.getClass(),
						event.responseBeanClazz.getClass()).newInstance(event,
						event.responseEventClazz, event.responseBeanClazz);
			}
			else
			{
				// Every other process class must declare a constructor taking only the
				// RequestEvent.
				process = (BaseProcess) event.processClazz.getDeclaredConstructor(
						RequestEvent.class).newInstance(event);
			}

			executeProcess(process, event.execType);
		} 
		catch (Throwable e)
		{
			// Any failure, including a missing constructor, still sends a response with errorCode
			// FAILED back to the requester.
			ResponseEvent responseEvent = new ResponseEvent();
			responseEvent.errorCode = CommonConstants.ErrorCode.FAILED;
			responseEvent.msg = "事件处理失败";
			
			// This overload copies requestBy and requestTime from the request, so the original
			// sender can pick out this failure with isResponseToMe.
			EventBusUtil.postResponse(this, event, responseEvent);
			
			PTLog.le("事件处理异常", e);
		}
	}
	
	/**
	 * 根据执行类型，执行请求
	 * @param process
	 * @param execType
	 */
	protected void executeProcess( Process process, ExecutionType execType )
	{
		// CONCURRENT processes go to the cached pool and may overlap; any other type, including
		// null, runs one at a time in submission order.
		if (execType == ExecutionType.CONCURRENT)
		{
			mConcurrentExecutor.execute(process);
		} 
		else
		{
			mSingleExecutor.execute(process);
		}
	}
}
