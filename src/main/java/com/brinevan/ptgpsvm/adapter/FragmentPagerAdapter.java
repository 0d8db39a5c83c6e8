/*
 * PagerAdapter that hosts one Fragment per page and batches adds, attaches and detaches into one
 * transaction. instantiateItem or destroyItem opens that transaction when first needed, and
 * finishUpdate commits it. Fragments are tagged by container id and position, so a detached page
 * is reattached from the FragmentManager instead of calling getItem again. setPrimaryItem keeps
 * only the shown fragment marked with menu visibility and the user-visible hint.
 */
package com.brinevan.ptgpsvm.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 每页一个Fragment的PagerAdapter；Fragment按容器id和位置打标签，
 * 子类可用同样的标签从mFragmentManager中找回
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {

    protected final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;

    public FragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * 指定位置的Fragment
     */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        String name = makeFragmentName(container.getId(), position);
        // Detached fragments stay in the manager under their tag, so getItem runs only when no
        // fragment has that tag yet.
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            mCurTransaction.add(container.getId(), fragment, name);
        }
        // Non-primary pages start hidden from the menu and user hint; setPrimaryItem later turns
        // them on for the page shown.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Detaching rather than removing keeps the fragment and its tag in the manager, ready to
        // be reattached.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Commits at once even after state is saved, then clears the field so the next update
            // opens a new transaction.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    /**
     * Fragment在FragmentManager中的标签
     */
    protected String makeFragmentName(int viewId, long position) {
        // For container id 7 and position 2 the tag is android:switcher:7:2.
        return "android:switcher:" + viewId + ":" + position;
    }
}
