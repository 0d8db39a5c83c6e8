/*
 * Builds a settings-style row by inflating widget_function_item_layout into this RelativeLayout
 * and letting xUtils bind the annotated child views. It then offers setters for the icon, title,
 * value text, a numeric badge, a red dot, an enabled flag and the bottom divider. Constructors
 * that get an AttributeSet run init before initAttrs, because the attribute setters write into the
 * injected fields, which are still null before injection. The one-argument constructor reads no
 * attributes, so the row keeps the layout's defaults until a caller uses the setters. Whether the
 * red dot can appear depends on the enabled state set through setEnable.
 */
package com.brinevan.ptgpsvm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevan.ptgpsvm.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 封装UI头部风格每个条目
 */
public class FunctionItemView extends RelativeLayout {

    @ViewInject(R.id.item_icon_iv)
    private ImageView iconView;
    @ViewInject(R.id.item_content_tv)
    protected TextView contentTextView;
    @ViewInject(R.id.item_red_num_tv)
    private TextView hotNumberView;
    @ViewInject(R.id.item_enable_flag_ib)
    protected ImageView enableFlagView;
    @ViewInject(R.id.item_value_tv)
    protected TextView valueTextView;
    @ViewInject(R.id.red_point_img)
    private ImageView redPointImg;
    @ViewInject(R.id.item_divide_v)
    private View bottomDivideLine;

    /**
     * Because init inflates with attachToRoot true, inflate returns the root it was given, so this
     * holds the row itself rather than the layout's top view.
     */
    protected View rootView;
    protected Context mContext;

    public FunctionItemView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public FunctionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
        initAttrs(attrs);
    }

    public FunctionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
        initAttrs(attrs);
    }

    /**
     * Protected so subclasses can inflate a different layout. Every constructor calls it first,
     * and whatever layout it uses must contain the ids the fields are injected from.
     */
    protected void init() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        rootView = inflater.inflate(R.layout.widget_function_item_layout, this, true);
        x.view().inject(rootView);
    }

    // 按FunctionItemView样式属性的下标依次读取
    private void initAttrs(AttributeSet attrs) {
        // Plain indexes 0 to 7 are used instead of the generated R.styleable constants. Each read
        // therefore depends on the position the styleable array gives that attribute.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.FunctionItemView);

        int iconRes = typedArray.getResourceId(0, 0);
        if (iconRes > 0)
            setSimpleIcon(iconRes);

        int contentRes = typedArray.getResourceId(1, 0);
        if (contentRes != 0)
            setContent(contentRes);

        // The icon stays visible if an icon resource was given or the visibility value is
        // non-zero. For example, iconRes 0 with visibility 0 hides the icon, while iconRes set
        // with visibility 0 keeps the icon that setSimpleIcon already showed.
        int iconVisible = typedArray.getInt(2, 0);
        setIconEnable(iconRes != 0 || iconVisible != 0);

        // Only a positive count shows the badge. A count of zero or less leaves the badge at
        // whatever the layout sets.
        int hotNumber = typedArray.getInt(3, 0);
        if (hotNumber > 0)
            setHotNumber(hotNumber);

        int itemValueRes = typedArray.getResourceId(4, 0);
        if (itemValueRes > 0)
            setItemValue(itemValueRes);

        boolean itemNameBoldRes = typedArray.getBoolean(5, false);
        setItemNameBold(itemNameBoldRes);
        // Defaults to true, so a row without this attribute is enabled and shows its enable flag.
        boolean enable = typedArray.getBoolean(6, true);
        setEnable(enable);

        boolean hideBottomDivideLine = typedArray.getBoolean(7, false);
        if (hideBottomDivideLine)
            hideBottomDivideLine();
        // Called only after every index has been read, since the TypedArray must not be used after
        // recycle.
        typedArray.recycle();
    }

    public void setContent(String content) {
        contentTextView.setText(content);
    }

    public void setContent(int resId) {
        contentTextView.setText(resId);
    }

    public String getContent() {
        return contentTextView.getText().toString();
    }

    /**
     * Both icon setters force the icon visible, so setting an image undoes an earlier
     * setIconEnable(false).
     */
    public void setSimpleIcon(int resId) {
        setIconEnable(true);
        iconView.setImageResource(resId);
    }

    public void setSimpleIcon(Drawable icon) {
        setIconEnable(true);
        iconView.setImageDrawable(icon);
    }


    /**
     * Couples the View's enabled state with the visibility of the flag image. setRedPointVisiable
     * later reads that state through isEnabled.
     */
    public void setEnable(boolean isEnable) {
        setEnabled(isEnable);
        if (isEnable) {
            enableFlagView.setVisibility(View.VISIBLE);
        } else
            enableFlagView.setVisibility(View.GONE);
    }

    public void setIconEnable(boolean isEnable) {
        if (isEnable)
            iconView.setVisibility(View.VISIBLE);
        else
            iconView.setVisibility(View.GONE);
    }

    public void setHotNumber(int number) {
        // Concatenating with an empty string passes text, not an int. TextView.setText(int) would
        // look the number up as a string resource id.
        hotNumberView.setText("" + number);
        hotNumberView.setVisibility(View.VISIBLE);
    }

    public void setItemValue(String value) {
        valueTextView.setText(value);
    }

    public void setItemValue(int resId) {
        valueTextView.setText(resId);
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through
     * getResources().getColor.
     */
    public void setItemValueColor(int resId) {
        valueTextView.setTextColor(getResources().getColor(resId));
    }

    public String getItemValue() {
        return valueTextView.getText().toString();
    }

    /**
     * Sets fake bold on the title's paint, so it changes how the existing text is drawn without
     * switching the typeface.
     */
    public void setItemNameBold(boolean isBold) {
        TextPaint tp = contentTextView.getPaint();
        tp.setFakeBoldText(isBold);
    }

    public void hidenHotNumber() {
        hotNumberView.setVisibility(View.GONE);
    }

    /**
     * On an enabled row the badge is always hidden and the dot follows the argument. On a disabled
     * row only false has any effect, hiding both the badge and the dot, so a disabled row never
     * gains a dot through this method.
     */
    public void setRedPointVisiable(boolean isVisiable) {
        if (isEnabled()) {
            hidenHotNumber();
            if (isVisiable) {
                redPointImg.setVisibility(View.VISIBLE);
            } else {
                redPointImg.setVisibility(View.GONE);
            }
        } else {
            if (!isVisiable) {
                hidenHotNumber();
                redPointImg.setVisibility(View.GONE);
            }
        }
    }

    public void hideBottomDivideLine() {
        bottomDivideLine.setVisibility(View.GONE);
    }

}
