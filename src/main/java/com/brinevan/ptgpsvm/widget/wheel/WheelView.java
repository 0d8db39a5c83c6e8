/*
 * Vertical LinearLayout showing three child views: the previous, current and next item. It
 * rebuilds them from the adapter whenever the adapter, the cyclic flag or the current item
 * changes. The outer two are faded and, when they hold an item, clicking one moves a step that
 * way. setCurrentItem wraps the index when cyclic and ignores out-of-range values otherwise.
 * Listeners hear only of real changes.
 */
package com.brinevan.ptgpsvm.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.brinevan.ptgpsvm.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：显示当前项及其上下各一项，点上一项后退一格，点下一项前进一格
 */
public class WheelView extends LinearLayout {

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private boolean cyclic;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        // Resets to the first item when the new adapter is too short for the old position.
        if (currentItem >= adapter.getItemsCount()) {
            currentItem = 0;
        }
        rebuild();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        if (cyclic) {
            // The double modulo keeps the result non-negative: with 12 items, -1 becomes 11 and 12
            // becomes 0.
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        // An unchanged index causes neither a rebuild nor a listener call.
        if (index != currentItem) {
            currentItem = index;
            rebuild();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, index);
            }
        }
    }

    private void rebuild() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        for (int offset = -1; offset <= 1; offset++) {
            final int index = indexAt(offset);
            // Views are inflated anew on each rebuild, since null is passed as convertView.
            View item = index < 0 ? viewAdapter.getEmptyItem(null, this) : viewAdapter.getItem(index, null, this);
            if (offset != 0) {
                item.setAlpha(0.4f);
                // Empty slots at the ends of a non-cyclic wheel get no click listener.
                if (index >= 0) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setCurrentItem(index);
                        }
                    });
                }
            }
            addView(item);
        }
    }

    private int indexAt(int offset) {
        int count = viewAdapter.getItemsCount();
        int index = currentItem + offset;
        if (cyclic && count > 0) {
            return ((index % count) + count) % count;
        }
        // -1 marks a slot past either end, as for offset -1 when currentItem is 0.
        return index >= 0 && index < count ? index : -1;
    }
}
