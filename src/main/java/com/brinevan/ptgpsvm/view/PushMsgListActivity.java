/*
 * Lists the stored push messages of one kind, given in the intent, as rows in a linear container,
 * or a no-data layout when there are none. Tapping a row marks the message read in the database
 * and cache, notifies listeners, and opens MsgDetailActivity or, for post check messages,
 * PostCheckDetailActivity for a result. Long-pressing an ordinary row deletes it, and the
 * clear-all menu item deletes the whole kind, each after confirmation. When a post check detail
 * returns RESULT_OK the rows are rebuilt from the database. msgKind and list are set in onCreate
 * and reused by the menu, the clear dialog and the reload.
 */
package com.brinevan.ptgpsvm.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.brinevan.ptframe.request.event.ResponseEvent;
import com.brinevan.ptframe.utils.CommonUtil;
import com.brinevan.ptframe.utils.PTLog;
import com.brinevan.ptframe.view.BaseActivity;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.common.utils.MsgUtils;
import com.brinevan.ptgpsvm.dao.LoginInfoDao;
import com.brinevan.ptgpsvm.dao.PushMsgInfoDao;
import com.brinevan.ptgpsvm.pojo.LoginInfo;
import com.brinevan.ptgpsvm.pojo.PushMsgInfo;
import com.brinevan.ptgpsvm.widget.MsgFunctionItemView;
import com.brinevan.ptgpsvm.widget.MsgPostCheckItemView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_push_msg_list)
public class PushMsgListActivity extends BaseActivity {
	private static final long REFRESH_DELAY = 100;
	/**
	 * Only the post check detail screen is started with this code, so onActivityResult reloads
	 * just for it.
	 */
	private static final int POST_CHECK_DETAIL_REQ = 100;

	private String msgKind;

	@ViewInject(R.id.message_container_layout)
	private LinearLayout mMessageContainer;

