/*
 * Tests for the tyre-pressure screen. Each test logs in, opens TPMSActivity with a data type and
 * an id in its extras, and waits until rows appear in tpms_container. The first row is a header
 * with the plate and tyre count, and each following TextView is one tyre. A refused request leaves
 * the container empty and shows an alert.
 */
package com.brinevan.ptgpsvm.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevan.ptgpsvm.AppTestBase;
import com.brinevan.ptgpsvm.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 任务13（胎压） */
public class TPMSTest extends AppTestBase {

    /**
     * type and id go in as intent extras under TPMSActivity's keys. The container is returned
     * before any data arrives, so callers must idle until rows exist.
     */
    private LinearLayout open(String type, String id) {
        login("zhangsan", "123456");
        Intent intent = new Intent().putExtra(TPMSActivity.TPMS_TYPE, type).putExtra(TPMSActivity.TPMS_VID, id);
        TPMSActivity tpms = Robolectric.buildActivity(TPMSActivity.class, intent).setup().get();
        return tpms.findViewById(R.id.tpms_container);
    }

    private static String line(LinearLayout rows, int i) {
        return ((TextView) rows.getChildAt(i)).getText().toString();
    }

    @Test
    public void carTyresWithTheLowOneMarked() {
        LinearLayout rows = open("1", "1001");
        // Five rows means one header plus the four tyres that the header announces.
        idleUntil(() -> rows.getChildCount() == 5);
        assertEquals("川A12345（4个轮胎）", line(rows, 0));
        assertEquals("第1轴 1号胎 压力 8.2 温度 35℃ 正常", line(rows, 1));
        assertEquals("第1轴 2号胎 压力 6.1 温度 36℃ 压力过低", line(rows, 2));
        // The low-pressure row (index 2) is red, while the normal row at index 3 keeps the normal
        // grey.
        assertEquals(Color.parseColor("#E53935"), ((TextView) rows.getChildAt(2)).getCurrentTextColor());
        assertEquals(Color.parseColor("#404040"), ((TextView) rows.getChildAt(3)).getCurrentTextColor());
    }

    @Test
    public void alarmRecordShowsItsReadings() {
        // Type "3" with an alarm id shows the readings stored with that alarm record.
        LinearLayout rows = open("3", "a1");
        idleUntil(() -> rows.getChildCount() == 3);
        assertEquals("川A23456（2个轮胎）", line(rows, 0));
        assertEquals("第1轴 1号胎 压力 8.0 温度 82℃ 温度过高", line(rows, 1));
        assertEquals("第1轴 2号胎 压力 8.1 温度 31℃ 正常", line(rows, 2));
    }

    @Test
    public void refusedRequestWarns() {
        // Id 9999 is one the request refuses. The screen then warns and adds no rows.
        LinearLayout rows = open("1", "9999");
        idleUntil(() -> "没有胎压数据".equals(alertText()));
        assertEquals(0, rows.getChildCount());
    }
}
