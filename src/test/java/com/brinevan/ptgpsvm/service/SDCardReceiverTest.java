/*
 * Checks that a media-unmounted broadcast reaches the app's manifest-declared receiver, which
 * shows the storage-changed toast.
 */
package com.brinevan.ptgpsvm.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 任务22（存储卡广播） */
@RunWith(RobolectricTestRunner.class)
public class SDCardReceiverTest {

    @Test
    public void sdCardBroadcastShowsToast() {
        // Robolectric 为清单里的接收器只登记动作，不登记 data 的 scheme，所以广播不带 file: 地址
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED));
        // Robolectric hands the broadcast to the receiver through the main looper, so the toast
        // exists only after idle runs it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("存储卡状态发生变化", ShadowToast.getTextOfLatestToast());
    }
}
