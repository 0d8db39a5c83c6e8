/*
 * Runs the app's main tabbed screen. initData builds four tab descriptors, and the ViewPager and
 * TabNavigator are then linked so that swiping and tab taps stay in step. The first focused tab is
 * the message tab when the launch intent carries IS_FROM_PUSH_NOTIFICATION; otherwise it is the
 * first tab. Once checkAndRun allows it, the stored login id refreshes the message cache, may show
 * the message red point and is registered as the push alias. Callers choose extra visible menu
 * items through setShowMenuItem, and a second back press within the wait window clears caches and
 * finishes.
 */
package com.brinevan.ptgpsvm.view;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brinevan.ptframe.utils.PTLog;
import com.brinevan.ptframe.view.BaseActivity;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.adapter.TabHostFragmentAdapter;
import com.brinevan.ptgpsvm.common.utils.MsgUtils;
import com.brinevan.ptgpsvm.dao.LoginInfoDao;
import com.brinevan.ptgpsvm.dao.PushMsgInfoDao;
import com.brinevan.ptgpsvm.events.responseEvent.SetAliseReportEvent;
import com.brinevan.ptgpsvm.pojo.LoginInfo;
import com.brinevan.ptgpsvm.pojo.PushMsgInfo;
import com.brinevan.ptgpsvm.pojo.TabInfo;
import com.brinevan.ptgpsvm.pojo.UserCacheData;
import com.brinevan.ptgpsvm.service.RetryExecutorService;
import com.brinevan.ptgpsvm.widget.TabNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

	/**
	 * Window in milliseconds between two back presses that counts as an exit request.
	 */
	private static final long CLICK_EXIT_WAIT = 1500;

	/**
	 * The success code and the failure code are only compared in mAliasCallback, which logs the
	 * outcome.
	 */
	public static final int SET_ALIAS_SUCC = 0;

	public static final int SET_ALIAS_FAILED = 6002;

	public static final String IS_FROM_PUSH_NOTIFICATION = "is_from_push_notification";

	@ViewInject(R.id.view_pager)
	private ViewPager viewPager;

	@ViewInject(R.id.tab_navigator)
	private TabNavigator tabNavigator;

	Toast toast;

	private long lastClickBackTime;

	private ArrayList<TabInfo> columnsList;

	private List<Integer> menuShowList;
	
	/**
	 * Passed to JPushInterface.setAliasAndTags in init; it logs the result and does not retry.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {

			switch (code) {
			case SET_ALIAS_SUCC:
				PTLog.i("Set alias success");
				break;
			case SET_ALIAS_FAILED:
				PTLog.i("Failed to set alias");
				break;
			default:
				PTLog.e("Failed with errorCode = " + code);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void onDestroy() {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().destroy();
		}
		super.onDestroy();
	}

	private void init() {

		tabNavigator.setRelateViewPager(viewPager);

		// The field must be assigned before initCurrentItem, because that method reads columnsList
		// rather than a parameter.
		columnsList = initData();
		int tabIndex = initCurrentItem(getIntent());
		tabNavigator.addColumns(columnsList);
		// With four tabs the limit is 3, so pages other than the visible one stay loaded instead
		// of being recreated on swipe.
		viewPager.setOffscreenPageLimit(columnsList.size() - 1);
		TabHostFragmentAdapter pagerAdapter = new TabHostFragmentAdapter(getSupportFragmentManager(), columnsList);
		viewPager.setAdapter(pagerAdapter);
		// The navigator listens to page changes so its focused tab follows swipes.
		viewPager.addOnPageChangeListener(tabNavigator);
		tabNavigator.setCurrentFoucs(tabIndex);

		checkAndRun(new Runnable() {

			@Override
			public void run() {
				LoginInfoDao dao = new LoginInfoDao();
				LoginInfo loginfo = dao.getCurrentLoginInfo();
				// The cache update, red point and alias registration happen only when a login
				// record with a non-empty id exists.
				if (loginfo != null && !TextUtils.isEmpty(loginfo.id)) {
					PushMsgInfoDao.getInstance().updateMsgCache(loginfo.id);
					initMsgRedPoint(loginfo.id);
					JPushInterface.setAliasAndTags(getApplicationContext(), loginfo.id, null, mAliasCallback);
				}
			}
		});

		requestPermissionSilent(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE });

	}

	/**
	 * The red point is shown if MsgUtils reports new messages or if any cached message is unread;
	 * the loop returns at the first unread one.
	 */
	private void initMsgRedPoint(String id) {
		if (!MsgUtils.isNoNewMsg()) {
			tabNavigator.showRedPointInTab(TabInfo.TabId.MESSAGE);
		}
		List<PushMsgInfo> msgList = PushMsgInfoDao.getInstance().getPushMsgList();
		if (msgList != null) {
			for (PushMsgInfo info : msgList) {
				if (!info.hasRead) {
					tabNavigator.showRedPointInTab(TabInfo.TabId.MESSAGE);
					return;
				}
			}
		}
	}

	/**
	 * The loop keeps the last matching index. With the list from initData, MESSAGE is at index 1,
	 * so a notification launch returns 1 and any other launch returns 0. The chosen tab is also
	 * flagged isInitFocus.
	 */
	private int initCurrentItem(Intent intent) {

		int targetIndex = 0;
		boolean isFromNotification = intent.getBooleanExtra(IS_FROM_PUSH_NOTIFICATION, false);
		if (isFromNotification) {
			for (int i = 0; i < columnsList.size(); i++) {
				if (TabInfo.TabId.MESSAGE.equals(columnsList.get(i).columnId)) {
					targetIndex = i;
				}
			}
		}
		columnsList.get(targetIndex).isInitFocus = true;

		return targetIndex;
	}

	/**
	 * The insertion order fixes the tab indexes: home 0, message 1, point 2, mine 3. Only the
	 * message tab sets isNeedListen.
	 */
	private ArrayList<TabInfo> initData() {
		ArrayList<TabInfo> tabList = new ArrayList<TabInfo>();

		TabInfo homeTab = new TabInfo();
		homeTab.columnId = TabInfo.TabId.HOME;
		homeTab.columnName = getString(R.string.main_tab_home);
		homeTab.focusResId = R.mipmap.ic_main_home_focus;
		homeTab.unFocusResId = R.mipmap.ic_main_home_unfocus;
		homeTab.fragmentKind = TabInfo.FragmentKind.HOMEINFO_FRAGMENT;
		tabList.add(homeTab);

		TabInfo messageTab = new TabInfo();
		messageTab.columnId = TabInfo.TabId.MESSAGE;
		messageTab.columnName = getString(R.string.main_tab_message);
		messageTab.isNeedListen = true;
		messageTab.focusResId = R.mipmap.ic_main_msg_focus;
		messageTab.unFocusResId = R.mipmap.ic_main_msg_unfocus;
		messageTab.fragmentKind = TabInfo.FragmentKind.MSGINFO_FRAGMENT;
		tabList.add(messageTab);

		TabInfo staticsTab = new TabInfo();
		staticsTab.columnId = TabInfo.TabId.POINT;
		staticsTab.columnName = getString(R.string.main_tab_statics);
		staticsTab.focusResId = R.mipmap.ic_main_statics_focus;
		staticsTab.unFocusResId = R.mipmap.ic_main_statics_unfocus;
		staticsTab.fragmentKind = TabInfo.FragmentKind.STATICS_FRAGMENT;
		tabList.add(staticsTab);

		TabInfo mineTab = new TabInfo();
		mineTab.columnId = TabInfo.TabId.MINE;
		mineTab.columnName = getString(R.string.main_tab_mine);
		mineTab.focusResId = R.mipmap.ic_main_mine_focus;
		mineTab.unFocusResId = R.mipmap.ic_main_mine_unfocus;
		mineTab.fragmentKind = TabInfo.FragmentKind.MYINFO_FRAGMENT;
		tabList.add(mineTab);

		return tabList;
	}

	/**
	 * Logs the message carried by an alias report event.
	 */
	public void onEventMainThread(SetAliseReportEvent event) {

		PTLog.i("SetAliseReportEvent:" + event.msg);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Brings an already running activity to the message tab when a new notification intent
		// arrives, or to the first tab otherwise.
		int tabIndex = initCurrentItem(intent);
		tabNavigator.setCurrentFoucs(tabIndex);
	}

	@Override
	protected final void initActionBar() {
		super.initActionBar();
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_pt_logo);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Worked example: lastClickBackTime starts at 0, so a press at t=10000 gives 10000 > 1500,
		// records the time and shows the toast. A press at t=10800 gives 800 ≤ 1500, so the app
		// exits. Returning true in both cases stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// A second back press within CLICK_EXIT_WAIT exits the app
			if (System.currentTimeMillis() - lastClickBackTime > CLICK_EXIT_WAIT) {
				lastClickBackTime = System.currentTimeMillis();
				toast = Toast.makeText(this, R.string.btn_click_again_to_exits, Toast.LENGTH_SHORT);
				toast.show();
			} else {
				if (toast != null) {
					toast.cancel();
				}
				// Clears the cached user data and pending retries before the activity finishes.
				doExitAction();
				finish();
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void doExitAction() {
		UserCacheData.clean();
		RetryExecutorService.getInstance().clearRetryCache();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		// The action bar setup and menu inflation run inside checkAndRun. The base result is
		// returned whether or not that Runnable has run yet.
		checkAndRun(new Runnable() {

			@Override
			public void run() {
				initActionBar();
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.main_menu, menu);
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every selection is forwarded by item id to the navigator and reported as handled.
		tabNavigator.dispatchMenuSelectAction(item.getItemId());

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void setShowMenuItem(List<Integer> menuList) {
		menuShowList = menuList;
		// Invalidating the menu makes the framework call onPrepareOptionsMenu, which applies the
		// new list.
		invalidateOptionsMenu();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// show_organize is hidden first and shown again only if its id is in menuShowList. Every
		// listed id must exist in the inflated menu, because findItem's result is used without a
		// null check.
		menu.findItem(R.id.show_organize).setVisible(false);
		if (menuShowList != null) {
			for (Integer index : menuShowList) {
				menu.findItem(index).setVisible(true);
			}
		}
		return true;
	}
}
