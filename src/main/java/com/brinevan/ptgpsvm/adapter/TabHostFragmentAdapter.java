/*
 * Pager adapter that turns a list of TabInfo columns into pages. Each column supplies its page
 * title and, through its fragmentKind, picks which fragment subclass is built. getItem builds a
 * fresh fragment on each call, while getFragmentByPosition finds one the fragment manager already
 * holds under a tag made from a container id and a position.
 */
package com.brinevan.ptgpsvm.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.brinevan.ptgpsvm.pojo.TabInfo;
import com.brinevan.ptgpsvm.view.MainHomeFragment;
import com.brinevan.ptgpsvm.view.MainMsgInfoFragment;
import com.brinevan.ptgpsvm.view.MainMyInfoFragment;
import com.brinevan.ptgpsvm.view.MainStaticsFragment;
import com.brinevan.ptgpsvm.view.base.TabHostFragmentBase;

import java.util.List;

/**
 * @Description: 针对底部菜单的 FragmentPagerAdapter
 */
public class TabHostFragmentAdapter extends FragmentPagerAdapter {

	/**
	 * 绑定栏目信息
	 */
	private List<TabInfo> tabColumnList;

	/**
	 * 实例化对象
	 * 
	 * @param fm
	 * @param colums
	 *            栏目信息
	 */
	public TabHostFragmentAdapter(FragmentManager fm, List<TabInfo> colums) {
		super(fm);
		// The caller's list is kept by reference, so later changes to it change the count and
		// titles this adapter reports.
		tabColumnList = colums;
	}

	/**
	 * 按栏目位置获取Fragment
	 */
	@Override
	public Fragment getItem(int position) {
		TabInfo column = tabColumnList.get(position);
		// Every call creates a new fragment instance rather than reusing an existing one.
		TabHostFragmentBase fragment = creatFragment(column);
		return fragment;
	}

	/**
	 * 获取传入container对应当前position对应的fragment
	 * 
	 * @param container
	 * @param position
	 */
	public TabHostFragmentBase getFragmentByPosition(int container, int position) {
		String name = makeFragmentName(container, position);
		Fragment fragment = mFragmentManager.findFragmentByTag(name);
		// Yields null when no fragment has the tag, or when the fragment found is not a
		// TabHostFragmentBase.
		if (fragment != null && fragment instanceof TabHostFragmentBase) {
			fragment = (TabHostFragmentBase) fragment;
		} else {
			fragment = null;
		}
		return (TabHostFragmentBase) fragment;
	}

	/**
	 * 按栏目类型创建Fragment
	 * 
	 * @param tabInfo
	 * @return
	 */
	private TabHostFragmentBase creatFragment(TabInfo tabInfo) {
		TabHostFragmentBase fragment = null;
		switch (tabInfo.fragmentKind) {
			case TabInfo.FragmentKind.HOMEINFO_FRAGMENT://首页
				fragment = MainHomeFragment.createFragment(tabInfo);
				break;
			case TabInfo.FragmentKind.MYINFO_FRAGMENT://我的
				fragment = MainMyInfoFragment.createFragment(tabInfo);
				break;
			case TabInfo.FragmentKind.MSGINFO_FRAGMENT://消息
				fragment = MainMsgInfoFragment.createFragment(tabInfo);
				break;
			case TabInfo.FragmentKind.STATICS_FRAGMENT://统计
				fragment = MainStaticsFragment.createFragment(tabInfo);
				break;
			// An unrecognised kind falls back to a plain base fragment that is built without the
			// TabInfo.
			default:
				fragment = TabHostFragmentBase.createFragment();
				break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages instead of failing.
		return tabColumnList != null ? tabColumnList.size() : 0;
	}

	/**
	 * 获取title
	 * 
	 * @param position
	 * @return
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		// Unlike getCount, this does not check for null, so position must lie within the list.
		TabInfo column = tabColumnList.get(position);
		return column.columnName;
	}
}
