/*
 * View that holds a boolean and draws it as a rounded track with a white knob. setValue stores the
 * value, copies it into the selected state and redraws. The value changes only through setValue.
 */
package com.brinevan.ptgpsvm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brinevan.ptgpsvm.R;

/**
 * 开关按钮：保存开/关的值并画出其状态，开为蓝色、滑块在右，关为灰色、滑块在左
 */
public class SwitchButton extends View {

    private boolean value;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setValue(boolean value) {
        this.value = value;
        setSelected(value);
        invalidate();
    }

    public boolean getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        paint.setColor(getResources().getColor(value ? R.color.normal_text_color_blue : R.color.calendar_disable_color));
        rect.set(0, 0, w, h);
        // A corner radius of h/2 makes the ends round. For a 100x40 view the knob is centered at
        // x=80 when on and x=20 when off, with radius 17.
        canvas.drawRoundRect(rect, h / 2f, h / 2f, paint);
        paint.setColor(getResources().getColor(R.color.common_white));
        float cx = value ? w - h / 2f : h / 2f;
        canvas.drawCircle(cx, h / 2f, h / 2f - 3, paint);
    }
}
