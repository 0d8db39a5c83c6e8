/*
 * Abstract base activity that registers each instance with the default EventBus in onCreate and
 * unregisters it in onDestroy, sets up the support action bar, and then runs the subclass hook
 * onInit inside checkAndRun, so a thrown error becomes a warning dialog plus an analytics and log
 * report. Two dialog slots are held: progressDialog for progress bars, and alertDialog for
 * message, bottom-sheet, centered and custom-view dialogs. Each show method dismisses the earlier
 * dialog in its slot first, so at most one of each is tracked. Requests are started by wrapping a
 * RequestBean in a RequestEvent and posting it through EventBusUtil; responses arrive on
 * onEventMainThread, which subclasses override and filter with checkEvent. Runtime permissions are
 * requested in two modes, told apart by request code, and granted permissions are reported through
 * onPermissionResponse.
 */
package com.brinevan.ptframe.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevan.ptframe.AppConfig;
import com.brinevan.ptframe.CommonConstants;
import com.brinevan.ptframe.R;
import com.brinevan.ptframe.request.bean.RequestBean;
import com.brinevan.ptframe.request.bean.ResponseBean;
import com.brinevan.ptframe.request.event.RequestEvent;
import com.brinevan.ptframe.request.event.ResponseEvent;
import com.brinevan.ptframe.request.process.BaseProcess;
import com.brinevan.ptframe.request.process.DefaultProcess;
import com.brinevan.ptframe.utils.CommonUtil;
import com.brinevan.ptframe.utils.EventBusUtil;
import com.brinevan.ptframe.utils.PTLog;
import com.brinevan.ptframe.utils.PermissionSDKVersion;
import com.brinevan.ptframe.view.widget.DialogTimer;
import com.brinevan.ptframe.view.widget.MyProgressDialog;
import com.brinevan.ptframe.view.widget.ProgressDialogTimer;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;

