/*
 * Builds a dialog's views in code, then shows it from the constructor. These are an optional
 * title, a content area, a message, a no-more-reminders checkbox and a button row. Title and
 * message start hidden, and each appears only once its setter runs. The checkbox stays hidden
 * until setCheckBox(true). Callers therefore configure the dialog after construction, while it is
 * already on screen. Each button passes the checkbox state to its listener and dismisses the
 * dialog unless the listener returns true.
 */
package com.brinevan.ptgpsvm.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevan.ptgpsvm.R;

/**
 * 自定义提示对话框，创建后即显示
 */
public class CustomAlertDialog extends Dialog {

    private final TextView titleView;
    private final LinearLayout contentLayout;
    private final TextView messageView;
    private final CheckBox checkBox;
    private final LinearLayout buttonLayout;

    public CustomAlertDialog(Context context) {
        super(context);
        // Must be requested before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(context.getResources().getColor(R.color.common_white));
        int padding = (int) context.getResources().getDimension(R.dimen.activity_vertical_margin);
        root.setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setTextColor(context.getResources().getColor(R.color.normal_text_color));
        titleView.setTextSize(18);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setTextColor(context.getResources().getColor(R.color.normal_text_color));
        messageView.setVisibility(View.GONE);
        root.addView(messageView);

        checkBox = new CheckBox(context);
        checkBox.setText(R.string.custom_dialog_no_more_remind);
        checkBox.setVisibility(View.GONE);
        root.addView(checkBox);

        buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(buttonLayout);

        setContentView(root);
        show();
        // Widens the window to the screen width and wraps its height. It runs after show, so
        // setters called later resize a dialog that is already visible.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // Replaces the platform title, turned off by FEATURE_NO_TITLE, with the custom title view.
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    public void setCheckBox(boolean show) {
        // Only changes visibility; button listeners still read the checked state while the box is
        // hidden.
        checkBox.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Each added view gets its own slot half the screen height tall, so two views together take a
     * full screen height.
     */
    public void addContentView(View view) {
        // 内容视图占对话框中部，高度为屏幕的一半
        contentLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getContext().getResources().getDisplayMetrics().heightPixels / 2));
    }

    /**
     * 单个按钮
     */
    public CustomAlertDialog setButton(String text, CustomAlertDialogClickListener listener) {
        // A single button is a left button, so its default text is also the OK string.
        return setButtonLeft(text, listener);
    }

    /**
     * 左按钮，文字为空时为“确定”
     */
    public CustomAlertDialog setButtonLeft(String text, CustomAlertDialogClickListener listener) {
        // Only null selects the default; an empty string gives a blank button. Left and right
        // differ only in call order, since both append to the row.
        return addButton(text == null ? getContext().getString(R.string.btn_ok) : text, listener);
    }

    /**
     * 右按钮，文字为空时为“取消”
     */
    public CustomAlertDialog setButtonRight(String text, CustomAlertDialogClickListener listener) {
        return addButton(text == null ? getContext().getString(R.string.btn_cancel) : text, listener);
    }

    private CustomAlertDialog addButton(String text, final CustomAlertDialogClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 回调返回true时对话框保持显示
                if (listener == null || !listener.onclick(v, checkBox.isChecked())) {
                    dismiss();
                }
            }
        });
        // Zero width with weight 1 splits the row evenly, so two buttons take half each.
        buttonLayout.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return this;
    }

    /**
     * 按钮点击回调
     */
    public interface CustomAlertDialogClickListener {
        /**
         * @param v          被点击的按钮
         * @param checkState 复选框的状态
         * @return true: 对话框不关闭
         */
        boolean onclick(View v, boolean checkState);
    }
}
