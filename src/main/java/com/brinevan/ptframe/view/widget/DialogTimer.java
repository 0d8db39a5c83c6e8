package com.brinevan.ptframe.view.widget;

import android.app.Dialog;

import com.brinevan.ptframe.utils.PTLog;

import java.util.TimerTask;

/**
 * When a Timer fires it, turns a dialog that is still showing into a cancelable one; a dialog
 * already closed is left alone.
 */
public class DialogTimer extends TimerTask {
    private Dialog pd = null;

    public DialogTimer(Dialog pd) {
        if (pd == null) {
            throw new IllegalArgumentException();
        }

        this.pd = pd;
    }

    @Override
    public void run() {
        // Exceptions are caught and logged because an exception escaping a TimerTask ends the
        // Timer's thread.
        try {
            if ((this.pd == null) || (!this.pd.isShowing())) {
                return;
            }

            this.pd.setCancelable(true);
        } catch (Throwable tr) {
            PTLog.e("Set progress dialog canelabel exception.", tr);
        }
    }
}
