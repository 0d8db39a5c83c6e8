/*
 * Handles JPush broadcasts and the app's own notification-click broadcast. A custom message is
 * parsed from JSON into PushMsgInfo, checked for required fields and an accepted type, stored for
 * the logged-in user, and shown as a system notification. The notification's click intent carries
 * the message back to this receiver. On that click the receiver marks the message read, refreshes
 * the message cache, signals a status change and opens a detail screen chosen by message type. The
 * other JPush actions are only logged.
 */
package com.brinevan.ptgpsvm.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.brinevan.ptframe.utils.PTLog;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.common.utils.MsgUtils;
import com.brinevan.ptgpsvm.dao.LoginInfoDao;
import com.brinevan.ptgpsvm.dao.PushMsgInfoDao;
import com.brinevan.ptgpsvm.pojo.LoginInfo;
import com.brinevan.ptgpsvm.pojo.PushMsgInfo;
import com.brinevan.ptgpsvm.view.MsgDetailActivity;
import com.brinevan.ptgpsvm.view.PostCheckDetailActivity;

public class PushReceiver extends BroadcastReceiver {
    /**
     * Extra key under which showNotify stores the message in the click intent, and under which the
     * click branch reads it back.
     */
    private static final String MSG_INFO_TAG = "msg_info_tag";
    private final String TAG = getClass().getSimpleName();
    /**
     * Private action used both by the notification's PendingIntent and by the matching branch in
     * onReceive.
     */
    private static final String NOTIFY_CLICK_ACTION = "com.brinevan.ptgpsvm.notify.click";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            PTLog.d(TAG + "[MyReceiver] 接收Registration Id : " + regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String json = bundle.getString(JPushInterface.EXTRA_EXTRA);
            String remindStr = "Receivered Msg:" + msg + "  Json 串为：" + json;
            PTLog.d(TAG + remindStr);
            // Only custom messages are stored and notified; notifications built by JPush itself
            // are only logged below.
            processMsg(msg, context);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            String remindStr = "Receivered Msg:" + notifactionId;
            PTLog.d(TAG + remindStr);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            PTLog.d(TAG + "[MyReceiver] 用户点击打开了通知");
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            String remindStr = "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA);
            PTLog.d(TAG + remindStr);
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            PTLog.w(TAG + "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else if (NOTIFY_CLICK_ACTION.equals(intent.getAction())) {
            PTLog.i("notification has bean clicked");
            // Refreshes the cache first; after the message is marked read, the cache is refreshed
            // again when a login exists.
            updatePushMsgInfo();
            // The message was serialized into the intent by showNotify, so this is a deserialized
            // copy, not the stored object.
            PushMsgInfo msgInfo = (PushMsgInfo) intent.getSerializableExtra(MSG_INFO_TAG);
            msgInfo.hasRead = true;
            LoginInfoDao loginInfoDao = new LoginInfoDao();
            LoginInfo loginInfo = loginInfoDao.getCurrentLoginInfo();
            PushMsgInfoDao.getInstance().updateMsgDataHasRead(msgInfo);
            // 没有当前登录信息时不更新消息缓存
            if (loginInfo != null) {
                PushMsgInfoDao.getInstance().updateMsgCache(loginInfo.id);
            }
            MsgUtils.notifyMsgStatuChange();
            Intent startActivityIntent;
            // POST_CHECK_MSG opens PostCheckDetailActivity and every other type opens
            // MsgDetailActivity; both read the message under MsgDetailActivity.PUSH_MSG_INFO_TAG.
            if(PushMsgInfo.MsgType.POST_CHECK_MSG.equals(msgInfo.type)) {
                startActivityIntent = new Intent(context, PostCheckDetailActivity.class);
            }else{
                startActivityIntent = new Intent(context, MsgDetailActivity.class);
            }
            startActivityIntent.putExtra(MsgDetailActivity.PUSH_MSG_INFO_TAG, msgInfo);
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
            startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startActivityIntent);
        } else {
            PTLog.d(TAG + "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * 以是否存在当前登录信息判断应用是否在运行
     *
     * @return
     */
    private boolean isRunningForeground() {
        // Returns true whenever login info exists, whatever the state of the UI.
        LoginInfoDao dao = new LoginInfoDao();
        LoginInfo loginfo = dao.getCurrentLoginInfo();
        if (loginfo != null) {
            return true;
        } else {
            return false;
        }
    }

    private void processMsg(String msg, Context context) {
        PushMsgInfo msgInfo = null;
        try {
            // Invalid JSON is logged and the message is dropped.
            msgInfo = new Gson().fromJson(msg, PushMsgInfo.class);
        } catch(Exception e) {
            PTLog.e("Json to Object failed", e);
            return;
        }
        try {
            // A message is kept only with a non-empty msgid and title and one of the six accepted
            // types. Any failure while storing or notifying is logged, not rethrown.
            if (isPushMsgOK(msgInfo) && (PushMsgInfo.MsgType.OVER_SPEED_MSG.equals(msgInfo.type) || PushMsgInfo.MsgType.POWER_OFF_MSG.equals(msgInfo.type)
                    || PushMsgInfo.MsgType.OIL_ADD_MSG.equals(msgInfo.type) || PushMsgInfo.MsgType.OIL_DEC_MSG.equals(msgInfo.type)
                    || PushMsgInfo.MsgType.POST_CHECK_MSG.equals(msgInfo.type)|| PushMsgInfo.MsgType.PRESS_WARING_MSG.equals(msgInfo.type))) {
                // Copies msgid into mid, and re-serializes param to JSON in paramJson so it can be
                // stored as text.
                msgInfo.mid = msgInfo.msgid;
                if (msgInfo.param != null) {
                    msgInfo.paramJson = new Gson().toJson(msgInfo.param);
                }
                msgInfo.hasRead = false;
                addMsgtoDb(msgInfo);
                MsgUtils.notifyMsgStatuChange();
                showNotify(msgInfo, context);
            }
        } catch (Exception e) {
            PTLog.e("analysis msg error", e);
        }
    }

    private boolean isPushMsgOK(PushMsgInfo msgInfo) {
        return !TextUtils.isEmpty(msgInfo.msgid)
                && !TextUtils.isEmpty(msgInfo.title)
                &&
                (PushMsgInfo.MsgType.OVER_SPEED_MSG.equals(msgInfo.type) || PushMsgInfo.MsgType.POWER_OFF_MSG.equals(msgInfo.type)
                        || PushMsgInfo.MsgType.OIL_ADD_MSG.equals(msgInfo.type)|| PushMsgInfo.MsgType.POST_CHECK_MSG.equals(msgInfo.type)
                        || PushMsgInfo.MsgType.OIL_DEC_MSG.equals(msgInfo.type)|| PushMsgInfo.MsgType.PRESS_WARING_MSG.equals(msgInfo.type));
    }

    private void showNotify(PushMsgInfo msgInfo,Context context) {
        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 点击通知时发出的广播
        Intent notificationIntent = new Intent();
        notificationIntent.setAction(NOTIFY_CLICK_ACTION);
        notificationIntent.putExtra(MSG_INFO_TAG, msgInfo);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, and the newest message's extras replace the older ones.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context,
                0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(context)
                .setContentTitle(msgInfo.title)
                .setContentText(msgInfo.content)
                .setSmallIcon(R.mipmap.icon)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .getNotification();
        // Fixed id 0, so each new notification replaces the one shown before.
        mNotificationManager.notify(0, notification);
    }

    private void addMsgtoDb(PushMsgInfo msgInfo) {
        PushMsgInfoDao dao = PushMsgInfoDao.getInstance();
        try {
            LoginInfoDao loginInfoDao = new LoginInfoDao();
            LoginInfo loginInfo = loginInfoDao.getCurrentLoginInfo();
            // Saves only under a non-empty user id, stamping receiveTime in milliseconds. With no
            // login, the null access throws, and the exception is logged without saving.
            if (!TextUtils.isEmpty(loginInfo.id)) {
                msgInfo.userid = loginInfo.id;
                msgInfo.receiveTime=System.currentTimeMillis();
                dao.savePushMsgInfo(msgInfo, loginInfo.id);
            }
        } catch (Exception e) {
            PTLog.e("Store Push Msg to DB Exception", e);
        }
    }

    private void updatePushMsgInfo() {
        PushMsgInfoDao dao = PushMsgInfoDao.getInstance();
        try {
            LoginInfoDao loginInfoDao = new LoginInfoDao();
            LoginInfo loginInfo = loginInfoDao.getCurrentLoginInfo();
                // With no current login this throws; the exception is caught and only logged.
                dao.updateMsgCache(loginInfo.id);
        } catch (Exception e) {
            PTLog.e("Store Push Msg to DB Exception", e);
        }
    }
}