import org.xutils.x;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Current progress dialog, or null when none is showing; the private showProgressDialog sets
     * it, and dismissProgressDialog and onDestroy clear it.
     */
    private MyProgressDialog progressDialog = null;
    /**
     * The one tracked alert or custom dialog; every show method assigns it. dismissAlertDialog
     * clears it only while the dialog is still showing, so a dialog the user already closed stays
     * referenced until the next show or dismiss call.
     */
    private Dialog alertDialog = null;

    /**
     * 警告信息对话框的类型
     *
     */
    public static enum AlertDialogType {
        /**
         * Chooses icon and text color in showAlertDialog: Success and Warning get their own icon
         * and color, Normal hides the icon, and Wait shows an animation and starts the
         * auto-dismiss timer.
         */
        Success, Normal, Warning, Wait
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injects xUtils-annotated views before anything else runs, so fields used in a subclass's
        // onInit are already bound.
        x.view().inject(this);

        // The isRegistered guard avoids a second registration, which EventBus rejects with an
        // exception; onDestroy undoes this.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initActionBar();

        // onInit runs through checkAndRun, so an exception in a subclass's setup shows a warning
        // dialog and is reported instead of failing onCreate.
        checkAndRun(new Runnable() {

            @Override
            public void run() {
                onInit();
            }
        });
    }

    /**
     * 设置ActionBar
     */
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Any Throwable from setElevation is swallowed, so a failure here keeps the default
            // elevation and never stops onCreate.
            try {
                actionBar.setElevation(0f);
            }catch (Throwable t) {}
        }
    }

	/**
	 * Hook for subclass setup, called once from onCreate after injection, EventBus registration
	 * and action bar setup; empty by default.
	 */
	protected void onInit() {
	}

	/**
	 * 申请单一权限入口方法，Android6.0以下默认申请成功，直接响应回调接口
	 */
	protected final void requestSinglePermission(String rqPermission) {

		// Three paths call onPermissionResponse at once with no prompt: below Android 6.0, below
		// the API level PermissionSDKVersion gives for this permission, or when it is already
		// granted. Only an ungranted permission on a new enough system goes to requestPermissions,
		// and its answer returns through onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				/* 当前需要申请权限的Android版本 */
			if (Build.VERSION.SDK_INT >= PermissionSDKVersion
					.getImportVersionCode(rqPermission)) {

					/* 当前权限尚未获得授权 */
				if (!checkPermissionAllowed(rqPermission)) {
					requestPermissions(new String[] { rqPermission },
							PERMISSION_CODE_REMIND);
				}else{
					onPermissionResponse(rqPermission);
				}
			}else{
				onPermissionResponse(rqPermission);
			}
		}else{
			onPermissionResponse(rqPermission);
		}
	}

	/**
	 * Request code for prompted requests; onRequestPermissionsResult acts only on this code.
	 */
	private static final int PERMISSION_CODE_REMIND = 1;

	/**
	 * Final, so subclasses get results only through onPermissionResponse. Each granted entry is
	 * reported by name, and denied ones produce no callback. Example: permissions {CAMERA,
	 * READ_CONTACTS} with results {GRANTED, DENIED} leads to a single call,
	 * onPermissionResponse(CAMERA).
	 */
	@Override
	public final void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		/* 申请响应绑定 */
		if (PERMISSION_CODE_REMIND == requestCode) {
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						/* 权限申请successed */
					onPermissionResponse(permissions[i]);
				}
			}
		}
	}

	/**
	 * 权限申请回调接口，需要子类重写，接收申请成功后的权限
	 */
	protected void onPermissionResponse(String requestPermission) {
	}

	/**
	 * Results under this code are not handled by onRequestPermissionsResult, so silent requests
	 * never call back.
	 */
	private static final int PERMISSION_CODE_SILENT = 2;

	/**
	 * 静默申请权限，申请的权限不成功不会提醒用户
	 */
	protected final void requestPermissionSilent(String[] requestPermissions) {

		// Collects the permissions that apply at this API level and are not yet granted; unlike
		// requestPermissionRemind, nothing is reported for permissions already held or not
		// applicable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			ArrayList<String> permissionNotHavedList = new ArrayList<String>();
			for (String permission : requestPermissions) {
				/* 当前版本是否支持，以及, 权限是否拥有 */
				if (Build.VERSION.SDK_INT >= PermissionSDKVersion
						.getImportVersionCode(permission)
						&& !checkPermissionAllowed(permission)) {
						/*没有此权限*/
					permissionNotHavedList.add(permission);
				}
			}

			// An empty list skips the system call, so requestPermissions is never invoked with
			// zero permissions.
			if (permissionNotHavedList.size() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				String[] rqArray = new String[permissionNotHavedList.size()];
				requestPermissions(permissionNotHavedList.toArray(rqArray),
						PERMISSION_CODE_SILENT);
			}
		}
	}

	/**
	 * API23以上的Android主动申请权限
	 * @param rqPermissions
	 */
	protected final void requestPermissionRemind(String[] rqPermissions) {

		// Granted and not-applicable permissions are reported at once, one onPermissionResponse
		// call each. The rest are requested together under PERMISSION_CODE_REMIND. Below Android
		// 6.0 nothing is reported here, unlike requestSinglePermission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			ArrayList<String> hadNotPermissionList = new ArrayList<String>();
			for (String permission : rqPermissions) {
				/* 当前版本是否支持，以及, 权限是否拥有 */
				if (Build.VERSION.SDK_INT >= PermissionSDKVersion
						.getImportVersionCode(permission)) {
					if(!checkPermissionAllowed(permission)){
						hadNotPermissionList.add(permission);
					}else{
						onPermissionResponse(permission);
					}
				}else{
					onPermissionResponse(permission);
				}
			}

			if (hadNotPermissionList.size() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				String[] rqArray = new String[hadNotPermissionList.size()];
				requestPermissions(hadNotPermissionList.toArray(rqArray),
						PERMISSION_CODE_REMIND);
			}
		}
	}

	/**
	 * 检查权限是否获得
	 */
	private boolean checkPermissionAllowed(String requestPermission) {

		// Compares ContextCompat.checkSelfPermission with PERMISSION_GRANTED; ContextCompat keeps
		// the call usable on systems older than API 23.
		return ContextCompat.checkSelfPermission(this,
				requestPermission) == PackageManager.PERMISSION_GRANTED;

	}

	/**
	 * 设置ActionBar标题
	 * 
	 * @param title
	 */
	protected void setActionBarTitle(String title) {

		// Does nothing when the activity has no support action bar, for example under a theme
		// without one.
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setTitle(title);
		}
	}

	/**
	 * 设置ActionBar标题
	 * 
	 * @param titleId
	 */
	protected void setActionBarTitle(int titleId) {

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setTitle(titleId);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters from EventBus so later responses no longer reach this destroyed activity,
		// then closes both tracked dialogs so their windows are not left attached to it.
		super.onDestroy();

		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		dismissAlertDialog();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home (up) button finishes this activity, but the item still goes to super, and
		// super's return value is passed through.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 数据请求对话框
	 * 
	 * @param cancelable
	 * @param style
	 */
	private void showProgressDialog(String title, String msg, boolean cancelable,
			int style, DialogInterface.OnCancelListener onCancelListener) {

		// An earlier dialog is closed first, so update and dismiss calls always reach the one on
		// screen.
		dismissProgressDialog();
		progressDialog = new MyProgressDialog(this);
		// Title and message are set only when non-empty, so null leaves that text off; the public
		// overloads always pass a null message.
		if(!CommonUtil.isEmpty(title)){
			progressDialog.setTitle(title);
		}
		/* 采用不定长进度条 */
		progressDialog.setIndeterminate(true);

		if(!CommonUtil.isEmpty(msg)){
			progressDialog.setMessage(msg);
		}

		if (onCancelListener != null) {
			progressDialog.setOnCancelListener(onCancelListener);
		}

		progressDialog.setCancelable(cancelable);
		progressDialog.setProgressStyle(style);

		/* 窗口不可取消时开启超时自动关闭定时器 */
		if (!cancelable) {
			// Non-cancelable dialogs get ProgressDialogTimer scheduled once, after
			// AppConfig.WAIT_MAX_LIMIT milliseconds. The Timer is not kept or cancelled here, so
			// it still fires if the dialog was dismissed earlier.
			startEnableDismissDialogTimer(progressDialog);
		}

		progressDialog.show();
	}

	/**
	 * 显示进度对话框
	 * 
	 * @param titleId
	 * @param cancelabel
	 * @param style
	 *            对话框类型，一般为ProgressDialog.*
	 * @param max
	 *            未使用
	 */
	protected void showProgressDialog(int titleId, boolean cancelabel, int style, int max) {

		// The max argument is not passed on here; only the overload with a cancel listener applies
		// it.
		showProgressDialog(getString(titleId), null, cancelabel, style, null);
	}

	/**
	 * 显示进度对话框
	 * 
	 * @param titleId
	 * @param cancelabel
	 * @param style
	 *            对话框类型，一般为ProgressDialog.*
	 * @param max
	 *            最大进度值
	 */
	protected void showProgressDialog(int titleId, boolean cancelabel, int style, int max,
			DialogInterface.OnCancelListener onCancelListener) {

		// Delegates with a null message, then applies max to the dialog just created.
		showProgressDialog(getString(titleId), null, cancelabel, style, onCancelListener);

		if (progressDialog != null) {
			progressDialog.setMax(max);
		}

	}

	/**
	 * 修改进度增量
	 * 
	 * @param diff
	 */
	protected void updateProgressIncrement(int diff) {

		// Does nothing once the dialog is dismissed, so progress updates that arrive after
		// dismissProgressDialog are dropped.
		if (progressDialog != null) {
			progressDialog.incrementProgressBy(diff);
		}
	}

	/**
	 * 更改为定长进度条
	 * 
	 * @param fileSize
	 */
	protected void updateProgressMax(int fileSize) {

		// Switches from the indeterminate mode set at creation to a bar with fileSize as its
		// maximum. Example: max 2048 with updateProgressIncrement(512) fills the bar in four
		// steps.
		if (progressDialog != null) {
			progressDialog.setIndeterminate(false);
			progressDialog.setMax(fileSize);
		}
	}

	/**
	 * 关闭加载等待框
	 */
	protected void dismissProgressDialog() {

		// A second call finds null and does nothing, so repeated calls are harmless.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 更新对话框提示信息
	 * 
	 * @param msgId
	 */
	protected void updateProgressDialogMsg(int msgId) {

		if (progressDialog != null) {
			progressDialog.setMessage(getString(msgId));
		}
	}

	/**
	 * 启动等待对话框超时自关闭定时器
	 */
	private void startEnableDismissDialogTimer(ProgressDialog pd) {

		if (pd != null) {
			// Each call creates a new Timer, and with it a new background thread, which is not
			// stored.
			Timer timer = new Timer();
			timer.schedule(new ProgressDialogTimer(pd), AppConfig.WAIT_MAX_LIMIT);
		}
	}

	/**
	 * 信息对话框
	 * 
	 * @param alertType
	 * @param msg
	 */
	protected AlertDialog showAlertDialog(AlertDialogType alertType, String msg) {

		// Passes no button map, so settingAlertDialogBtnPanel hides the panel and makes the dialog
		// cancelable; the Wait type then resets cancelable to false.
		return showAlertDialog(alertType, msg, null);
	}

	/**
	 * 信息对话框
	 * 
	 * @param msgId
	 * @param alertType
	 * @return
	 */
	public AlertDialog showAlertDialog(AlertDialogType alertType, int msgId,Map<String, View.OnClickListener> btnOnClickListenerMap) {

		return showAlertDialog(alertType, getString(msgId), btnOnClickListenerMap);
	}

	/**
	 * 信息对话框
	 *
	 * @param alertType
	 * @param msg
	 * @param btnOnClickListenerMap
	 * @return
	 */
	public AlertDialog showAlertDialog(AlertDialogType alertType, String msg,
									   Map<String, View.OnClickListener> btnOnClickListenerMap) {
		// cancelable defaults to false, and it is read only for the Wait type.
		return showAlertDialog(alertType, msg, btnOnClickListenerMap, false);
	}

	/**
	 * 信息对话框
	 *
	 * @param alertType
	 * @param msg
	 * @param cancelable
	 * @return
	 */
	public AlertDialog showAlertDialog(AlertDialogType alertType, String msg,boolean cancelable) {
		return showAlertDialog(alertType, msg, null,cancelable);
	}

	/**
	 * 信息对话框
	 * 
	 * @param alertType
	 * @param msg
	 * @param btnOnClickListenerMap
	 *            key:按钮提示信息 <br>
	 *            value:按钮点击回调 <br>
	 */
	public AlertDialog showAlertDialog(AlertDialogType alertType, String msg,
									   Map<String, View.OnClickListener> btnOnClickListenerMap,boolean cancelable) {

		// Closes any earlier tracked dialog first, so only one is tracked at a time.
		dismissAlertDialog();

		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// show comes before setContentView because an AlertDialog built without a view installs
		// its own layout when first shown. Setting the content afterwards replaces that layout
		// with waring_alert_dialog, and the findViewById calls below rely on it.
		alertDialog.show();

		// Stored so dismissAlertDialog, checkEvent and later show calls can close it.
		this.alertDialog = alertDialog;

		alertDialog.setContentView(R.layout.waring_alert_dialog);
		final ImageView imageView = (ImageView) alertDialog.findViewById(R.id.alert_icon);

		//设置按钮面板
		settingAlertDialogBtnPanel(alertDialog, btnOnClickListenerMap);

		if (imageView != null) {

			if (alertType == AlertDialogType.Success) {

				imageView.setImageResource(R.mipmap.alert_success);
			} else if (alertType == AlertDialogType.Warning) {

				imageView.setImageResource(R.mipmap.alert_warning);
			} else if (alertType == AlertDialogType.Normal) {

				imageView.setVisibility(View.GONE);
			} else if (alertType == AlertDialogType.Wait) {

				/* 开启超时自动关闭定时器 */
				alertDialog.setCancelable(cancelable);
				// For Wait, the cancelable argument overrides the value the button panel set, and
				// the dialog gets a DialogTimer after the same WAIT_MAX_LIMIT used for progress
				// dialogs.
				startDismissDialogTimer(alertDialog);

				AnimationDrawable ad = null;
				// Activity.getDrawable(int) exists from API 21; older systems use the Resources
				// call.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					ad = (AnimationDrawable) getDrawable(R.drawable.login_wait_animation);
				}else{
					ad = (AnimationDrawable) getResources().getDrawable(R.drawable.login_wait_animation);
				}

				// The animation is started here, and the dismiss listener below stops it.
				if (ad != null) {
					imageView.setImageDrawable(ad);
					ad.start();
				}
			}
		}

		TextView textView = (TextView) alertDialog.findViewById(R.id.alert_text);
		if (textView != null) {

			textView.setText(msg);

			// Success and Warning each get their own text color; Normal and Wait share the third
			// color.
			if (alertType == AlertDialogType.Success) {
				textView.setTextColor(0xFF26903A);
			} else if (alertType == AlertDialogType.Warning) {
				textView.setTextColor(0xFFEE6F5E);
			} else {
				textView.setTextColor(0xFF404040);
			}
		}

		// Stops any AnimationDrawable still in the icon when the dialog closes, whether by button
		// code, cancel or dismissAlertDialog.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				//停止加载动画
				if (imageView != null) {
					Drawable drawable = imageView.getDrawable();
					if (drawable != null && drawable instanceof AnimationDrawable) {
						AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
						animationDrawable.stop();
					}
				}
			}
		});

		return alertDialog;
	}

	/**
	 * 设置警告信息框按钮面板,最多支持两个按钮
	 * @param alertDialog
	 * @param btnOnClickListenerMap key:按钮提示信息；value:按钮点击回调; 按照Map的Entry顺序排列
	 */
	private void settingAlertDialogBtnPanel(Dialog alertDialog,
											Map<String, View.OnClickListener> btnOnClickListenerMap){
		// A layout without btn_panel skips all of this and leaves the cancelable settings
		// untouched.
		View btn_panel = alertDialog.findViewById(R.id.btn_panel);  //底部按钮面板
		if (btn_panel != null) {
			/*设置按钮面板*/
			if(!CommonUtil.isEmpty(btnOnClickListenerMap)){
				//显示按钮面板
				btn_panel.setVisibility(View.VISIBLE);
				//设置不可取消显示Dialog窗口
				alertDialog.setCancelable(false);
				// With buttons, the dialog can be closed only by code; the listeners set below are
				// attached as given and do not dismiss the dialog themselves.
				alertDialog.setCanceledOnTouchOutside(false);
				LinearLayout top_panel = (LinearLayout) alertDialog.findViewById(R.id.alert_dialog_top_panel);
				if(top_panel!=null){
					top_panel.setBackgroundResource(R.drawable.alert_dialog_top_background);
				}
				//按钮下标
				int i = 0;
				// Entries fill the left button and then the right in the map's iteration order,
				// and a third entry ends the loop. Example: a LinkedHashMap with OK then Cancel
				// puts OK on the left and Cancel on the right; a HashMap gives no fixed order.
				for (Map.Entry<String, View.OnClickListener> entry: btnOnClickListenerMap.entrySet()) {
					// Null entries are skipped without using up a button index.
					if (entry != null) {
						/*设置按钮*/
						Button btn;
						if(i == 0){
							btn = (Button) btn_panel.findViewById(R.id.alert_dialog_left_btn);
						}else if(i ==1){
							btn = (Button) btn_panel.findViewById(R.id.alert_dialog_right_btn);
							/*设置第一个按钮分割线*/
							Button leftBtn = (Button) btn_panel.findViewById(R.id.alert_dialog_left_btn);
							if(leftBtn!=null){
								// The left button gets this background only when a second button
								// appears.
								leftBtn.setBackgroundResource(R.drawable.left_retangle_btn_selector);
							}
						}else{
							/*目前仅支持两个按钮*/
							break;
						}
						btn.setVisibility(View.VISIBLE);
						btn.setText(entry.getKey());
						btn.setOnClickListener(entry.getValue());

						i++;
					}
				}
			}else{
				//不显示按钮面板也同时设置 点击Dialog外部可取消
				btn_panel.setVisibility(View.GONE);//GONE不显示
				// 设置点击Dialog外部可取消显示Dialog窗口
				alertDialog.setCancelable(true);
				alertDialog.setCanceledOnTouchOutside(true);
			}
		}
	}

	/**
	 * 启动等待对话框超时自关闭定时器
	 */
	private void startDismissDialogTimer(Dialog dialog) {

		// Schedules DialogTimer once, after AppConfig.WAIT_MAX_LIMIT milliseconds, on a new Timer
		// that is not stored.
		if (dialog != null) {
			Timer timer = new Timer();
			timer.schedule(new DialogTimer(dialog), AppConfig.WAIT_MAX_LIMIT);
		}
	}

	/**
	 * 信息对话框
	 * 
	 * @param alertType
	 * @param msgId
	 */
	protected AlertDialog showAlertDialog(AlertDialogType alertType, int msgId) {

		return showAlertDialog(alertType, getString(msgId));
	}

	/**
	 * 等待对话框
	 */
	protected void showWaitDialog() {
		
		// Wait type with no buttons: the icon animates, the text is common_wait_msg and the dialog
		// is non-cancelable. checkEvent with showWarning true closes it when a response for this
		// page arrives.
		showAlertDialog(AlertDialogType.Wait, R.string.common_wait_msg);
	}

	/**
	 * 底部弹出Dialog
	 * 
	 * @param rowDialogMap key:行内容；value:行点击回调
	 */
	protected void showAlertDialogBottom(Map<String, View.OnClickListener> rowDialogMap) {

		// When CommonUtil.isEmpty reports the map empty, nothing is shown and the current dialog
		// stays open.
		if (!CommonUtil.isEmpty(rowDialogMap)) {

			dismissAlertDialog();

			LinearLayout view = (LinearLayout) getLayoutInflater().inflate(
					R.layout.bottom_alert_dialog, null);

			LinearLayout dialogPanel = (LinearLayout) view.findViewById(R.id.dialog_panel);

			LinearLayout dialogRow = null;
			TextView rowContent = null;
			for (Map.Entry<String, View.OnClickListener> entry: rowDialogMap.entrySet()) {

				if (entry != null) {

					// One row is inflated per entry, in map iteration order; the click listener is
					// attached only when row_content exists, and it does not close the dialog.
					dialogRow = (LinearLayout) getLayoutInflater().inflate(
							R.layout.bottom_alert_dialog_row, null);

					rowContent = (TextView) dialogRow.findViewById(R.id.row_content);

					if (rowContent != null) {
						rowContent.setText(entry.getKey());
						dialogRow.setOnClickListener(entry.getValue());
					}

					dialogPanel.addView(dialogRow);
				}
			}

			/* 界面显示 */
			showAlertDialogBottom(view);
			/* 取消 */
			LinearLayout cancelRow = (LinearLayout) view.findViewById(R.id.cancel_row);
			// Wiring the cancel row after showing still works, because view is the same instance
			// placed in the dialog.
			if (cancelRow != null) {
				cancelRow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						dismissAlertDialog();
					}
				});
			}
		}
	}

	/**
	 * 取消底部弹出Dialog
	 */
	@Deprecated
	protected void dismissAlertDialogBottom() {
		dismissAlertDialog();
	}

	public void dismissAlertDialog(){
		// A dialog that is no longer showing is neither dismissed nor released here; the next show
		// call replaces the reference.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
			alertDialog = null;
		}
	}
	
	/**
	 * 底部弹出Dialog
	 * 
	 * @param customView
	 */
	public void showAlertDialogBottom(View customView){
		// Bottom sheet: full width, bottom gravity, and cancelable by touching outside.
		showAlertDialog(customView, Gravity.BOTTOM, R.drawable.dialog_background, true);
	}

	/**
	 * 底部弹出Dialog
	 * 
	 * @param customView
	 */
	protected void showAlertDialogBottom(int customView){
		showAlertDialogBottom(getLayoutInflater().inflate(customView, null));
	}
	
	/**
	 * 居中弹出Dialog
	 * 
	 * @param customView
	 */
	protected void showAlertDialogCenter(View customView){
		
		// Centered and full width, but not cancelable by touching outside; cancelling with the
		// back key keeps the AlertDialog default.
		showAlertDialog(customView, Gravity.CENTER, R.drawable.dialog_background_center, false);
	}
	
	/**
	 * 居中弹出输入Dialog
	 * 
	 * @param inputView
	 * @param btnOnClickListenerMap
	 */
	protected void showInputAlertDialog(View inputView,Map<String, View.OnClickListener> btnOnClickListenerMap){

		LinearLayout inputLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.input_alert_dialog, null);
		LinearLayout input_view_content = (LinearLayout)inputLayout.findViewById(R.id.input_view_content);

		// inputView must not already have a parent, since addView throws for a view that has one.
		input_view_content.addView(inputView);

		// This call creates the dialog and stores it in alertDialog, and the button panel is then
		// set up on that stored field, so the order of these two calls must stay.
		showAlertDialog(inputLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.CENTER
				, R.drawable.dialog_background_center, false);

		//设置按钮面板
		settingAlertDialogBtnPanel(alertDialog, btnOnClickListenerMap);

	}

	
	/**
	 * 居中弹出Dialog
	 * 
	 * @param customView
	 */
	protected void showAlertDialogCenter(int customView){
		
		showAlertDialogCenter(getLayoutInflater().inflate(customView, null));
	}

	/**
	 * 显示自定义视图
	 *
	 * @param inputView
	 * @param btnOnClickListenerMap
     */
	protected void showCutomViewDialog(View inputView,Map<String, View.OnClickListener> btnOnClickListenerMap){

		// Same flow as showInputAlertDialog, with a different wrapper layout and background.
		RelativeLayout inputLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.custom_alert_dialog_layout, null);
		LinearLayout custom_view_content = (LinearLayout)inputLayout.findViewById(R.id.custom_view_content);

		custom_view_content.addView(inputView);

		showAlertDialog(inputLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.CENTER
				, R.drawable.dialog_background_custom_view, false);

		//设置按钮面板
		settingAlertDialogBtnPanel(alertDialog, btnOnClickListenerMap);

	}

	/**
	 * 弹出自定义视图Dialog
	 * 
	 * @param customView
	 */
	protected void showAlertDialog(View customView,int gravity,int backgroudResource,boolean isClickOutsideCanCancal){
		showAlertDialog(customView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
				,gravity, backgroudResource, isClickOutsideCanCancal);
	}


	/**
	 * 弹出自定义视图Dialog
	 * 
	 * @param customView
	 * @param isClickOutsideCanCancal 点击两边是否可以取消
	 */
	protected void showAlertDialog(View customView,int width,int height,int gravity,int backgroudResource,boolean isClickOutsideCanCancal){

		// Replaces any tracked dialog.
		dismissAlertDialog();

		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// Only cancel by touching outside is set here; cancelling with the back key keeps the
		// AlertDialog default.
		alertDialog.setCanceledOnTouchOutside(isClickOutsideCanCancal);
		// Shown before the window is sized and filled, so the size and gravity apply to a live
		// window and setContentView replaces the default AlertDialog layout.
		alertDialog.show();

		this.alertDialog = alertDialog;

		Window window = alertDialog.getWindow();

		/* 设置宽度 */
		WindowManager.LayoutParams p = window.getAttributes();
		// width and height take LayoutParams values such as MATCH_PARENT or WRAP_CONTENT, or pixel
		// sizes.
		p.width = width;
		p.height = height;
		window.setAttributes(p);

		/* 设置位置 */
		window.setGravity(gravity);

		/* 设置内部样式 */
		if(backgroudResource>0){
			// Zero or a negative value skips this and keeps the dialog theme's background.
			window.setBackgroundDrawableResource(backgroudResource);
		}

		alertDialog.setContentView(customView);

		// Every dialog built here uses the bottom slide animation, the centered ones included. The
		// focus flags are cleared and the soft keyboard is requested visible, so an EditText in
		// the custom view can take input at once.
		window.setWindowAnimations(R.style.SlideOutAlertDialogFromBottom);

		/* 允许在窗口全屏显示时允许EditText正常获取焦点弹出软键盘以供编辑 */
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		/* 控制软键盘自动弹出 */
		window.setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	
	/**
	 * 当前焦点为EditText时清除焦点
	 */
	protected boolean clearFocus(){

		// Returns true only when the focused view is an EditText whose focus was then cleared; any
		// other focused view is left alone.
		View view = getCurrentFocus();
		boolean result = false;
		if (view != null
				&& view instanceof EditText) {
			result = true;
			view.clearFocus();
		}
		return result;
	}

	/**
	 * 执行数据请求业务，适用于所有请求
	 * 
	 * @param clazz
	 * @param reqBean
	 */
	protected void execProcess(Class<? extends BaseProcess> clazz, RequestBean reqBean) {

		// Names the process class to run and carries the bean; this activity is also passed to
		// postRequest, and checkEvent compares requestEvent.sender with it.
		RequestEvent reqEvent = new RequestEvent();
		reqEvent.processClazz = clazz;
		reqEvent.data = reqBean;

		EventBusUtil.postRequest(this, reqEvent);
	}

	/**
	 * 执行默认数据请求业务，只可用于响应、数据处理逻辑与公共处理逻辑一致的请求
	 * 
	 * @param reqBean
	 * @param resEventClazz
	 * @param resBeanClazz
	 */
	protected void execProcess(RequestBean reqBean, Class<? extends ResponseEvent> resEventClazz,
			Class<? extends ResponseBean> resBeanClazz) {

		RequestEvent reqEvent = new RequestEvent();
		// Unlike the other overload, this one fixes the process to DefaultProcess and passes the
		// response event and bean classes along in the request.
		reqEvent.processClazz = DefaultProcess.class;
		reqEvent.data = reqBean;
		reqEvent.responseEventClazz = resEventClazz;
		reqEvent.responseBeanClazz = resBeanClazz;

		EventBusUtil.postRequest(this, reqEvent);
	}

	/**
	 * 执行任务，出错时提示并上报
	 */
	protected final void checkAndRun(Runnable runnable) {

		// Catches Throwable, Errors included, so any failure inside the task shows a warning
		// dialog, is reported through MobclickAgent and is logged under the caller's class and
		// method name.
		try {
			runnable.run();
		} catch (Throwable t) {

			showAlertDialog(AlertDialogType.Warning, R.string.common_err_processing_failed);
			// Frame 0 of a new Throwable is checkAndRun itself, so frame 1 is the method that
			// called it, on the JVM and on Android alike. Putting another wrapper between that
			// caller and this method shifts the frame, and the wrong method gets logged.
			StackTraceElement ste = new Throwable().getStackTrace()[1];
			MobclickAgent.reportError(getApplicationContext(), t);
			PTLog.e(ste.getClassName() + "." + ste.getMethodName(), t);
		}
	}

	/**
	 * Builds an explicit Intent for the class and uses the Intent overload, so a failed start is
	 * handled the same way.
	 */
	protected final void checkAndRun(Class<? extends Activity> clazz) {

		checkAndRun(new Intent(this, clazz));
	}

	/**
	 * 启动页面，出错时提示并上报
	 */
	protected final void checkAndRun(Intent intent) {
		
		// A failed start, such as ActivityNotFoundException for an intent that no app handles,
		// becomes a warning dialog instead of a crash.
		try {
			startActivity(intent);
		} catch (Throwable t) {

			showAlertDialog(AlertDialogType.Warning, R.string.common_err_page_init_failed);
			StackTraceElement ste = new Throwable().getStackTrace()[1];
			MobclickAgent.reportError(getApplicationContext(), t);
			PTLog.e(ste.getClassName() + "." + ste.getMethodName(), t);
		}
	}

	protected final void checkAndRunForResult(Intent intent, int requestCode) {

		try {
			// Same handling as checkAndRun(Intent); the result comes back to onActivityResult with
			// requestCode.
			startActivityForResult(intent, requestCode);
		} catch (Throwable t) {

			showAlertDialog(AlertDialogType.Warning, R.string.common_err_page_init_failed);
			StackTraceElement ste = new Throwable().getStackTrace()[1];
			MobclickAgent.reportError(getApplicationContext(), t);
			PTLog.e(ste.getClassName() + "." + ste.getMethodName(), t);
		}
	}

	/**
	 * 显示引导页面
	 * 
	 * @param guideLayout
	 */
	public void showGuide(int guideLayout) {

		// One key per concrete activity class, so each subclass shows its guide once for as long
		// as the saved key persists; the stored value is empty, and only the key's presence
		// matters.
		final String stroageKey = "ShowGuide_" + getClass().getName();
		/* 尚未显示过 */
		if (!CommonUtil.hasGlobalKey(this, stroageKey)) {
			Intent it = new Intent(this, GuideActivity.class);
			it.putExtra(GuideActivity.GUIDE_LAYOUT_ID, guideLayout);
			startActivity(it);
			// Zero animations make the guide appear over this page with no transition.
			overridePendingTransition(0, 0);
			CommonUtil.saveGlobalKV(this, stroageKey, "");
		}
	}
	
    /**
     * EventBus 2 finds subscriber methods by their onEvent prefix and delivers onEventMainThread
     * calls on the main thread, so this public name and signature must stay. It also gives each
     * subclass at least one subscriber method, which register requires. Subclasses override it and
     * filter with checkEvent.
     */
    public void onEventMainThread(ResponseEvent responseEvent){}

	/**
	 * 拨打电话
	 * 
	 */
	protected final void call(String num){

		call(num, R.string.error_no_phone_call_exception);
	}

	/**
	 * 拨打电话
	 * @param p
	 * @param errorId
	 */
	protected final void call(String p,int errorId){

		// A null or blank number shows the error message instead of dialing.
		if (p == null || p.trim().length() == 0) {
			showAlertDialog(AlertDialogType.Warning, errorId);
		} else {
			// ACTION_DIAL opens the dialer with the number filled in and needs no call permission;
			// the raw string is appended after tel: unchanged.
			Intent i = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + p));

			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Started through checkAndRun, so a device without a dialer gets the page-init
			// warning.
			checkAndRun(i);
		}
	}

	/**
	 * 检查事件
	 * 
	 * @param event
	 * @return BaseActivity类中只检查是否为当前业务还是不是当前业务,以及errorCode状态,message显示的返回成功
	 */
	protected boolean checkEvent(ResponseEvent event) {
		// Defaults to showing warnings and closing the current alert dialog.
		return checkEvent(event, true);
	}

	/**
	 * 检查事件
	 * 
	 * @param event
	 * @param showWarning 是否显示提示错误信息
	 * @return BaseActivity类中只检查是否为当前业务还是不是当前业务,以及errorCode状态;
	 */
	protected boolean checkEvent(ResponseEvent event,boolean showWarning) {

		boolean result = false;
		// A response belongs to this page when it has no request, no sender, or a sender equal to
		// this activity; responses for other pages return false and leave the dialogs alone.
		RequestEvent reqEvent = event.requestEvent;
		/* 本页发出的请求 */
		if (reqEvent == null || reqEvent.sender == null || reqEvent.sender.equals(this)) {

			// With showWarning, the tracked alert, such as the wait dialog, is closed before the
			// result is examined.
			if(showWarning)dismissAlertDialog();

			if (event.errorCode == CommonConstants.ErrorCode.SUCESS) {

				ResponseBean resBean = event.getData();

				// The condition comes down to isSuccess or not showWarning. Example: errorCode
				// SUCESS with isSuccess false returns true when showWarning is false, leaving the
				// bean for the caller to inspect; when showWarning is true it returns false and
				// shows the bean's e text as a warning.
				if (resBean.isSuccess()||(!resBean.isSuccess()&&!showWarning)) {
					result = true;
				} else {
					/* 数据返回message提示*/
					showAlertDialog(AlertDialogType.Warning, resBean.e);
				}
			} else {
				// An errorCode other than SUCESS shows event.msg only with showWarning; either way
				// the result is false.
				if(showWarning)
					showAlertDialog(AlertDialogType.Warning, event.msg);
			}
		}

		return result;
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Paired with MobclickAgent.onPause in onPause, so the analytics session follows the
		// activity's foreground time.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);
	}
}
