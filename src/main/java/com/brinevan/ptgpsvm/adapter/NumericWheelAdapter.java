/*
 * Wheel adapter over the inclusive integer range minValue to maxValue. Index i maps to minValue +
 * i, formatted with the format string and followed by the unit. Item views come from the layout
 * and text ids set through the two setters, so both must be set before the wheel asks for views. A
 * given convertView is reused instead of inflating.
 */
package com.brinevan.ptgpsvm.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数字滚轮的适配器：min到max，按format格式化
 */
public class NumericWheelAdapter implements WheelViewAdapter {

    private final Context context;
    private final int minValue;
    private final int maxValue;
    private final String format;
    private final String unit;
    private int itemResourceId;
    private int itemTextResourceId;
    private final DataSetObservable observable = new DataSetObservable();

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format, String unit) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
        this.unit = unit;
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    @Override
    public int getItemsCount() {
        // Inclusive count: min 0 and max 59 give 60 items, and max one below min gives zero.
        return maxValue - minValue + 1;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(itemResourceId, parent, false);
        TextView textView = (TextView) view.findViewById(itemTextResourceId);
        // With format "%02d", min 0, unit "min" and index 5, the text is "05min".
        textView.setText(String.format(format, minValue + index) + unit);
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // Same layout with blank text; WheelView uses it for slots past either end of a non-cyclic
        // range.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(itemResourceId, parent, false);
        ((TextView) view.findViewById(itemTextResourceId)).setText("");
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    @Override
    public String getItemUnit() {
        return unit;
    }
}
