/*
 * Shows a short error toast for every broadcast it receives, without reading the intent's action
 * or extras.
 */
package com.brinevan.ptframe.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.brinevan.ptframe.R;

/**
 * sdcard挂在卸载监听接收器
 */
public class SDCardReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Toast.makeText(context, R.string.error_on_sdcard,Toast.LENGTH_SHORT).show();
	}
}
