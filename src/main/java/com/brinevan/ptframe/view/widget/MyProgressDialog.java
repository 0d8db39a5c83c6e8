/*
 * ProgressDialog subclass that only passes its context on to the platform constructor.
 */
package com.brinevan.ptframe.view.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 数据请求的进度对话框
 */
public class MyProgressDialog extends ProgressDialog {

    public MyProgressDialog(Context context) {
        super(context);
    }
}