	@ViewInject(R.id.no_data_layout)
	private LinearLayout noDataLayout;
	private List<PushMsgInfo> list;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		checkAndRun(new Runnable() {
			@Override
			public void run() {

				// msgKind selects both the loaded messages and the title; a kind not matched below
				// keeps the default title.
				msgKind = getIntent().getStringExtra(MainMsgInfoFragment.MSG_KIND);

				list = PushMsgInfoDao.getInstance().getMsgInfoByKind(msgKind);

				if(PushMsgInfo.MsgType.OVER_SPEED_MSG.equals(msgKind)) {
					setActionBarTitle(R.string.msg_warning_overspeed);
				}else if(PushMsgInfo.MsgType.POWER_OFF_MSG.equals(msgKind)) {
					setActionBarTitle(R.string.msg_warning_power_down);
				}else if(PushMsgInfo.MsgType.PRESS_WARING_MSG.equals(msgKind)) {
					setActionBarTitle(R.string.msg_warning_press);
				}else if(PushMsgInfo.MsgType.OIL_ADD_MSG.equals(msgKind)) {
					setActionBarTitle(R.string.msg_warning_oil_add);
				}else if(PushMsgInfo.MsgType.OIL_DEC_MSG.equals(msgKind)) {
					setActionBarTitle(R.string.msg_warning_oil_dec);
				}else if(PushMsgInfo.MsgType.POST_CHECK_MSG.equals(msgKind)) {
					setActionBarTitle(R.string.post_check_title);
				}
				initCommonMsgList(list);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// Post check lists get no menu and so cannot be cleared at once; a failure while
			// inflating is logged and shown as a warning, and the base menu is still built.
			if(!PushMsgInfo.MsgType.POST_CHECK_MSG.equals(msgKind)){
				getMenuInflater().inflate(R.menu.push_msg_list_menu, menu);
				MenuItemCompat.setShowAsAction(menu.getItem(0),
						MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
			}
		} catch (Throwable t) {
			PTLog.e("PushMsgListActivity.onCreateOptionsMenu", t);
			this.showAlertDialog(AlertDialogType.Warning, R.string.common_err_processing_failed);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// Only clear_all is handled here; other items fall through to the base class.
		if(item.getItemId() == R.id.clear_all){
			showClearDialog();
			result = true;
		}else{
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Both branches do the same read bookkeeping: hide the row's dot, set hasRead, write it to the
	 * database, refresh the cache for the current user and notify listeners. They differ only in
	 * the screen opened.
	 */
	View.OnClickListener msgListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v instanceof MsgFunctionItemView) {
				MsgFunctionItemView msgv = (MsgFunctionItemView) v;
				final PushMsgInfo msgInfo = msgv.getMsgTag();

				msgv.hidenHotPoint();
				msgInfo.hasRead = true;
				LoginInfoDao loginInfoDao = new LoginInfoDao();
				LoginInfo loginInfo = loginInfoDao.getCurrentLoginInfo();
				PushMsgInfoDao.getInstance().updateMsgDataHasRead(msgInfo);
				PushMsgInfoDao.getInstance().updateMsgCache(loginInfo.id);
				MsgUtils.notifyMsgStatuChange();

				if (msgInfo != null) {
					Intent msgDatail = new Intent(PushMsgListActivity.this, MsgDetailActivity.class);
					msgDatail.putExtra(MsgDetailActivity.PUSH_MSG_INFO_TAG, msgInfo);
					startActivity(msgDatail);
				}
			}else if(v instanceof MsgPostCheckItemView){
				MsgPostCheckItemView msgv = (MsgPostCheckItemView) v;
				final PushMsgInfo msgInfo = msgv.getMsgTag();

				msgv.hidenHotPoint();
				msgInfo.hasRead = true;
				LoginInfoDao loginInfoDao = new LoginInfoDao();
				LoginInfo loginInfo = loginInfoDao.getCurrentLoginInfo();
				PushMsgInfoDao.getInstance().updateMsgDataHasRead(msgInfo);
				PushMsgInfoDao.getInstance().updateMsgCache(loginInfo.id);
				MsgUtils.notifyMsgStatuChange();

				if (msgInfo != null) {
					Intent msgDatail = new Intent(PushMsgListActivity.this, PostCheckDetailActivity.class);
					msgDatail.putExtra(MsgDetailActivity.PUSH_MSG_INFO_TAG, msgInfo);
					// Started for a result so that a successful submit triggers the reload in
					// onActivityResult.
					PushMsgListActivity.this.startActivityForResult(msgDatail, POST_CHECK_DETAIL_REQ);
				}
			}
		}
	};

	private void showClearDialog() {
		// Does nothing when the loaded list is empty, so an empty screen offers no confirmation.
		if(!CommonUtil.isEmpty(list)) {
			Map<String, View.OnClickListener> map = new LinkedHashMap<String, View.OnClickListener>();
			//确定
			map.put(getString(R.string.btn_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissAlertDialog();

					mMessageContainer.removeAllViews();

					LoginInfoDao loginInfoDao = new LoginInfoDao();
					LoginInfo loginInfo = loginInfoDao.getCurrentLoginInfo();
					// Deletes every message of this kind for the current user; the rows were
					// removed above and the no-data layout replaces the container.
					PushMsgInfoDao.getInstance().deleteMsgInfoList(msgKind,loginInfo.id);
					MsgUtils.notifyMsgStatuChange();
					mMessageContainer.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
			});
			//取消按钮
			map.put(getString(R.string.btn_cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissAlertDialog();
				}
			});

			showAlertDialog(AlertDialogType.Warning, R.string.delete_confirm_msg, map);
		}
	}

	/**
	 * 长按一条消息时询问是否删除
	 */
	View.OnLongClickListener msgLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			showDeleteDialog(v);
			return true;
		}
	};

	private void showDeleteDialog(View v){
		// Only ordinary rows are handled; post check rows never get the long-click listener in
		// initCommonMsgList.
		if (!(v instanceof MsgFunctionItemView)) {
			return;
		}
		if (v instanceof MsgFunctionItemView) {
			final MsgFunctionItemView sysytemView = (MsgFunctionItemView) v;
			final PushMsgInfo msgInfo = sysytemView.getMsgTag();

			if (msgInfo != null) {
				Map<String, View.OnClickListener> map = new LinkedHashMap<String, View.OnClickListener>();
				//确定
				map.put(getString(R.string.btn_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissAlertDialog();
						LoginInfoDao loginInfoDao = new LoginInfoDao();
						LoginInfo loginInfo = loginInfoDao.getCurrentLoginInfo();
						// Deletes this single message for the current user and removes only its
						// own row from the container.
						PushMsgInfoDao.getInstance().deleteMsgInfo(msgInfo, loginInfo.id);
						mMessageContainer.removeView(sysytemView);
						MsgUtils.notifyMsgStatuChange();
					}
				});
				//取消按钮
				map.put(getString(R.string.btn_cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissAlertDialog();
					}
				});

				showAlertDialog(AlertDialogType.Warning, R.string.delete_confirm_msg, map);
			}
		}
	}

	/**
	 * 初始化资讯列表
	 */
	private void initCommonMsgList(List<PushMsgInfo> targetMsgInfo)
	{
		// The row type follows each message's own type, not msgKind. Each row is tagged with its
		// message so the click handler can read it back. An empty list shows the no-data layout
		// instead of the list.
		for(PushMsgInfo msgInfo : targetMsgInfo) {

			if(PushMsgInfo.MsgType.POST_CHECK_MSG.equals(msgInfo.type)){
				// Post check rows get a click listener but no long-click one, so they cannot be
				// deleted by long press.
				MsgPostCheckItemView itemView = new MsgPostCheckItemView(PushMsgListActivity.this);
				itemView.setMsgTag(msgInfo);
				itemView.setMsg(msgInfo);
				itemView.setContent(msgInfo.content);
				itemView.setOnClickListener(msgListener);

				mMessageContainer.addView(itemView);
			}else {
				MsgFunctionItemView itemView = new MsgFunctionItemView(PushMsgListActivity.this);
				itemView.setMsgTag(msgInfo);
				itemView.setMsg(msgInfo);
				itemView.setContent(msgInfo.content);
				itemView.setOnClickListener(msgListener);
				itemView.setOnLongClickListener(msgLongClickListener);

				mMessageContainer.addView(itemView);
			}
		}
		if (targetMsgInfo.isEmpty()) {
			mMessageContainer.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onEventMainThread(ResponseEvent responseEvent) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Reload the list after a post check result was submitted
		if (RESULT_OK == resultCode && POST_CHECK_DETAIL_REQ == requestCode) {
			// Old rows are removed first because initCommonMsgList only appends; without this each
			// reload would duplicate them.
			mMessageContainer.removeAllViews();
			list = PushMsgInfoDao.getInstance().getMsgInfoByKind(msgKind);
			initCommonMsgList(list);
		}
	}
}
