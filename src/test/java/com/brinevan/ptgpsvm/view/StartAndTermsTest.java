/*
 * Robolectric tests for the launch screen and the terms-of-service dialog. Time is moved forward
 * by idling the main looper for a virtual duration, so the loading screen's delayed hand-off
 * happens without real waiting. Dialogs are found through ShadowDialog's latest dialog. Whether
 * the user accepted the terms is read back from PTSharedPreferences.getTermsOfUser().
 */
package com.brinevan.ptgpsvm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;

import com.brinevan.ptgpsvm.AppTestBase;
import com.brinevan.ptgpsvm.common.utils.PTSharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** 任务1（启动）与任务2（服务条款） */
public class StartAndTermsTest extends AppTestBase {

    @Test
    public void firstStartShowsLoadingThenLoginAfterTwoSeconds() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();

        // The two idle steps bracket the delay. At 1500 ms the loading screen must still be open.
        // After another 600 ms, 2100 ms in all, it must have started the login screen and be
        // finishing. So the hand-off falls after 1500 ms and no later than 2100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(loading.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // getNextStartedActivity returns the intent the shadow recorded from startActivity, or
        // null if nothing was started.
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loading.isFinishing());
    }

    @Test
    public void termsAcceptedOnceAreNotShownAgain() {
        Robolectric.buildActivity(LoginActivity.class).setup();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertNotNull(terms);
        assertTrue(terms.isShowing());

        // The accept button is found by its visible label, so changing that text also means
        // changing this lookup.
        Button iKnow = (Button) findByText(terms.getWindow().getDecorView(), "我知道了");
        iKnow.performClick();
        assertFalse(terms.isShowing());
        assertTrue(PTSharedPreferences.getTermsOfUser());

        // The reset clears the remembered dialog. A null afterwards then proves the second login
        // screen showed no dialog, rather than returning the one from the first launch.
        ShadowDialog.reset();
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backOnTermsClosesDialogAndLogin() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        Dialog terms = ShadowDialog.getLatestDialog();

        // The back key goes to the dialog itself. The test expects it to dismiss the dialog,
        // finish the login screen and leave acceptance unrecorded.
        terms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(terms.isShowing());
        assertTrue(controller.get().isFinishing());
        assertFalse(PTSharedPreferences.getTermsOfUser());
    }
}
