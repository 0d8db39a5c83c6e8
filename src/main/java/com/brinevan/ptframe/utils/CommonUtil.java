/*
 * Static helpers for an Android app: empty checks, toasts, telephony and network queries, storage
 * paths, MD5 hex digests, a digest of the app's signing certificate, date formatting and parsing,
 * unit conversion, and global key-value storage in one private SharedPreferences file. Most
 * methods stand alone, with a few chains: the signature digest runs getSign, then getBytesMD5,
 * then md5Encryption, and the toast helpers all end in showToast. Many helpers return null, an
 * empty string or false instead of throwing when an input or a system lookup fails.
 */
package com.brinevan.ptframe.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CommonUtil {
    
    private final static String TAG = "CommonUtil.";
    
    private final static String MD5 = "MD5";

    private final static String ENCODING_UTF_8 = "UTF-8";
    
    /**
     * Returns null whenever getSign fails, because getBytesMD5 returns null for null input.
     */
    private static final String getAppMd5(Context context) {
		return getBytesMD5(getSign(context.getApplicationContext()));
	}
    
    /**
     * Only null and "" count as empty; a string of spaces does not, unlike with isEmptyTrim.
     */
    @Deprecated
    public static boolean isEmpty(String str) {
        if (str == null || "".equals(str)) {
            return true;
        }
        return false;
    }
    
    /**
     * Here and in the overloads below, both null and zero size count as empty.
     */
    public static boolean isEmpty(List<?> list) {
		if (list == null || list.isEmpty()) {
			return true;
		}
		return false;
	}

	public static boolean isEmpty(Set<?> set) {
		if (set == null || set.isEmpty()) {
			return true;
		}
		return false;
	}

	public static boolean isEmpty(Object[] strs) {
		if (strs == null || strs.length <= 0) {
			return true;
		}
		return false;
	}

	public static boolean isEmpty(boolean[] strs) {
		if (strs == null || strs.length <= 0) {
			return true;
		}
		return false;
	}

	public static boolean isEmpty(byte[] bytes) {
		if (bytes == null || bytes.length <= 0) {
			return true;
		}
		return false;
	}

	public static boolean isEmpty(Map<?, ?> map) {
		if (map == null || map.size() <= 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Also treats whitespace-only strings as empty, since trim() strips every leading and trailing
	 * character up to U+0020.
	 */
	public static boolean isEmptyTrim(String str) {
        if (str == null || "".equals(str) || "".equals(str.trim())) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing for a null context or an empty message.
     */
    public static void showToastLong(Context act, String msg) {
        if ((act != null) && (!isEmpty(msg))) {
            showToast(act, msg, Toast.LENGTH_LONG);
        }
    }

    /**
     * Resolves the resource and goes through the String overload, so an empty resource string
     * shows nothing.
     */
    public static void showToastLong(Context act, int msgId) {
        if (act != null) {
            showToastLong(act, act.getResources().getString(msgId));
        }
    }

    public static void showToastShort(Context act, String msg) {
        if ((act != null) && (!isEmpty(msg))) {
            showToast(act, msg, Toast.LENGTH_SHORT);
        }
    }

    public static void showToastShort(Context act, int msgId) {
        if (act != null) {
            showToastShort(act, act.getResources().getString(msgId));
        }
    }
    
    public static void showToast(Context act, String msg, int length) {
        if ((act != null) && (!isEmpty(msg))) {
            Toast tst = Toast.makeText(act, msg, length);
            tst.show();
        }
    }
    
    /**
     * Keeps only the last two characters of the network operator code, e.g. "12345" becomes "45".
     * A one-character code is returned unchanged, and a null or empty code becomes "".
     */
    public static String getMNC(Context c) {
        if (c == null) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) c
                .getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = tm.getNetworkOperator();
        if (isEmpty(simOperator)) {
            simOperator = "";
        } else if (!isEmpty(simOperator)) {
            int currLen = simOperator.length();
            if (currLen >= 2) {
                simOperator = simOperator
                        .substring(currLen - 2, currLen);
            }
        }
        return simOperator;
    }
    
    /**
     * Unlike getMNC, a null context gives "" here, and the operator string is returned whole.
     */
    public static String getSimOperator(Context c) {
        if (c == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) c
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimOperator();
    }
    
    public static boolean hasSimCard(Context c) {
        if (c == null) {
            return false;
        }
        boolean hasSim = false;
        TelephonyManager tm = (TelephonyManager) c
                .getSystemService(Context.TELEPHONY_SERVICE);
        int simState = tm.getSimState();
        // 除未知和无卡外的状态均视为有卡
        if (simState != TelephonyManager.SIM_STATE_UNKNOWN
                && simState != TelephonyManager.SIM_STATE_ABSENT) {
            hasSim = true;
        }
        return hasSim;
    }
    
    /**
     * Only MEDIA_MOUNTED counts; a read-only mount and every other state give false.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
    
    /**
     * 获取程序的根路径
     * 
     * @param context
     * @return
     */
    public static String getAppRootPath(Context context) {
        // Uses the app's external files directory when external storage is mounted, otherwise the
        // internal files directory.
        if (hasSdcard())
            return context.getExternalFilesDir(null).getAbsolutePath();
        else
            return context.getFilesDir().getAbsolutePath();
    }
    
    /**
     * Makes the same choice as getAppRootPath, but for the cache directories.
     */
    public static String getAppCachePath(Context context) {
        if (hasSdcard()) {
            return context.getExternalCacheDir().getAbsolutePath();
        } else {
            return context.getCacheDir().getAbsolutePath();
        }
    }
    
    /**
     * 获取SD卡的剩余空间
     * 
     * @return
     */
    public static long getSdcardFreeSize() {
        // Free bytes are the block size times the available blocks less four; e.g. 4096-byte
        // blocks with 1004 available give 4096 * 1000 = 4,096,000. The 4L makes the arithmetic
        // long, so large volumes do not overflow int.
        String path = Environment.getExternalStorageDirectory().getPath();
        if (isEmpty(path)) {
            return 0;
        }
        File base = new File(path);
        StatFs stat = new StatFs(base.getPath());
        @SuppressWarnings("deprecation")
        long freeSpace = stat.getBlockSize()
                * (stat.getAvailableBlocks() - 4L);
        return freeSpace;
    }
    
    /**
     * 验证手机号合法性
     * 
     * @param mobile
     * @return
     */
    public static boolean isMobilePhoneNum(String mobile) {
        if (isEmpty(mobile)) {
            return false;
        } else {
            Pattern pattern = null;
            Matcher matcher = null;
            // matches() must cover the whole string, so only exactly 11 ASCII digits pass; ten
            // digits or a leading "+" fail.
            pattern = Pattern.compile("[0-9]{11}");
            matcher = pattern.matcher(mobile);
            return matcher.matches();
        }
    }
    
    /**
     * 关闭软键盘
     * 
     * @param c
     */
    public static void closeSoftKeyboard(Activity c) {
        if (c == null) {
            return;
        }
        // Any failure is swallowed, e.g. the NullPointerException raised when no view has focus
        // and getCurrentFocus() returns null.
        try {
            InputMethodManager ims = (InputMethodManager) c
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            ims.hideSoftInputFromWindow(c.getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Throwable t) {
        }
    }

	/**
	 * Blank input, including whitespace only, returns "" instead of a digest. Otherwise the UTF-8
	 * bytes are hashed and each of the 16 digest bytes becomes two lowercase hex digits, giving 32
	 * characters.
	 */
	public static String md5Encryption(String plainText)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		if (isEmptyTrim(plainText))
			return "";

		MessageDigest md = MessageDigest.getInstance(MD5);

		md.reset();
		// 将字符串转化成二进制
		md.update(plainText.getBytes(ENCODING_UTF_8));

		// 二进制摘要信息
		byte[] byteDigest = md.digest();

		StringBuffer md5StrBuff = new StringBuffer();

		// 将摘要信息转化成字符串
		for (int i = 0; i < byteDigest.length; i++) {
			// Masking with 0xFF maps a negative byte into 0..255. Values below 16 give one hex
			// digit, so a "0" is prepended, e.g. 0x0A becomes "0a".
			if (Integer.toHexString(0xFF & byteDigest[i]).length() == 1) {
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteDigest[i]));
			} else {
				md5StrBuff.append(Integer.toHexString(0xFF & byteDigest[i]));
			}
		}
		
		return md5StrBuff.toString().toLowerCase(Locale.getDefault());
	}
    /**
     * Returns the first non-loopback address, IPv4 or IPv6, in interface enumeration order, or ""
     * if there is none or the interfaces cannot be listed.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress()
                                .toString();
                    }
                }
            }
        } catch (SocketException ex) {
            PTLog.e("CommonUtil.getLocalIpAddress", ex);
        }
        return "";
    }

    /**
     * Counts bytes in the platform default charset, not characters, so a multi-byte character
     * counts several times; null or empty is never over length.
     */
    public static boolean isOverLength(String str, int mLength) {
        if (!isEmpty(str)) {
            byte[] infoByte = str.getBytes();
            if (infoByte.length > mLength) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Adds one character at a time while the bytes built so far are fewer than mLength, so the
     * last character added can pass the limit. "..." is always appended, even when the whole
     * string fit: "abcdef" with 3 gives "abc...", and "ab" with 5 gives "ab...".
     */
    public static String subStringByByte(String str, int mLength) {
        if (isEmpty(str)) {
            return "";
        } else {
            String strInfo = "";
            for (int i = 0; i < str.length(); i++) {
                byte[] currByte = strInfo.getBytes();
                if (currByte.length < mLength) {
                    strInfo += str.substring(i, i + 1);
                } else {
                    break;
                }
            }
            strInfo += "...";
            return strInfo;
        }
    }

    public static String firstIndentString(String str) {
        return "\t" + str;
    }

    /**
     * Column 0 of each row is the key and column 1 the value; extra columns are ignored, and a
     * null or empty array yields empty ContentValues.
     */
    public static ContentValues toContentValues(String[][] keyValues) {
        if (isEmpty(keyValues)) {
            return new ContentValues();
        }
        ContentValues cv = new ContentValues();
        for (int i = 0; i < keyValues.length; i++) {
            cv.put(keyValues[i][0], keyValues[i][1]);
        }
        return cv;
    }
    
    /**
     * Adding 0.5 before truncating rounds non-negative results to the nearest pixel, e.g. 10.3 dp
     * at density 2.0 gives 20.6 + 0.5 = 21.1, so 21.
     */
    public static int dip2px(float dipValue, Context context) {
        WindowManager mWm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics mMetric = new DisplayMetrics();
        mWm.getDefaultDisplay().getMetrics(mMetric);
        final float scale = mMetric.density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * The inverse of dip2px with the same rounding, e.g. 21 px at density 2.0 gives 10.5 + 0.5 =
     * 11.
     */
    public static int px2dip(float pxValue, Context context) {
        WindowManager mWm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics mMetric = new DisplayMetrics();
        mWm.getDefaultDisplay().getMetrics(mMetric);
        final float scale = mMetric.density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * True when either the mobile or the Wi-Fi network reports CONNECTED; a type with no
     * NetworkInfo counts as not connected.
     */
    public static boolean isConnectInternet(Context con) {
        ConnectivityManager conManager = (ConnectivityManager) con
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean mobileConnectFlg = false;
        NetworkInfo mMobileNetInfo = conManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mMobileNetInfo != null) {
            NetworkInfo.State mobile = mMobileNetInfo.getState();
            if (mobile == NetworkInfo.State.CONNECTED) {
                mobileConnectFlg = true;
            } else {
                mobileConnectFlg = false;
            }
        }

        // wifi状态
        boolean wifiConnectFlg = false;
        NetworkInfo mWifiNetInfo = conManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifiNetInfo != null) {
            NetworkInfo.State wifi = mWifiNetInfo.getState();
            if (wifi == NetworkInfo.State.CONNECTED) {
                wifiConnectFlg = true;
            } else {
                wifiConnectFlg = false;
            }
        }
        
        return mobileConnectFlg | wifiConnectFlg;
    }
    
    /**
     * 获取签名
     * 
     * @param context
     * @return
     */
    public static byte[] getSign(Context context) {
        // Uses only the first signing certificate; any failure, such as a package lookup error,
        // leaves the result null.
        byte[] sign = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            sign = packageInfo.signatures[0].toByteArray();
        } catch (Throwable t) {
        }
        return sign;
    }

    /**
     * 对签名进行MD5
     * @param bytes
     * @return
     */
    public static String getBytesMD5(byte[] bytes) {
        // Builds the text for md5Encryption by joining each byte's signed decimal value, e.g.
        // bytes {1, -2, 30} give "1-230". Null or empty input, or any thrown error, yields null.
        String signMD5 = null;
        if (isEmpty(bytes)) {
            return signMD5;
        }
        try {
            StringBuffer sb = new StringBuffer();
            int len = bytes.length;
            for (int i = 0; i < len; i++) {
                sb.append(""+bytes[i]);
            }
            signMD5 = md5Encryption(sb.toString());
        } catch (Throwable t) {
        }
        return signMD5;
    }


    /**
     * 获取MD5
     *
     * @param context
     * @return
     */
    public static String getAppSignMD5(Context context) {
        return CommonUtil.getAppMd5(context);
    }

    /**
     * 获取MAC 地址
     * @return
     */
    public static String getMac() {
        // Runs cat on the wlan0 address file and keeps only the first output line, trimmed.
        // Returns null if no line comes back or reading throws an IOException.
        String macSerial = null;
        String str = "";
        Process pp = null;
        try {
            pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
        } catch (IOException ex) {
            PTLog.e("getMac", ex);
        } finally {
            // 结束子进程，并关闭它的流
            if (pp != null) {
                pp.destroy();
            }
        }
        return macSerial;
    }

    /**
     * 获取meta-data中的值
     * @param context
     * @param metaKey
     * @return
     */
    public static String getMetaValue(Context context, String metaKey) {
        // Returns null when the context or key is null, the app has no meta-data, the key is
        // absent or not a string, or the package lookup fails.
        Bundle metaData = null;
        String apiKey = null;
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                apiKey = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return apiKey;
    }
    
    /**
     * <p>
     * 指定格式的当前日期<br/>
     * </p>
     * 
     * @param format 日期格式
     * @return String
     */
    public static String getCurrentDateStr(String format) 
    {
    	return getDateStr(new Date(), format);
    }
    
    /**
     * <p>
     * 日期转换成字符串
     * </p>
     * 
     * @param date
     * @return String
     */
    public static String getDateStr(Date date, String format)
    {
    	// A new SimpleDateFormat per call means no formatter is shared between threads. It uses
    	// the default locale, and a null date or format throws.
    	SimpleDateFormat sdf = new SimpleDateFormat(format);
    		
    	return sdf.format(date);
    }
    
    /**
     * <p>
     * 字符串转换成日期<br/>
     * </p>
     * 
     * @param dateStr
     * @return Date
     */
    public static Date str2Date(String dateStr, String format)
    {
    	// Any failure, including an unparseable string or a null argument, yields null.
    	Date date = null;
    	try {
    		SimpleDateFormat sdf = new SimpleDateFormat(format);
    		
    		date = sdf.parse(dateStr);
		} 
    	catch (Throwable e) 
    	{
		}
    	
    	return date;
    }
    
    /**
     * Unlike str2Date, a failure here is logged and returns the current time instead of null; a
     * successful parse gives the first day of that month at midnight in the default time zone.
     */
    public static final Date parserDateyyyyMM(String target) {
		Date date = null;
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM");
			date = df.parse(target);
		} catch (Exception e) {
			PTLog.e("parserDateyyyyMM", e);
			date = new Date();
		}
		return date;
	}
    
    /**
     * <p>
     * 隐藏软键盘<br/>
     * </p>
     * 
     * @param v
     */
    public static void hideSoftPanel(View v) 
    {
           // Has no null checks, so a null view throws, unlike closeSoftKeyboard.
           InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);   
           imm.hideSoftInputFromWindow(v.getWindowToken(), 0);    
    }
    
    /**
     * 保存全局键值
     * @param context 上下文对象
     * @param key	键
     * @param val	值
     */
    public static void saveGlobalKV( Context context, String key, String val )
    {
    	// All four global key-value methods build the same preferences name from the package name
    	// plus a fixed suffix, so they share one private file.
    	String spName = context.getPackageName() + "defaultSP";
    	SharedPreferences sharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sharedPreferences.edit();
    	editor.putString(key, val);
    	// apply() updates the in-memory values at once and writes to disk asynchronously, without
    	// reporting a failure.
    	editor.apply();
    }
    
    /**
     * 获取全局键值
     * @param context 上下文对象
     * @param key 键
     * @param defaultStr 默认值
     * @return
     */
    public static String loadGlobalKV( Context context, String key, String defaultStr )
    {
    	String spName = context.getPackageName() + "defaultSP";
    	SharedPreferences sharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    	return sharedPreferences.getString(key, defaultStr);
    }
    
    /**
     * 移除键
     * @param context 上下文对象
     * @param key 键
     */
    public static void removeGlobalKV( Context context, String key )
    {
    	String spName = context.getPackageName() + "defaultSP";
    	SharedPreferences sharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sharedPreferences.edit();
    	editor.remove(key);
    	editor.apply();
    }
    
    /**
     * 是否存在key
     * @param context 上下文对象
     * @param key 键
     * @return
     */
    public static boolean hasGlobalKey( Context context, String key )
    {
    	String spName = context.getPackageName() + "defaultSP";
    	SharedPreferences sharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    	
    	// Reports only whether the key is present, so a key saved with an empty string still
    	// counts.
    	return sharedPreferences.contains(key);
    }
}
