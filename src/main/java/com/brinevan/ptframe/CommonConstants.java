/*
 * Shared error codes. ResponseEvent starts at SUCESS, and SimpleProcess sets FAILED or checks
 * SIGN_ERROR.
 */
package com.brinevan.ptframe;

public class CommonConstants {
	/**
	 * 错误码
	 */
	public interface ErrorCode{
		public static final int SUCESS = 0;
		public static final int FAILED = -1;
		public static final int CANCELED = 1;
		public static final int SIGN_ERROR = 3;
		
		public static final int UNKNOW_EVENT_KEY = 99;
	}
	
}
