/*
 * A horizontal bar of TabItemViews, one per TabInfo, each getting an equal share of the width. The
 * bar keeps tab focus in step with a ViewPager. A tap calls setCurrentFoucs, which highlights the
 * tab and moves the pager. onPageSelected highlights the tab for a swiped page, but only if this
 * bar is registered with the pager as its page-change listener, which setRelateViewPager does not
 * do. Menu item ids are passed to the fragment on the current page through TabHostFragmentAdapter.
 * setRelateViewPager must be called before focus changes or menu dispatch, because those calls
 * read mViewPager's adapter.
 */
package com.brinevan.ptgpsvm.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brinevan.ptgpsvm.adapter.TabHostFragmentAdapter;
import com.brinevan.ptgpsvm.pojo.TabInfo;
import com.brinevan.ptgpsvm.view.base.TabHostFragmentBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签导航条
 */

public class TabNavigator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager mViewPager;
    private Context mContext;
    private ArrayList<TabInfo> columns;
    private LinearLayout.LayoutParams llp;
    private TabItemView currentFoucsView;

    public TabNavigator(Context context) {
        super(context);
        init(context);
    }

    public TabNavigator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        columns = new ArrayList<>();
        // All children get weight 1, so the width is split equally between the tabs.
        llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        llp.weight = 1;
    }

    public void addColumn(TabInfo column) {
        if (column != null) {
            columns.add(column);
            // barIndex is set to the child position before the view is added, which keeps it equal
            // to the index used by getChildAt. This relies on the bar holding only tabs added
            // here. It also writes into the caller's TabInfo.
            column.barIndex = getChildCount();
            TabItemView tabItemView = new TabItemView(mContext);
            tabItemView.setListenedAcition(column.isNeedListen);
            tabItemView.setTabContent(column.focusResId, column.unFocusResId, column.columnId, column.columnName);
            // Only the first tab hides its left divider.
            if (column.barIndex == 0) {
                tabItemView.hidenLeftDivideLine();
            }
            tabItemView.setOnClickListener(clickListener);
            // The tag carries the TabInfo, which the click listener reads to find the tab's
            // barIndex.
            tabItemView.setTag(column);
            addView(tabItemView, llp);
        }
    }

    public void addColumns(List<TabInfo> columns) {
        if (columns != null) {
            for (TabInfo column :
                    columns) {
                addColumn(column);
            }
        }
    }

    public void setCurrentFoucs(int barIndex) {
        // An index at or past the child count is ignored.
        if (barIndex < getChildCount()) {
            setCurrentFoucsView(barIndex);
            if (mViewPager != null) {
                mViewPager.setCurrentItem(barIndex);
            }
        }
    }

    /**
     * Tells the selected page's fragment first, if the adapter can supply it. Then it unfocuses
     * the previous tab and focuses the new one, keeping exactly one tab highlighted.
     */
    private void setCurrentFoucsView(int barIndex) {
        PagerAdapter pagerAdapter = mViewPager.getAdapter();
        if (pagerAdapter instanceof TabHostFragmentAdapter) {
            TabHostFragmentAdapter adapter = (TabHostFragmentAdapter) pagerAdapter;
            TabHostFragmentBase baseFragment = adapter.getFragmentByPosition(mViewPager.getId(), barIndex);
            if (baseFragment != null) {
                baseFragment.onFragmentSelected();
            }
        }
        if (currentFoucsView != null) {
            currentFoucsView.setFocus(false);
        }

        currentFoucsView = (TabItemView) this.getChildAt(barIndex);
        // The cast assumes every child is a TabItemView, which holds when all children come from
        // addColumn.
        currentFoucsView.setFocus(true);
    }

    public void setRelateViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentFoucsView(position);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v instanceof TabItemView) {
                TabItemView tiv = (TabItemView) v;
                TabInfo col = (TabInfo) tiv.getTag();
                if (col != null) {
                    setCurrentFoucs(col.barIndex);
                }
            }
        }
    };

    /**
     * Sends the menu id to the fragment at the pager's current item. Nothing happens if the
     * adapter is not a TabHostFragmentAdapter or has no fragment there.
     */
    public void dispatchMenuSelectAction(int itemID) {
        PagerAdapter pagerAdapter = mViewPager.getAdapter();
        if (pagerAdapter instanceof TabHostFragmentAdapter) {
            TabHostFragmentAdapter adapter = (TabHostFragmentAdapter) pagerAdapter;
            TabHostFragmentBase baseFragment = adapter.getFragmentByPosition(mViewPager.getId(), mViewPager.getCurrentItem());
            if (baseFragment != null) {
                baseFragment.onOptionsItemSelected(itemID);
            }
        }
    }

    public void showRedPointInTab(String tabId){
        if (!TextUtils.isEmpty(tabId)){
            TabInfo tabInfo = null;
            // Checks every column without stopping early, so if two columns share an id, the last
            // one wins.
            for (TabInfo tab: columns) {
                if (tabId.equals(tab.columnId)){
                    tabInfo = tab;
                }
            }
            if (tabInfo != null) {
                TabItemView tabItemView = (TabItemView) this.getChildAt(tabInfo.barIndex);
                // The focused tab never gets a red dot.
                if (tabItemView!=currentFoucsView) {
                    tabItemView.showRedPoint();
                }
            }
        }
    }
}
