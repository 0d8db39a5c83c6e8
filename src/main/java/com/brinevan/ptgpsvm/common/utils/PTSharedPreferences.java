/*
 * Wraps one private preferences file, named PT_SHARE_TAG, behind static getters and setters. The
 * file handle is a static field set only by the constructor, so an instance must be built before
 * any static method runs. Setters write with apply(), which saves asynchronously. Each key is a
 * base name with a suffix joined by string concatenation.
 */
package com.brinevan.ptgpsvm.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinevan.ptframe.utils.PTLog;

public class PTSharedPreferences {

	private static String SHARE_TAG = "PT_SHARE_TAG";
	private static String TERMS_OF_USER = "TERMS_OF_USER";
	private static String TERMS_VER = "1";

	private static String GPS_DIALOG_TIP = "GPS_DIALOG_TIP";
	private static String LAST_DETECT_TIME = "LAST_DETECT_TIME";
	private static String DETECT_ALERT_TAG = "DETECT_ALERT_TAG";
	private static String MESSAGE_SETTING_STATE = "MESSAGE_SETTING_STATE";

	private static SharedPreferences share;

	public PTSharedPreferences(Context context) {
		share = context.getSharedPreferences(SHARE_TAG, Context.MODE_PRIVATE);
	}

	public static boolean getGPS_DIALOG_TIP(Context context) {
		// The key is "GPS_DIALOG_TIP" plus the simple class name of the context, so each activity
		// class has its own flag, defaulting to true.
		return share.getBoolean(GPS_DIALOG_TIP + context.getClass().getSimpleName(), true);
	}
	public static void setGPS_DIALOG_TIP(Context context, boolean showAble) {
		PTLog.i(" sharepre " + GPS_DIALOG_TIP + context.getClass().getSimpleName());

		share.edit().putBoolean(GPS_DIALOG_TIP + context.getClass().getSimpleName(), showAble).apply();
	}

	public static void setLastDetectTime(String vid, long lastDetectTime) {
		share.edit().putLong(LAST_DETECT_TIME + vid, lastDetectTime).apply();
	}
	public static long getLastDetectTime(String vid) {
		// Returns 0 for a vehicle id that was never stored.
		return share.getLong(LAST_DETECT_TIME + vid, 0);
	}

	public static void setDetectAlertFlag(boolean isSet) {
		share.edit().putBoolean(DETECT_ALERT_TAG, isSet).apply();
	}
	public static boolean getDetectAlertFlag() {
		return share.getBoolean(DETECT_ALERT_TAG, false);
	}

	public static void setTermsOfUser(boolean isSet) {
		// The key becomes "TERMS_OF_USER1". Changing TERMS_VER leaves earlier acceptance under the
		// old key, so the getter returns false again.
		share.edit().putBoolean(TERMS_OF_USER + TERMS_VER, isSet).apply();
	}
	public static boolean getTermsOfUser() {
		return share.getBoolean(TERMS_OF_USER + TERMS_VER, false);
	}

	public static void setMessageSettingState(int state,String userID) {

		share.edit().putInt(MESSAGE_SETTING_STATE + userID,state).apply();
	}

	public static int getMessageSettingState(String userID) {

		// Stores one value per user id; an unknown user gets 7.
		return share.getInt(MESSAGE_SETTING_STATE + userID,7);
	}
}
