/*
 * Looks up a permission name in a static table of SDK levels and returns Integer.MAX_VALUE for any
 * name not in the table.
 */
package com.brinevan.ptframe.utils;

import android.os.Build;
import android.support.v4.util.ArrayMap;

/**
 * 请求权限的版本管理类
 */
public class PermissionSDKVersion {

	public static int getImportVersionCode(String permissionStr){
		// Unknown names yield Integer.MAX_VALUE, so a test such as Build.VERSION.SDK_INT >= result
		// is false for them.
		if(map.containsKey(permissionStr))
			return map.get(permissionStr).intValue();
		else
			return Integer.MAX_VALUE;		
	}

	/**
	 * Filled by the static block below; all six names map to Build.VERSION_CODES.M.
	 */
	private static ArrayMap<String, Integer> map = new ArrayMap<String, Integer>();
	static {
		map.put("android.permission.CAMERA", Build.VERSION_CODES.M);
		map.put("android.permission.WRITE_EXTERNAL_STORAGE", Build.VERSION_CODES.M);
		map.put("android.permission.READ_EXTERNAL_STORAGE", Build.VERSION_CODES.M);
		map.put("android.permission.ACCESS_COARSE_LOCATION", Build.VERSION_CODES.M);
		map.put("android.permission.ACCESS_FINE_LOCATION", Build.VERSION_CODES.M);
		map.put("android.permission.READ_PHONE_STATE", Build.VERSION_CODES.M);
	}

}
