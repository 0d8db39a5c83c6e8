/*
 * Turns failures into localised messages for the user, read from string resources.
 */
package com.brinevan.ptframe.utils;

import android.content.Context;

import com.brinevan.ptframe.R;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.xutils.ex.HttpException;

/**
 * <p>
 * 类说明：错误信息帮助类
 * <p>
 */
public class ErrorUtil {

	/**
	 * <p>
	 * 无数据异常<br/>
	 * </p>
	 * 
	 * @return String
	 */
	public final static String getError(Context context) {
		return context.getString(R.string.error_no_data_exception);
	}

	/**
	 * Every branch, and a null throwable, ends with the same untreated-exception string; no
	 * message depends on the exception's type.
	 */
	public final static String getError(Context context,Throwable e) {
		String msg = "";

		if (e instanceof SocketTimeoutException) {
			msg = context.getString(R.string.error_untreated_exception);
		} else if (e instanceof ConnectException) {
			msg = context.getString(R.string.error_untreated_exception);
		} else if (e instanceof HttpException) {
			msg = context.getString(R.string.error_untreated_exception);
		} else {
			msg = context.getString(R.string.error_untreated_exception);
		}
		return msg;
	}

}
