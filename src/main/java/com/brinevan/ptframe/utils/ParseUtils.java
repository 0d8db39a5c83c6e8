/*
 * Converts strings to numbers and returns -1 whenever parsing throws, so an input of "-1" and a
 * failure give the same result.
 */
package com.brinevan.ptframe.utils;

/**
 * 提供字符串向其它数据类型的解析工具
 */
public class ParseUtils {

	public static int parseStringtoInt(String s) {
		// Null, empty or malformed input keeps -1: "12a" gives -1, while "42" gives 42.
		int result=-1;
		try {
			result=Integer.parseInt(s);
		} catch (Exception e) {
		}
		return result;
	}

	public static float parseStringtoFloat(String s) {
		float result=-1;
		try {
			result=Float.parseFloat(s);
		} catch (Exception e) {
		}
		return result;
	}

	public static long parseStringtoLong(String s) {
		long result=-1;
		try {
			result=Long.parseLong(s);
		} catch (Exception e) {
		}
		return result;
	}

	public static double parseStringtoDouble(String s) {
		double result = -1;
		try {
			result = Double.parseDouble(s);
		} catch (Exception e) {
		}
		return result;
	}
}
