/*
 * Drives the push-message flow under Robolectric. A message is sent in as a broadcast carrying
 * JSON, then checked in three places: the notification manager, the message store read back
 * through PushMsgInfoDao, and the activities the message opens. The helpers form one path: json
 * builds a payload, push delivers it and drains the main looper, and stored refreshes the DAO
 * cache for user u1 before listing. Each test logs in first, and the first test shows that stored
 * messages carry userid u1. The later tests open the list, detail and check-reply pages from
 * stored messages and assert what reaches the server.
 */
package com.brinevan.ptgpsvm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.brinevan.ptgpsvm.AppTestBase;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.dao.PushMsgInfoDao;
import com.brinevan.ptgpsvm.pojo.PushMsgInfo;
import com.brinevan.ptgpsvm.widget.FunctionItemView;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** 任务14（推送消息）、15（消息页与消息列表）、16（消息详情）、17（查岗回复） */
public class MessagesTest extends AppTestBase {

    /**
     * Robolectric's application instance, used to send broadcasts, reach system services and read
     * which activities were started.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a payload with a fixed vehicle param block; speed 95 and originUpId a1 are the values
     * the detail test later expects. The minute in the time is the msgid length, so "m1" gives
     * 09:02, "m11" gives 09:03 and an empty id gives 09:00.
     */
    private static String json(String msgid, String type, String title) {
        return "{\"msgid\":\"" + msgid + "\",\"type\":\"" + type + "\",\"title\":\"" + title + "\",\"content\":\"" + title
                + "内容\",\"time\":\"2026-12-16 09:0" + msgid.length() + ":00\",\"param\":{\"lat\":\"30.6598\",\"lng\":\"104.0657\","
                + "\"vno\":\"川A12345\",\"vid\":\"1001\",\"speed\":\"95\",\"originUpId\":\"a1\"}}";
    }

