/*
 * Shows a short toast with the SD card error text for every broadcast it receives, without
 * checking the intent's action.
 */
package com.brinevan.ptgpsvm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.brinevan.ptgpsvm.R;

public class SDCardReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		//直接弹出SD卡错误的提示
		Toast.makeText(context, R.string.error_on_sdcard,
   				Toast.LENGTH_SHORT).show();
		
	}

}
