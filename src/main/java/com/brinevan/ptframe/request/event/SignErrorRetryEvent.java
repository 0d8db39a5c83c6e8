/*
 * Posted on EventBus by SimpleProcess in place of a response when sign-error retry is enabled and
 * the reply reports a sign error.
 */
package com.brinevan.ptframe.request.event;

import com.brinevan.ptframe.request.process.SimpleProcess;

/**
 * 签名出错了，需要重试
 */
public class SignErrorRetryEvent {
	
	public interface RetryReason{
		
		public static final int CODE_NULL = 1;
		public static final int SIGN_ERROR = 2;
	}

	public SimpleProcess sourceReqProcess;
	
	public int reason;
	
	
	
}