    /** 像极光那样把一条推送广播给 PushReceiver */
    private static void push(String message) {
        // The action and extra are those the push receiver listens for; sendBroadcast only queues
        // the delivery.
        app().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, message));
        // Idling runs the queued receiver, so the notification and the stored row exist by the
        // time push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<PushMsgInfo> stored() {
        // Reloads the cache for user u1 before reading, so rows the receiver wrote since the last
        // read are included.
        PushMsgInfoDao.getInstance().updateMsgCache("u1");
        return PushMsgInfoDao.getInstance().getPushMsgList();
    }

    /**
     * Linear search by msgid that returns null when nothing matches; the reply test relies on this
     * null to show the message was deleted.
     */
    private static PushMsgInfo storedMsg(String msgid) {
        for (PushMsgInfo info : stored()) {
            if (msgid.equals(info.msgid)) {
                return info;
            }
        }
        return null;
    }

    private static Notification lastNotification() {
        // Takes the most recently posted notification from the shadow manager, or null when none
        // has been posted.
        List<Notification> all = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /**
     * Each of the six accepted types must raise a notification titled with its message title, and
     * the store must then hold exactly six rows. After that, four bad pushes are sent: an empty
     * msgid, an empty title, type 2 and malformed JSON. Each of them must leave the count at six.
     */
    @Test
    public void pushesAreStoredAndNotifiedAndInvalidOnesDropped() {
        login("zhangsan", "123456");
        String[] types = {"1", "3", "4", "5", "6", "7"};
        for (String type : types) {
            push(json("m" + type, type, "消息" + type));
            assertEquals("消息" + type, shadowOf(lastNotification()).getContentTitle().toString());
            // 真机生成 PendingIntent 时要把 intent 写进 Parcel
            Parcel parcel = Parcel.obtain();
            // If the saved intent holds an extra that cannot be parcelled, this write throws. Only
            // the write matters, so the parcel is recycled straight away.
            shadowOf(lastNotification().contentIntent).getSavedIntent().writeToParcel(parcel, 0);
            parcel.recycle();
        }
        assertEquals(6, stored().size());
        // A new message takes the logged-in user's id and starts unread.
        assertEquals("u1", storedMsg("m4").userid);
        assertFalse(storedMsg("m4").hasRead);

        // Each of these payloads must be rejected before storage: one has no id, one has no title,
        // one has an unhandled type and one is not JSON.
        push(json("", "1", "没有编号"));
        push(json("m8", "1", ""));
        push(json("m9", "2", "未知类型"));
        push("{不是 JSON");
        assertEquals(6, stored().size());
    }

    @Test
    public void tappingNotificationOpensDetailAndMarksRead() throws Exception {
        login("zhangsan", "123456");
        push(json("m1", "1", "超速报警"));
        // Sending the PendingIntent and then idling lets its target run. The test then expects a
        // detail activity to have started and the message to be marked read.
        lastNotification().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = shadowOf(app()).getNextStartedActivity();
        assertEquals(MsgDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(storedMsg("m1").hasRead);

        // Type 7 goes to the check-reply page instead of the generic detail page.
        push(json("m7", "7", "查岗"));
        lastNotification().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PostCheckDetailActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messageTabCountsAndKindList() {
        // MainActivity is built with IS_FROM_PUSH_NOTIFICATION set. All pushes are sent before the
        // activity is opened, so the badges reflect three stored messages.
        Intent mainIntent = login("zhangsan", "123456").putExtra(MainActivity.IS_FROM_PUSH_NOTIFICATION, true);
        push(json("m1", "1", "超速一"));
        push(json("m11", "1", "超速二"));
        push(json("m4", "4", "胎压"));
        MainActivity main = openMain(mainIntent);
        FunctionItemView overspeed = main.findViewById(R.id.overspeed_message_fiv);
        // Two type-1 pushes give a badge of 2 on the overspeed item and one type-4 push gives 1 on
        // tyre pressure. The power-down item has no messages and is disabled.
        assertEquals("2", ((TextView) overspeed.findViewById(R.id.item_red_num_tv)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.press_warning_fiv).findViewById(R.id.item_red_num_tv)).getText().toString());
        assertFalse(main.findViewById(R.id.power_down_fiv).isEnabled());

        click(overspeed);
        // The list was started for a result. Robolectric only records that start, so the list is
        // built from the captured intent.
        Intent listIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        PushMsgListActivity list = Robolectric.buildActivity(PushMsgListActivity.class, listIntent).setup().get();
        LinearLayout items = list.findViewById(R.id.message_container_layout);
        assertEquals(2, items.getChildCount());

        // 打开一条：变为已读，消息页的未读数随之减少
        View first = items.getChildAt(0);
        // Opening an item starts the detail page and hides its red dot at once. After idling, the
        // badge on the main page falls from 2 to 1.
        first.performClick();
        assertEquals(MsgDetailActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, first.findViewById(R.id.red_point_img).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ((TextView) overspeed.findViewById(R.id.item_red_num_tv)).getText().toString());

        // 长按删除一条
        items.getChildAt(1).performLongClick();
        assertEquals("确定要删除吗？", alertText());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(com.brinevan.ptframe.R.id.alert_dialog_left_btn).performClick();
        assertEquals(1, items.getChildCount());
        assertEquals(2, stored().size());

        // 清空这一类
        assertTrue(shadowOf(list).clickMenuItem(R.id.clear_all));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(com.brinevan.ptframe.R.id.alert_dialog_left_btn).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_data_layout).getVisibility());
        assertEquals(1, stored().size());
        assertEquals("4", stored().get(0).type);
    }

    /**
     * Builds the detail page directly, putting the stored message in the extra under
     * PUSH_MSG_INFO_TAG.
     */
    private MsgDetailActivity openDetail(String msgid) {
        Intent intent = new Intent().putExtra(MsgDetailActivity.PUSH_MSG_INFO_TAG, storedMsg(msgid));
        return Robolectric.buildActivity(MsgDetailActivity.class, intent).setup().get();
    }

    @Test
    public void detailOpensPlaceAndTyreAlarm() {
        login("zhangsan", "123456");
        push(json("m1", "1", "超速报警"));
        push(json("m4", "4", "胎压报警"));

        MsgDetailActivity overspeed = openDetail("m1");
        // The value 95 comes from the param block that json sets, and an overspeed message hides
        // the warning-detail row.
        assertEquals("95", ((FunctionItemView) overspeed.findViewById(R.id.msg_detail_over_speed_fiv)).getItemValue());
        assertEquals(View.GONE, overspeed.findViewById(R.id.msg_detail_warning_detail_fiv).getVisibility());
        click(overspeed.findViewById(R.id.msg_detail_warning_place_fiv));
        Intent placeIntent = shadowOf(overspeed).getNextStartedActivity();
        assertEquals(WarningReportPlaceActivity.class.getName(), placeIntent.getComponent().getClassName());

        WarningReportPlaceActivity place = Robolectric.buildActivity(WarningReportPlaceActivity.class, placeIntent).setup().get();
        RelativeLayout root = place.findViewById(R.id.root);
        // The map view is the root's first child. The info window appears only after asynchronous
        // work, so the test idles until it exists.
        BaiduMap map = ((MapView) root.getChildAt(0)).getMap();
        idleUntil(() -> map.getInfoWindow() != null);
        assertEquals(R.mipmap.ic_warning_place, ((Marker) map.getOverlays().get(0)).getIcon().getResourceId());
        String address = ((TextView) ((LinearLayout) map.getInfoWindow().getView()).getChildAt(0)).getText().toString();
        // The address line must begin with the payload latitude, 30.6598; only its first digits
        // are checked.
        assertTrue(address, address.startsWith("位置：北纬30.6"));

        MsgDetailActivity tyre = openDetail("m4");
        assertEquals(View.VISIBLE, tyre.findViewById(R.id.msg_detail_warning_detail_fiv).getVisibility());
        click(tyre.findViewById(R.id.msg_detail_warning_detail_fiv));
        Intent tpms = shadowOf(tyre).getNextStartedActivity();
        assertEquals(TPMSActivity.class.getName(), tpms.getComponent().getClassName());
        // The tyre alarm opens TPMS with type "3" and a vehicle id taken from originUpId (a1), not
        // from vid (1001).
        assertEquals("3", tpms.getStringExtra(TPMSActivity.TPMS_TYPE));
        assertEquals("a1", tpms.getStringExtra(TPMSActivity.TPMS_VID));
    }

    @Test
    public void checkReportReplyReachesServer() {
        login("zhangsan", "123456");
        push(json("m7", "7", "查岗"));
        Intent intent = new Intent().putExtra(MsgDetailActivity.PUSH_MSG_INFO_TAG, storedMsg("m7"));
        PostCheckDetailActivity check = Robolectric.buildActivity(PostCheckDetailActivity.class, intent).setup().get();
        assertEquals("查岗内容", ((TextView) check.findViewById(R.id.question_tv)).getText().toString());

        // Submitting an empty reply only shows a prompt.
        click(check.findViewById(R.id.submitBtn));
        assertEquals("请输入回复内容", alertText());

        // A back press with no reply asks for confirmation and leaves the activity open. The test
        // then presses the right button and goes on working with the same page.
        check.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("还没有回复，确定要离开吗？", alertText());
        assertFalse(check.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(com.brinevan.ptframe.R.id.alert_dialog_right_btn).performClick();

        ((EditText) check.findViewById(R.id.question_result_et)).setText("一切正常");
        click(check.findViewById(R.id.submitBtn));
        // After a non-empty submit the page finishes. The server then holds the reply under msgid
        // m7, and storedMsg returns null because the local message is gone.
        idleUntil(check::isFinishing);
        assertEquals("一切正常", server.getReplies().get("m7"));
        assertEquals(null, storedMsg("m7"));
    }
}
