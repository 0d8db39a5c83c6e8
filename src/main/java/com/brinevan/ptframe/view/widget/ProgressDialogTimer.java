package com.brinevan.ptframe.view.widget;

import android.app.ProgressDialog;

import com.brinevan.ptframe.utils.PTLog;

import java.util.TimerTask;

/**
 * Does the same as DialogTimer but for a ProgressDialog: when fired, a still-showing dialog
 * becomes cancelable, so the user can dismiss it from then on.
 */
public class ProgressDialogTimer extends TimerTask {
    private static final String TAG = "ProgressDialogTimer";
    private ProgressDialog pd = null;

    public ProgressDialogTimer(ProgressDialog pd) {
        // A null dialog is refused at construction with IllegalArgumentException.
        if (pd == null) {
            throw new IllegalArgumentException();
        }

        this.pd = pd;
    }

    @Override
    public void run() {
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
